package fox.core;

/**
 * 原生功能回调：status "0" 成功，"1" 进度/事件，其他为错误码
 */
public interface ICallback {
    void run(String status, String msg, Object data);
}
