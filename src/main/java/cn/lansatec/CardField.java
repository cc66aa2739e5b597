/*
 * Mutable single-int holder, readable through the public field or through the getter and setter.
 */
package cn.lansatec;

/**
 * native 检测的整数输出（宽、高）
 */
public class CardField {
    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
