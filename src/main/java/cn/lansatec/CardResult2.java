/*
 * Mutable float holder: setScore writes and getValue reads the same score field.
 */
package cn.lansatec;

/**
 * native 检测输出的卡片质量分数
 */
public class CardResult2 {
    public float score;

    public void setScore(float score) {
        this.score = score;
    }

    public float getValue() {
        return score;
    }
}
