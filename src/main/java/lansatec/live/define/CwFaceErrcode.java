package lansatec.live.define;

import java.io.Serializable;

/**
 * Engine error code; 0 is success. Mutable so the engine can write it back.
 */
public class CwFaceErrcode implements Serializable {
    public static final int CW_FACE_ERR_LICENCE = 20002;
    public static final int CW_FACE_ERR_MODEL = 20003;

    public int value;

    public CwFaceErrcode() {
    }

    public CwFaceErrcode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
