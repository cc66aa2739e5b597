/*
 * Serializable rectangle of four ints supplied to the constructor and read through getters; the
 * fields are public, so they can also be changed after construction.
 */
package cn.lansatec;

import java.io.Serializable;

/**
 * 人脸框，帧内像素坐标
 */
public class FaceBox implements Serializable {
    public int x;
    public int y;
    public int width;
    public int height;

    public FaceBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
