/*
 * Holds the ID card fields from native recognition, plus a face crop given as width, height and
 * bytes in the nested FaceImage, and the whole card image.
 */
package cn.lansatec;

/**
 * native 身份证识别的原始结果
 */
public class IdCardInfo2 implements RecogResult {
    /** 0 人像面，1 国徽面 */
    public int side;
    public String id;
    public String name;
    public String gender;
    public String race;
    public String address;
    public String birth;
    public String province;
    public String city;
    public String authority;
    public String validDate1;
    public String validDate2;
    public FaceImage faceImage;
    /** 识别所用的卡片图像（JPEG） */
    public byte[] cardImage;

    public static class FaceImage {
        public int width;
        public int height;
        public byte[] data;
    }
}
