package cn.lansatec;

/**
 * 翻拍屏幕检测结果：score 越高越像屏幕，isScreen 为判定结果
 */
public class ScreenResult {
    public float score;
    public boolean isScreen;
}
