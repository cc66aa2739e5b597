package lansatec.live.define;

import java.io.Serializable;

/**
 * Wraps an image angle code for the engine.
 */
public class CwImageAngle implements Serializable {
    public final int value;

    public CwImageAngle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
