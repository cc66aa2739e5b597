/*
 * Passes requests on to the PayApplication singleton. Each static method parses a JSON string or
 * takes a JSON object and hands the fields on. Any exception is printed and turned into a false
 * result. True only means the call returned without throwing; it says nothing about the outcome of
 * the operation itself.
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;

import com.core.yongpay.PayApplication;

import org.json.JSONObject;

public class MadcoreInfo {

    private final static Class TAG = MadcoreInfo.class;

    /**
     * 发起支付
     */
    public static boolean jumpMadCore(final Context context, String structureData) {
        try {
            JSONObject jsonObject = new JSONObject(structureData);
            // getString throws when the key is missing, so malformed JSON or a missing MerchantNo
            // returns false without calling the payment code.
            String merchantNo = jsonObject.getString("MerchantNo");
            PayApplication.INSTANCE.beginStartPay(context, merchantNo);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 余额查询
     */
    public static boolean getBalance(final Context context, String structureData) {
        try {
            JSONObject jsonObject = new JSONObject(structureData);
            // Both keys must be present; if acctNo or appCode is missing, the method throws before
            // getBalance runs and returns false.
            String acctNo = jsonObject.getString("acctNo");
            String appCode = jsonObject.getString("appCode");
            PayApplication.INSTANCE.getBalance(context,acctNo,appCode);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 查询贷款借款记录
     */
    public static boolean getRentLoans(final Context context, JSONObject jsonObject) {
        // The JSON object is passed through as given, with no field checks here.
        try {
            PayApplication.INSTANCE.getRentLoans(context, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 检查商户类型
     */
    public static void  checkMerChanMenuType(JSONObject jsonObject) {
        // Returns nothing, so a failure shows only as the printed stack trace.
        try {
            PayApplication.INSTANCE.checkMerChanType(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
