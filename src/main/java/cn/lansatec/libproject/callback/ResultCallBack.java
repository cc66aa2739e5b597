package cn.lansatec.libproject.callback;

/**
 * 最终结果回调（CwLiveConfig 中保存，供自定义界面使用）
 */
public interface ResultCallBack {
}
