/*
 * Initializes the iFlytek speech SDK with an app id and forced login, using the application
 * context.
 */
package com.obnozo.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

public class SpeechApplication  {

    public void onCreate(Context context) {
        // Without a usable context, initialization is skipped.
        if (context == null || context.getResources() == null) {
            return;
        }
        StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_IFLYTEK_APP_ID");
        param.append(",");
        param.append("force_login=true");
        SpeechUtility.createUtility(context.getApplicationContext(), param.toString());
    }
}
