package cn.lansatec;

/**
 * 卡片信息识别结果（IdCardInfo2、BankCardInfo2）
 */
public interface RecogResult {
}
