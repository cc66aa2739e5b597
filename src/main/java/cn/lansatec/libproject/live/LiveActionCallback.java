package cn.lansatec.libproject.live;

/**
 * 每完成一个动作回调一次，actionID 为动作码（1 准备、2 左转、4 右转、8 眨眼、16 张嘴）
 */
public interface LiveActionCallback {
    void onActionFinished(int actionID);
}
