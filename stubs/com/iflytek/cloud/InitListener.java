// Stand-in for iflytek MSC's InitListener (com.iflytek.cloud): engine start-up result, 0 is success.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
