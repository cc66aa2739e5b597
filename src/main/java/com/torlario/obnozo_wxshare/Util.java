/*
 * Encodes a bitmap as JPEG at quality 85 into a byte array and, when asked, recycles the source
 * bitmap.
 */
package com.torlario.obnozo_wxshare;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class Util {

    /**
     * 图片转为JPEG字节(微信缩略图用)，needRecycle 为 true 时回收原图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // Recycles only after compress, so the bytes are complete; the caller must not draw the
        // bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
