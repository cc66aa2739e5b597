/*
 * Float holder; the no-argument constructor leaves value at 0 until something writes into it.
 */
package cn.lansatec;

/**
 * 引擎参数值，getParam/verifyBestFace 时由引擎写回
 */
public class FloatParam {
    public float value;

    public FloatParam() {
    }

    public FloatParam(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
