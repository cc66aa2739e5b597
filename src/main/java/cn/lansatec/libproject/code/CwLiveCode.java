package cn.lansatec.libproject.code;

/**
 * Liveness result codes. SUCCESS (618) is also the status FaceTrackPreview dispatches when
 * tracking reports 0 for over 2 seconds.
 */
public interface CwLiveCode {

    int SUCCESS = 618;
    int NO_FACE = 700;//无人脸
    int MULTIPLE_FACE = 701;//多张人脸
    int CHANGE_FACE = 702;//人员变更
    int TIME_OUT = 703;//超时
    int ACTION_NOT_STANDARD = 704;//动作不标准
    int RESTART_LIVE = 705;//重新活体
    int FAIL = 706;//活体失败
    int HIJACK = 707;
    int OTHER_ATTACK = 708;//其他攻击
    int UNSAFE_ENVIRONMENT = 709;//不安全环境
    int NOT_CAMERA_PERMISSION = 710;//没有相机权限
    int LIVE_START_CANCEL = 711;//取消活体
    int LIVE_CANCEL = 712;//提前取消
    int NETWORK_ERR = 713;//网络错误
    int INIT_FAIL = 714;
    int LIVE_INIT_MODEL_FAIL = 715;
    int LIVE_INIT_OTHER_FAIL = 716;
    int UI_NOT_SUPPORT = 717;//当前UI不允许
    int PACKAGE_NAME_NOT_SUPPORT = 718;
    int FACE_ATTACK = 719;//人脸攻击
    int FAIL_RESULT_PAGE_RESTART = 720;//重新活体结果页
    int FAIL_RESULT_PAGE_EXIT = 721;//退出结果页
    int SUCCESS_RESULT_PAGE_EXIT = 722;//退出结果页
}
