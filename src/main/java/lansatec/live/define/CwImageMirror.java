package lansatec.live.define;

import java.io.Serializable;

/**
 * Wraps an image mirror code for the engine.
 */
public class CwImageMirror implements Serializable {
    public final int value;

    public CwImageMirror(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
