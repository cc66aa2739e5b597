/*
 * A pair of callbacks that report success, or failure with an integer error code.
 */
package fox.core.proxy.tts;

public interface TTS {

    void onSuccess();

    void onFailed(int errCode);

}
