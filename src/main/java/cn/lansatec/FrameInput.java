/*
 * Public-field description of one frame: pixel bytes with their length, size, format, mirroring
 * and rotation, plus flags, stage and timestamp.
 */
package cn.lansatec;

import lansatec.live.define.CwImageAngle;
import lansatec.live.define.CwImageFormat;
import lansatec.live.define.CwImageMirror;

/**
 * 送入检测引擎的一帧图像
 */
public class FrameInput {
    public CwImageFormat format;
    public CwImageMirror mirror;
    public CwImageAngle angle;
    public int width;
    public int height;
    public byte[] data;
    public int length;
    public int flags;
    public int stage;
    public long timestamp;
}
