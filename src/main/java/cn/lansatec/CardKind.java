/*
 * Integer codes for the ID-card front, the ID-card back and the bank card.
 */
package cn.lansatec;

public @interface CardKind {

    static final int SIDE_FRONT = 0;
    static final int SIDE_BACK = 1;
    static final int BANK_CARD = 2;

}
