/*
 * Holds the bank card fields that native recognition fills in, as public strings.
 */
package cn.lansatec;

/**
 * native 银行卡识别的原始结果
 */
public class BankCardInfo2 implements RecogResult {
    public String bankName;
    public String cardName;
    public String cardType;
    public String cardNum;
    public String validDate1;
    public String validDate2;
}
