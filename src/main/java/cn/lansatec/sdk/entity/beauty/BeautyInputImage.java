/*
 * Mutable holder for one frame given to beauty processing. It carries the raw bytes, size, byte
 * count, input and output format codes, timestamp, mirror value and rotation angle. Each is set
 * one by one through setters, and none of them are checked.
 */
package cn.lansatec.sdk.entity.beauty;

/**
 * 美颜输入图像
 */
public class BeautyInputImage {
    private byte[] data;
    private int width;
    private int height;
    /**
     * Kept apart from data.length; the setters do not keep the two in step.
     */
    private int dataLen;
    private int format;
    private int outputFormat;
    private long timestamp;
    private int dataMirror;
    private int dataAngle;

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the array reference as given, so later changes to that array show up here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDataMirror() {
        return dataMirror;
    }

    public void setDataMirror(int dataMirror) {
        this.dataMirror = dataMirror;
    }

    public int getDataAngle() {
        return dataAngle;
    }

    public void setDataAngle(int dataAngle) {
        this.dataAngle = dataAngle;
    }
}
