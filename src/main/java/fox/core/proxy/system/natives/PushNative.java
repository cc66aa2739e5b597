/*
 * Maps push-related bridge calls onto PushInfo and turns its results and exceptions into bridge
 * codes. Synchronous actions such as clearing, reading client info or reading all messages reply
 * at once with "0". "createMessage" replies later through an INotificationCallBack, which passes
 * its code, description and data through unchanged on both success and failure. Parameter problems
 * get the push parameter-exception code, and a removal with no matching notification gets its own
 * code.
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.PushInfo;
import fox.core.push.bean.RemoveMsgBean;
import fox.core.push.bean.ResultBean;
import fox.core.push.bussiness.INotificationCallBack;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;

import org.json.JSONException;

/**
 * @Description: 推送相关的native <p>
 */
public class PushNative implements INative {
    private final Class TAG = PushNative.class;

    @Override
    public void call(String methodName, String params, final ICallback callback) {
        Context context = Platform.getInstance().getContext();
        LogHelper.info(TAG, "call with params " + params);

        if ("clear".equalsIgnoreCase(methodName)) {
            // The string that PushInfo.clean returns is sent as the reply data.
            String msg = PushInfo.clean(context);
            callback.run("0", "OK", msg);
        } else if ("createMessage".equalsIgnoreCase(methodName)) {

            LogHelper.info("pushdev-PushMessageReceiver","createMessage11111111");

            PushInfo.createMessage(context, params, new INotificationCallBack() {
                @Override
                public void onSuccess(String errorCode, String errorDescription, String data) {
                    callback.run(errorCode, errorDescription, data);
                }

                @Override
                public void onFaild(String errorCode, String errorDescription, String data) {
                    callback.run(errorCode, errorDescription, data);
                }
            });

        } else if ("getClientInfo".equalsIgnoreCase(methodName)) {
            // Client info is serialized to JSON with Gson before it is returned as data.
            String result = GsonHelper.toJsonString(PushInfo.getClientInfo(context));
            LogHelper.info(TAG, result);
            callback.run("0", "OK",result);
        } else if ("setAutoNotification".equalsIgnoreCase(methodName)) {
            // The result starts as true and is set to false on failure; the success reply carries
            // its string form.
            ResultBean msg = new ResultBean(true,"");
            try {
                PushInfo.setAutoNotification(context, params);
                callback.run("0","OK",msg.toString());
            } catch (JSONException e) {
                msg.result = false;
                // Only a JSONException counts as bad parameters here; other exceptions are not
                // caught in this branch.
                callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS),msg.toString());
            }
        } else if ("remove".equalsIgnoreCase(methodName)) {
            RemoveMsgBean msg = new RemoveMsgBean(true);
            try {
                PushInfo.remove(context,params);
                callback.run("0","OK",msg.toString());
            } catch (NumberFormatException e){
                // A number in the parameters that fails to parse is reported as a parameter error.
                msg.result = false;
                callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS),"");
            } catch (Exception e){
                msg.result = false;
                // Other exceptions are told apart by their message. If it contains the localized
                // push_exception_no_notification text, the no-notification code is sent.
                // String.valueOf turns a null message into "null", so contains cannot throw.
                if (String.valueOf(e.getMessage()).contains(ResourseUtil.getStringById(R.string.push_exception_no_notification))){
                    callback.run(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION,
                            GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION),"");
                } else {
                    callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS,
                            GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS),"");
                }

            }
        } else if ("getAllMessage".equals(methodName)) {
            // This branch matches its name case-sensitively, unlike the others, so "getallmessage"
            // falls through to the unknown-action reply.
            String result = PushInfo.getAllMessage();
            LogHelper.info(TAG, " getAllMessage result = " + result);
            callback.run("0", "OK",result);
        }else if ("setAlias".equalsIgnoreCase(methodName)) {
            try {
                LogHelper.info(TAG, "call setAlias with params " + params);
                PushInfo.setAlias(params);
                callback.run("0","OK","");
            } catch (Exception e ){
                e.printStackTrace();
                callback.run(GlobalCode.Push.PUSH_EXCEPTION_ALAIS,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_ALAIS),"");
            }
        } else if ("deleteAlias".equalsIgnoreCase(methodName)) {
            LogHelper.info(TAG, "call deleteAlias with params " + params);
            // The parameters are only logged here, and deleteAlias always answers "0".
            PushInfo.delAlias();
            callback.run("0","OK","");
        }else {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION,
                    GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),"");

        }

    }
}
