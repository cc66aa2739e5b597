/*
 * Holds a processed image's bytes and size in final fields. The constructor keeps the given array
 * reference, so the bytes stay shared with the caller.
 */
package cn.lansatec.sdk.entity.beauty;

/**
 * 美颜输出图像（BGR888）
 */
public class BeautyOutputImage {
    private final byte[] data;
    private final int width;
    private final int height;

    public BeautyOutputImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
