/*
 * Encodes bytes as single-line Base64; null input yields an empty string.
 */
package cn.lansatec.libproject.enc;

import android.util.Base64;

/**
 * 默认方式：Base64（无换行）
 */
public class DefaultEnc implements IEnc {
    @Override
    public String enc(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
