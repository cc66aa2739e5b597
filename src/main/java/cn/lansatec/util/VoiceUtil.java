/*
 * Plays one raw sound resource at a time through a single static MediaPlayer. Each playVoice first
 * stops and releases any current player. The completion listener releases its own player and
 * clears the field only if the field still points to it, so a newer player is not dropped. Both
 * public methods and the completion step lock on VoiceUtil.class.
 */
package cn.lansatec.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放提示音，同一时刻只播一段
 */
public class VoiceUtil {
    private static MediaPlayer player;

    public static synchronized void playVoice(Context context, int rawResId) {
        stopVoice();
        player = MediaPlayer.create(context, rawResId);
        // MediaPlayer.create returns null when the resource cannot be prepared; the field is then
        // null and a later stopVoice does nothing.
        if (player == null) {
            LoggerUtil.w("VoiceUtil", "无法播放提示音：" + rawResId);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // The same monitor as the static synchronized methods; the identity check stops an
                // old player's completion from clearing a newer one.
                synchronized (VoiceUtil.class) {
                    if (player == mp) {
                        player = null;
                    }
                }
            }
        });
        player.start();
    }

    public static synchronized void stopVoice() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
