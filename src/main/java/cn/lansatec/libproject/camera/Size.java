/*
 * Immutable width and height pair with value equality and ordering by pixel area, with ties broken
 * by width, so 640x480 sorts before 800x600.
 */
package cn.lansatec.libproject.camera;

/**
 * 预览尺寸，按面积排序（集合中 last() 为最大尺寸）
 */
public class Size implements Comparable<Size> {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 解析 "640x480" 形式的尺寸
     */
    public static Size parse(String s) {
        int x = s.indexOf('x');
        // x <= 0 rejects both a missing separator and an empty width part; parseInt throws
        // NumberFormatException on any other bad part.
        if (x <= 0) {
            throw new IllegalArgumentException("Malformed size: " + s);
        }
        return new Size(Integer.parseInt(s.substring(0, x).trim()), Integer.parseInt(s.substring(x + 1).trim()));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(Size another) {
        int c = Integer.compare(width * height, another.width * another.height);
        // With equal area and equal non-zero width the heights match too, so compareTo returns 0
        // only for equal sizes in that case.
        return c != 0 ? c : Integer.compare(width, another.width);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
