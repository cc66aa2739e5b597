package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lansatec.libproject.config.CwLiveConfig;

/**
 * SDK 入口：保存当前活体配置（界面从这里读取）、打开页面、保存最优人脸
 */
public class Builder {
    private static CwLiveConfig cwLiveConfig;
    /** 最近一次活体成功的最优人脸（JPEG）与裁剪人脸 */
    public static byte[] bestFace;
    public static byte[] clipedBestFace;
    private static int faceResult;

    public static CwLiveConfig getCwLiveConfig() {
        return cwLiveConfig;
    }

    public static void setCwLiveConfig(CwLiveConfig config) {
        cwLiveConfig = config;
    }

    /**
     * 保存配置并打开 clazz；配置不显示准备页时，准备页直接换成动作页
     */
    public static void startLiveActivty(Context context, CwLiveConfig config, Class clazz) {
        setCwLiveConfig(config);
        bestFace = null;
        clipedBestFace = null;
        faceResult = 0;
        if (clazz == LiveStartActivity.class && !config.isShowReadyPage()) {
            clazz = LiveActivity.class;
        }
        startActivity(context, clazz);
    }

    public static void startActivity(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 调用方回写人脸比对结果：1 通过，2 不通过
     */
    public static void setFaceResult(Context context, int result) {
        faceResult = result;
    }

    public static int getFaceResult() {
        return faceResult;
    }

    /**
     * 清除最优人脸；clearConfig 为 true 时一并清除配置
     */
    public static void clear(boolean clearConfig) {
        bestFace = null;
        clipedBestFace = null;
        if (clearConfig) {
            cwLiveConfig = null;
        }
    }
}
