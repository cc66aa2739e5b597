/*
 * Immutable int wrapper whose value is fixed at construction and cannot change afterwards.
 */
package cn.lansatec;

/**
 * 要检测的卡类型，取值见 CardKind
 */
public class CardType {
    private final int value;

    public CardType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
