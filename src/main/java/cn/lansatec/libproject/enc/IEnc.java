/*
 * Single-method strategy mapping raw bytes to a string; DefaultEnc uses Base64.
 */
package cn.lansatec.libproject.enc;

/**
 * 人脸优选参数加密方式：把引擎给后台的参数编码成上送的字符串
 */
public interface IEnc {
    String enc(byte[] data);
}
