package cn.lansatec.libproject.callback;

/**
 * 结果页回调（CwLiveConfig 中保存，供自定义界面使用）
 */
public interface ResultPageCallback {
}
