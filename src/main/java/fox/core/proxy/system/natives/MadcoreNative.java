/*
 * Validates merchant parameters for madcore actions and hands them to MadcoreInfo. Success is
 * answered with the bridge success code, and any rejection with the madcore parameter-exception
 * code and the localized err_params text. "jumpMadCore" and "balance" rely on the boolean that
 * MadcoreInfo returns. "rentLoans" first parses the JSON and checks the required keys here.
 * Unknown method names get the bridge unknown-action code.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.R;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.MadcoreInfo;
import fox.core.util.JsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: madcore相关native
 * 1.检查商户参数是否合法，不合法直接报错 并调用callback
 * 2.调用sdk中相关方法
 *
 */
public class MadcoreNative implements INative {

    private final Class TAG = MadcoreNative.class;

    @Override
    public void call(String methodName, String params, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        // This runs for every method, so a jumpMadCore call logs its parameters twice.
        LogHelper.info(TAG, " jumpMadCore with param " + params);
        if("jumpMadCore".equalsIgnoreCase(methodName)){

            LogHelper.info(TAG, " jumpMadCore with param " + params);
            // A false result from MadcoreInfo is reported as invalid parameters.
            if(MadcoreInfo.jumpMadCore(context,params)){
                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS,
                        GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS),"");
            }else{
                callback.run(GlobalCode.Madcore.MADCORE_PARAM_EXCEPTION,
                        ResourseUtil.getStringById(R.string.err_params),"");
            }

        }else if("balance".equalsIgnoreCase(methodName)) {


            if(MadcoreInfo.getBalance(context,params)){
                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS,
                        GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS),"");
            }else{
                callback.run(GlobalCode.Madcore.MADCORE_PARAM_EXCEPTION,
                        ResourseUtil.getStringById(R.string.err_params),"");
            }

        }else if("rentLoans".equalsIgnoreCase(methodName)){
            try {
                JSONObject jsonObject = JsonHelper.parser(params);
                // All seven keys must be present, matched case-sensitively: MerchantNo, appCode,
                // RentContactNo, ShopNo, RentRange, GroupMerchantNo and MerchantMenuType. Only
                // their presence is checked, not their values.
                if(!jsonObject.has("MerchantNo")||!jsonObject.has("appCode")||!jsonObject.has("RentContactNo")
                        ||!jsonObject.has("ShopNo")||
                        !jsonObject.has("RentRange")||!jsonObject.has("GroupMerchantNo")
                        ||!jsonObject.has("MerchantMenuType")
                        ){
                    callback.run(GlobalCode.Madcore.MADCORE_PARAM_EXCEPTION,
                            ResourseUtil.getStringById(R.string.err_params),"");
                    return;
                }
                if(MadcoreInfo.getRentLoans(context,jsonObject)){
                    callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS,
                            GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS),"");
                }else{
                    callback.run(GlobalCode.Madcore.MADCORE_PARAM_EXCEPTION,
                            ResourseUtil.getStringById(R.string.err_params),"");
                }
            } catch (JSONException e) {
                // Invalid JSON is answered the same way as missing keys.
                e.printStackTrace();
                callback.run(GlobalCode.Madcore.MADCORE_PARAM_EXCEPTION,
                        ResourseUtil.getStringById(R.string.err_params),"");
            }

        }
        else {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION,
                    GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),"");
        }

    }


    /**========================私有方法 || 工具方法===========================*/

    private void checkMerChanMenuType(String merchantNo,String merchantMenuType,JSONObject params){
        // Forwards the parameters to MadcoreInfo only when a merchant number is given and the menu
        // type is exactly "YBB". TextUtils.equals treats a null type as unequal without throwing.
        if (TextUtils.isEmpty(merchantNo)){
            return;
        }
        if (TextUtils.equals(merchantMenuType,"YBB")){
            MadcoreInfo.checkMerChanMenuType(params);
        }
    }

}
