/*
 * Listener for player state codes and the start of playback.
 */
package cn.lansatec.libproject.camera.gldisplay;

public interface ISimplePlayer {
    void onReceiveState(int code);

    void onPlayStart();
}
