/*
 * Exposes an IdCardInfo2 through getters, each reading one field of it directly. Which fields
 * carry values depends on the card side: name, gender, ethnicity, birth, address and number belong
 * to the portrait side, authority and validity to the emblem side.
 */
package cn.lansatec.sdk.entity.ocr;

import cn.lansatec.IdCardInfo2;

/**
 * 身份证识别结果：人像面（姓名、性别、民族、出生、住址、号码）或国徽面（签发机关、有效期）
 */
public class IdCardInfo {
    private final IdCardInfo2 info;
    private final int ret;

    /**
     * info is not checked, so a null info only fails when a getter is called.
     */
    public IdCardInfo(IdCardInfo2 info, int ret) {
        this.info = info;
        this.ret = ret;
    }

    /** 0 人像面，1 国徽面 */
    public int getCardType() {
        return info.side;
    }

    public String getName() {
        return info.name;
    }

    public String getGender() {
        return info.gender;
    }

    public String getRace() {
        return info.race;
    }

    public String getBirth() {
        return info.birth;
    }

    public String getAddress() {
        return info.address;
    }

    public String getId() {
        return info.id;
    }

    public String getAuthority() {
        return info.authority;
    }

    /**
     * Both validity strings are returned unchanged from info, with no parsing or formatting here.
     */
    public String getValiddate1() {
        return info.validDate1;
    }

    public String getValiddate2() {
        return info.validDate2;
    }

    public byte[] getJpgData() {
        // The image comes from inside the wrapped info, whereas BankCardInfo carries its image as
        // a separate constructor argument.
        return info.cardImage;
    }
}
