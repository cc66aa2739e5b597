/*
 * Connects a Weex page to a card OCR SDK that reads either side of an ID card or a bank card. JS
 * must first call setLicence, which stores the licence, decides whether recognised images are
 * saved, and writes that folder onto the shared cwOcrConfig; until a non-empty licence is set,
 * both camera entry points only log and return. Each entry point stores its JS callback, requests
 * camera and storage permission, and on success builds a fresh SDK config from cwOcrConfig and
 * starts the SDK activity. The SDK then reports through capture callbacks (cancel, failure, or the
 * captured card when online recognition is on) and offline result callbacks. Those callbacks
 * remove the OCR activity, downscale and recompress the image through zoomToSize, and invoke the
 * stored JS callback with a JSON string. onActivityDestroy puts a fresh default config into the
 * Builder.
 */
package tech.belnevex.core.weexsupport.module;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import cn.lansatec.CardKind;
import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.OcrActivity;
import cn.lansatec.libproject.callback.BankOcrResultCallback;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.callback.IDCardOcrResultCallback;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.TimeUtil;
import cn.lansatec.util.Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.permission.Rationale;
import tech.belnevex.core.permission.RationaleListener;
import tech.belnevex.core.utils.MADPLogger;

/**
 * OCR  OCR模块,包含身份证识别和银行卡识别.
 */

public class WXLansaTecOCRModule extends WXModule {
    private static final String TAG = "WXLansaTecOCRModule";
    /**
     * 配置识别所需的条件
     */
    public CwOcrConfig cwOcrConfig = new CwOcrConfig();
    /**
     * 身份证正面信息结果实体
     */
    private volatile CardInfo frontCardInfo;
    /**
     * 身份证背面信息结果实体
     */
    private volatile CardInfo backCardInfo;
    /**
     * 离线银行卡信息结果实体
     */
    private BankCardInfo offLineBankCardInfo;
    /**
     * 在线银行卡信息结果实体
     */
    private CardInfo onLineBankCardInfo;
    /**
     * 保存图片地址
     */
    private String saveRecogImagePath;

    /**
     * Stays null until setLicence receives a non-empty value; both camera entry points refuse to
     * start while it is empty, and it is passed into every SDK config they build.
     */
    private String licence = null;

    /**
     * 是否需要创建目录并保存图片.
     */
    private boolean isImgSave = true;

    /**
     * 身份证识别回调--提需回调给JS的数据
     */
    private JSCallback jsIDCallback;

    /**
     * 银行卡识别回调--提需回调给JS的数据
     */
    private JSCallback jsBankCallback;

    /**
     * This is the capture callback for ID cards. A cancel reports errorCode "-1" to JS, and a
     * failure reports its error code. A captured image is returned only when this
     * module's config says online recognition; offline results come through
     * idCardOcrResultCallback.
     */
    private CardCaptureCallback idCardCaptureCallback = new CardCaptureCallback() {
        @Override
        public void onCaptureCancel() {
            // Every SDK callback in this module starts by removing the OCR activity from the app's
            // activity manager, whatever the outcome, so the SDK screen is gone before JS is
            // answered.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            // 点击取消
            JSONObject result;
            // jsIDCallback is only assigned by ocrOpenCamera, so a cancel that arrives before any
            // ID request set it is only logged.
            if (null != jsIDCallback) {
                result = new JSONObject();
                result.put("errorCode", "-1");
                result.put("errorMsg", "操作被取消");
                jsIDCallback.invoke(result.toJSONString());
            }
            MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureCancel--->" + "用户取消识别");
        }

        @Override
        public void onCaptureFail(int errorCode) {
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            // Only these three codes are logged. Every code is reported to JS below.
            switch (errorCode) {
                case -701:
                    MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureFail--->" + "SDK授权失败,请检查授权码");
                    break;
                case -705:
                    MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureFail--->" + "SDK不支持OCR识别");
                    break;
                case -706:
                    MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureFail--->" + "SDK不支持离线OCR识别");
                    break;

            }
            // The error code is sent as a string, so -701 becomes "-701", the same string form as
            // the "-1" used for cancel; JS can therefore compare errorCode as text in both cases.
            if (null != jsIDCallback) {
                JSONObject result = new JSONObject();
                result.put("errorCode", String.valueOf(errorCode));
                result.put("errorMsg", "识别失败");
                jsIDCallback.invoke(result.toJSONString());
            }
        }

        @Override
        public void onCardCaptureCallback(CardInfo card, String recogImgPath) {
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            MADPLogger.d(TAG, "idCardCaptureCallback---onCardCaptureCallback--->" + "path:" + recogImgPath);

            JSONObject result;

            // With online recognition off, this callback does nothing beyond removing the activity
            // and logging. It checks the module's own cwOcrConfig, not the Builder's config.
            if (cwOcrConfig.isOnlineRecog()) {
                Bitmap idCardBitmap;
                // The image source depends on the Builder's global config, not on cwOcrConfig. An
                // empty saveRecogImage path means decoding the JPEG bytes carried in the card; any
                // non-empty path means reading the file at recogImgPath.
                if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                    //不保存图片（截图），直接在回调中通过字节数据转换为Bitmap
                    idCardBitmap = BitmapFactory.decodeByteArray(card.getJpgData(), 0, card.getJpgData().length);
                } else {
                    //保存图片（截图），在回调中拿到图像的存储路径(Builder的SaveRecogImage的路径把之)
                    idCardBitmap = BitmapFactory.decodeFile(recogImgPath);
                }
                // If decoding fails and yields null, base64 is sent as an empty string, so the key
                // is still present. NO_WRAP keeps the encoded text free of line breaks inside the
                // JSON value.
                String idCardBitmapBase64 = (idCardBitmap != null) ? Base64.encodeToString(zoomToSize(idCardBitmap), Base64.NO_WRAP) : "";

                MADPLogger.d(TAG, "idCardCaptureCallback---onCardCaptureCallback--->" + "idCardBitmapBase64 length:" + idCardBitmapBase64.length());

                if (null != jsIDCallback) {
                    result = new JSONObject();
                    // The online payload carries only the image path and base64; no recognised
                    // text fields are added here, unlike the offline callback.
                    result.put("path", recogImgPath);
                    result.put("base64", idCardBitmapBase64);
                    jsIDCallback.invoke(result.toJSONString());
                    MADPLogger.d(TAG, "idCardCaptureCallback---onCardCaptureCallback--->" + "result keys:" + result.keySet());
                }

                // Any card type other than SIDE_FRONT is stored as the back side. These fields are
                // written only on this online path.
                if (card.getCardType() == CardKind.SIDE_FRONT)
                    frontCardInfo = card;
                else
                    backCardInfo = card;
            }

        }
    };

    /**
     * 身份证识别离线识别的回调.
     */
    private IDCardOcrResultCallback idCardOcrResultCallback = new IDCardOcrResultCallback() {
        @Override
        public void onIDCardOcrDetFinished(IdCardInfo idCardInfo, String recogImgPath) {
            // Offline ID result: builds one JSON object holding the image, then adds the text
            // fields for the side that was read.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            MADPLogger.d(TAG, "onIDCardOcrDetFinished--->" + "path:" + recogImgPath);
            Bitmap idCardBitmap ;
            // Same decode choice as the online capture path: empty Builder save path means JPEG
            // bytes, otherwise the saved file.
            if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                //不保存图片（截图），直接在回调中通过字节数据转换为Bitmap
                idCardBitmap = BitmapFactory.decodeByteArray(idCardInfo.getJpgData(), 0, idCardInfo.getJpgData().length);
            } else {
                //保存图片（截图），在回调中拿到图像的存储路径(Builder的SaveRecogImage的路径把之)
                idCardBitmap = BitmapFactory.decodeFile(recogImgPath);
            }

            String idCardBitmapBase64 = (idCardBitmap != null) ? Base64.encodeToString(zoomToSize(idCardBitmap), Base64.NO_WRAP) : "";
            // path and base64 go in before the side check, so both the front and the back payload
            // carry them.
            JSONObject result = new JSONObject();
            result.put("path", recogImgPath);
            result.put("base64", idCardBitmapBase64);

            MADPLogger.d(TAG, "onIDCardOcrDetFinished--->" + "idCardBitmapBase64 length:" + idCardBitmapBase64.length());

            // The front adds six fields, with "nation" filled from getRace(). Any other card type
            // is treated as the back and adds authority plus the two validity dates.
            if (idCardInfo.getCardType() == CardKind.SIDE_FRONT) {
                //表示识别身份证人像面成功，此时获取正面的信息
                idCardFrontInfo = idCardInfo;
                // The side's info is stored in its field even when no JS callback is set; only the
                // invoke is skipped.
                if (null != jsIDCallback) {
                    result.put("name", idCardFrontInfo.getName());
                    result.put("gender", idCardFrontInfo.getGender());
                    result.put("nation", idCardFrontInfo.getRace());
                    result.put("birth", idCardFrontInfo.getBirth());
                    result.put("address", idCardFrontInfo.getAddress());
                    result.put("idNumber", idCardFrontInfo.getId());
                    jsIDCallback.invoke(result.toJSONString());
                    MADPLogger.d(TAG, "onIDCardOcrDetFinished--->" + "result keys:" + result.keySet());
                }
            } else {
                //表示识别身份证国徽面成功，此时获取背面的信息
                idCardBackInfo = idCardInfo;
                if (null != jsIDCallback) {
                    result.put("authority", idCardBackInfo.getAuthority());
                    result.put("validdate1", idCardBackInfo.getValiddate1());
                    result.put("validdate2", idCardBackInfo.getValiddate2());
                    jsIDCallback.invoke(result.toString());
                    MADPLogger.d(TAG, "onIDCardOcrDetFinished--->" + "result keys:" + result.keySet());
                }
            }
        }
    };

    /**
     * Written only by idCardOcrResultCallback, one per side, and read back by it when filling the
     * result. Both are volatile like the online card fields.
     */
    private volatile IdCardInfo idCardFrontInfo;
    private volatile IdCardInfo idCardBackInfo;
    /**
     * 银行卡拍照捕捉图像过程的回调.
     */
    private final CardCaptureCallback bankCardCaptureCallback = new CardCaptureCallback() {

        @Override
        public void onCaptureCancel() {
            // Mirrors the ID cancel path, reporting errorCode "-1" through jsBankCallback instead.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            // 点击取消
            JSONObject result;
            if (null != jsBankCallback) {
                result = new JSONObject();
                result.put("errorCode", "-1");
                result.put("errorMsg", "操作被取消");
                jsBankCallback.invoke(result.toJSONString());
            }
            MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureCancel--->" + "用户取消识别");
        }

        @Override
        public void onCaptureFail(int errorCode) {
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            // Only these three codes get a specific log line; every failure code, listed or not,
            // is still reported to JS below.
            switch (errorCode) {
                case -701:
                    MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureFail--->" + "SDK授权失败,请检查授权码");
                    break;
                case -705:
                    MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureFail--->" + "SDK不支持OCR识别");

                    break;
                case -706:
                    MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureFail--->" + "SDK不支持离线OCR识别");
                    break;
            }
            if (null != jsBankCallback) {
                JSONObject result = new JSONObject();
                result.put("errorCode", String.valueOf(errorCode));
                result.put("errorMsg", "识别失败");
                jsBankCallback.invoke(result.toJSONString());
            }
        }

        @Override
        public void onCardCaptureCallback(CardInfo card, String recogImgPath) {
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            MADPLogger.d(TAG, "bankCardCaptureCallback---onCardCaptureCallback--->" + "path:" + recogImgPath);
            JSONObject result;
            // Online recognition stores the raw card before decoding. Offline results arrive
            // through bankCardOcrResultCallback instead.
            if (cwOcrConfig.isOnlineRecog()) {
                onLineBankCardInfo = card;
                Bitmap bankCardBitmap;
                if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                    //不保存图片（截图），直接在回调中通过字节数据转换为Bitmap
                    bankCardBitmap = BitmapFactory.decodeByteArray(card.getJpgData(), 0, card.getJpgData().length);
                } else {
                    //保存图片（截图），在回调中拿到图像的存储路径(Builder的SaveRecogImage的路径把之)
                    bankCardBitmap = BitmapFactory.decodeFile(recogImgPath);
                }
                String bankCardBitmapBase64 = (bankCardBitmap != null) ? Base64.encodeToString(zoomToSize(bankCardBitmap), Base64.NO_WRAP) : "";

                MADPLogger.d(TAG, "bankCardCaptureCallback--->onCardCaptureCallback--->" + "bankCardBitmapBase64 length:" + bankCardBitmapBase64.length());
                // Like the online ID path, only path and base64 are returned; card details come
                // from the offline callback.
                if (null != jsBankCallback) {
                    result = new JSONObject();
                    result.put("path", recogImgPath);
                    result.put("base64", bankCardBitmapBase64);
                    jsBankCallback.invoke(result.toJSONString());
                    MADPLogger.d(TAG, "bankCardCaptureCallback---onCardCaptureCallback--->" + "result keys:" + result.keySet());

                }
            }


        }
    };
    /**
     * 银行卡识别离线识别的回调.
     */
    private final BankOcrResultCallback bankCardOcrResultCallback = new BankOcrResultCallback() {
        @Override
        public void onBankOcrDetFinished(BankCardInfo bankCardInfo, String recogImgPath) {
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);

            MADPLogger.d(TAG, "onBankOcrDetFinished--->" + "path:" + recogImgPath);

            // Stored before the image work; the JSON below reads its card fields back from this
            // field.
            offLineBankCardInfo = bankCardInfo;
            Bitmap bankCardBitmap;
            if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                //不保存图片（截图），直接在回调中通过字节数据转换为Bitmap
                bankCardBitmap = BitmapFactory.decodeByteArray(bankCardInfo.getJpgData(), 0, bankCardInfo.getJpgData().length);
            } else {
                //保存图片（截图），在回调中拿到图像的存储路径(Builder的SaveRecogImage的路径把之)
                bankCardBitmap = BitmapFactory.decodeFile(recogImgPath);
            }
            String bankCardBitmapBase64 = (bankCardBitmap != null) ? Base64.encodeToString(zoomToSize(bankCardBitmap), Base64.NO_WRAP) : "";
            MADPLogger.d(TAG, "onBankOcrDetFinished--->" + "bankCardBitmapBase64 length:" + bankCardBitmapBase64.length());

            if (null != jsBankCallback) {
                JSONObject result = new JSONObject();
                result.put("path", recogImgPath);
                result.put("base64", bankCardBitmapBase64);
                // cardNum, bankName, cardName and cardType are copied from the SDK result as they
                // are; the module does no parsing or checking of them.
                result.put("cardNum", offLineBankCardInfo.getCardNumber());
                result.put("bankName", offLineBankCardInfo.getBankName());
                result.put("cardName", offLineBankCardInfo.getCardName());
                result.put("cardType", offLineBankCardInfo.getCardType());
                jsBankCallback.invoke(result.toJSONString());
                MADPLogger.d(TAG, "onBankOcrDetFinished--->" + "result keys:" + result.keySet());
            }
        }
    };

    /**
     * 关闭流
     */
    private void closeStream(OutputStream ops) {
        // A null stream is ignored. An IOException on close is printed and swallowed, so callers
        // never see it.
        if (null != ops) {
            try {
                ops.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对图片的质量进行裁剪
     */
    private byte[] compressImage(Bitmap bitmap) {
        // Works on a bitmap already downsampled by zoomToSize and returns the final JPEG bytes
        // that get Base64-encoded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division sets the real threshold. For example, 102,400 bytes gives 100 and stops
        // here, while 103,424 bytes gives 101 and triggers another pass.
        while (baos.toByteArray().length / 1024 > 100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos
            // Each pass lowers the quality before encoding, so the first pass uses 90 and the
            // second 80.
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // The loop stops once quality reaches 80, so at most two re-encodes run and the lowest
            // quality ever used is 80. The bytes returned can still be above 100 KB.
            if (options <= 80) {
                break;
            }
        }
        return baos.toByteArray();
    }

    /**
     * 启动银行卡识别
     */
    private void startBankCardOcr(String autoRotate) {
        // Only the bank flow lets JS override autoRotate; the ID flow always uses
        // cwOcrConfig.isAutoRotate().
        boolean isAutoRotate;
        // An empty autoRotate falls back to the module config's autoRotate. Otherwise only
        // "true", in any case, enables rotation; any other text disables it.
        if (TextUtils.isEmpty(autoRotate)) {
            isAutoRotate = cwOcrConfig.isAutoRotate();
        } else {
            // The value is trimmed before parsing, so " true " enables rotation while "yes" or "1"
            // disables it.
            isAutoRotate = Boolean.parseBoolean(autoRotate.trim());
        }
        //设置识别类型——银行卡

        new CwOcrConfig().licence(licence).cardType(CardKind.BANK_CARD).onlineRecog(cwOcrConfig.isOnlineRecog()) // 是否在线识别
                .autoRotate(isAutoRotate)
                .captureScorce(cwOcrConfig.getCaptureScorce())//设置开始自动识别的分数【阈值】
                .saveRecogImage(TextUtils.isEmpty(cwOcrConfig.getSaveRecogImage()) ? "" : cwOcrConfig.getSaveRecogImage() + File.separator + "银行卡" + TimeUtil.getNowString())
                .saveDebugImage(cwOcrConfig.getSaveDebugImage())
                .cardCaptureCallback(bankCardCaptureCallback)   //截卡图像回调
                .bankOcrResultCallback(bankCardOcrResultCallback)

                //开启OCR
                .startActivty(mWXSDKInstance.getContext());//传入Context.
    }

    /**
     * 启动身份证识别
     */
    private void startIdCardOcr(int flagCardType) {
        //根据标识判断是正面还是反面识别——0:正面   1:反面
        new CwOcrConfig().licence(licence).cardType(flagCardType).autoRotate(cwOcrConfig.isAutoRotate()) // 是否开启逆方向识别功能
                .onlineRecog(cwOcrConfig.isOnlineRecog()) // 是否在线识别
                .captureScorce(cwOcrConfig.getCaptureScorce()).saveRecogImage(TextUtils.isEmpty(cwOcrConfig.getSaveRecogImage()) ? "" : cwOcrConfig.getSaveRecogImage() + File.separator + (flagCardType == CardKind.SIDE_FRONT ? "身份证人像面" : "身份证国徽面") + TimeUtil.getNowString()).saveDebugImage(cwOcrConfig.getSaveDebugImage())
                .cardCaptureCallback(idCardCaptureCallback) // 身份证拍照捕捉图像过程
                .idCardOcrResultCallback(idCardOcrResultCallback)  // 身份证离线OCR识别回调
                .startActivty(mWXSDKInstance.getContext());
    }

    /**
     * JS entry for bank-card OCR. Without a licence it logs and returns without ever invoking
     * jsBankCallback, so JS gets no answer at all.
     */
    @JSMethod(uiThread = true)
    public void ocrBankCardOpenCamera(JSCallback jsBankCallback, String autoRotate) {
        MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera: autoRotate >> " + autoRotate);
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d(WXLansaTecOCRModule.class.getSimpleName(), "调用ocr前请先设定云从科技颁发的licence,设定方法参考ocr module里的方法:setLicence(String licence)");
            return;
        }
        // Stored before the permission request so that every permission branch and every later SDK
        // callback reports to it. A second call replaces the callback from the first.
        this.jsBankCallback = jsBankCallback;

        // 判断用户授权
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    // requestCode 100 is shared with the ID flow; the result is handled by this
                    // listener instance, so the code is not checked here.
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // 如果所有权限都授权了，直接启动识别。
                        startBankCardOcr(autoRotate);
                    }

                    // A permanently denied permission shows a non-cancelable dialog whose two
                    // buttons both answer JS. Any other denial answers at once. In all these cases
                    // the callback gets an empty string rather than an errorCode object.
                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            // 用自定义的提示语。
                            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                                    .setCancelable(false)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reads the field at click time rather than the method
                                            // parameter, so a newer request's callback gets the
                                            // reply.
                                            if (WXLansaTecOCRModule.this.jsBankCallback != null) {

                                                MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::click::权限过程中用户点击了拒绝");
                                                WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (WXLansaTecOCRModule.this.jsBankCallback != null) {
                                                MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::negative::权限过程中用户点击了拒绝");
                                                WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            if (WXLansaTecOCRModule.this.jsBankCallback != null) {
                                MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::权限过程中用户点击了拒绝");
                                WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                            }
                        }
                    }
                })

                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    // Only the negative button is customised: it reports the denial to JS and then
                    // cancels the rationale, ending the request. The positive button keeps the
                    // dialog's own behaviour.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 自定义对话框
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (WXLansaTecOCRModule.this.jsBankCallback != null) {
                                    MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::权限过程中用户点击了拒绝");
                                    WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                                }
                                // Called after the JS reply, so the denial is reported even if
                                // cancelling triggers further permission handling.
                                rationale.cancel();
                            }
                        }).show();
                    }
                })
                .start();
    }


    /**
     * 身份证OCR打开相机入口
     *
     * @param params       JSON字符串，其中flag为front：表示拍身份证正面 ，
     *                     back：表示拍身份证反面，
     *                     非front或者back均以拍身份证正面进行处理.
     * @param jsIDCallback 回调到js的回调
     */
    @JSMethod
    public void ocrOpenCamera(String params, JSCallback jsIDCallback) {
        // Same licence check as the bank flow: JS gets no reply when none is set.
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d(WXLansaTecOCRModule.class.getSimpleName(), "调用ocr前请先设定云从科技颁发的licence,设定方法参考ocr module里的方法:setLicence(String licence)");
            return;
        }
        // Replaces any earlier ID callback. Both the permission replies and all ID SDK callbacks
        // use this field.
        this.jsIDCallback = jsIDCallback;
        // 判断用户授权
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // 如果所有权限都授权了，直接启动识别。
                        if (!TextUtils.isEmpty(params)) {
                            // params must be a JSON object. flag "back" selects side 1; any other
                            // value, or a missing flag, selects side 0, as empty params do.
                            String flag = JSON.parseObject(params).getString("flag");
                            // The explicit "front" branch gives the same result as the fallback;
                            // only "back" changes the side. Non-object JSON in params makes
                            // parseObject throw.
                            if ("front".equals(flag)) {
                                startIdCardOcr(CardKind.SIDE_FRONT);
                            } else if ("back".equals(flag)) {
                                startIdCardOcr(CardKind.SIDE_BACK);
                            } else {
                                startIdCardOcr(CardKind.SIDE_FRONT);
                            }
                        } else {
                            // Empty or null params open the front-side capture.
                            startIdCardOcr(CardKind.SIDE_FRONT);
                        }
                    }

                    // Same denial handling as the bank flow, answering through jsIDCallback with
                    // an empty string.
                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            // 用自定义的提示语。
                            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                                    .setCancelable(false)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Reads the field at click time, as in the bank flow.
                                            if (WXLansaTecOCRModule.this.jsIDCallback != null) {

                                                MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::click::权限过程中用户点击了拒绝");
                                                WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (WXLansaTecOCRModule.this.jsIDCallback != null) {
                                                MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::negative::权限过程中用户点击了拒绝");
                                                WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            if (WXLansaTecOCRModule.this.jsIDCallback != null) {
                                MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::权限过程中用户点击了拒绝");
                                WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                            }
                        }
                    }
                })

                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                // 这样避免用户勾选不再提示，导致以后无法申请权限。
                .rationale(new RationaleListener() {
                    // The rationale's negative button reports the denial through jsIDCallback
                    // before cancelling the request.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 自定义对话框
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (WXLansaTecOCRModule.this.jsIDCallback != null) {
                                    MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::权限过程中用户点击了拒绝");
                                    WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                                }
                                // Cancelling follows the JS reply, matching the bank flow's order.
                                rationale.cancel();
                            }
                        }).show();
                    }
                })
                .start();
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // After this, anything that reads Builder.getCwOcrConfig(), such as the callbacks' decode
        // choice, sees this default object rather than cwOcrConfig until setLicence registers
        // cwOcrConfig again.
        Builder.setCwOcrConfig(new CwOcrConfig());
    }

    /**
     * 设置licence和图片保存的路径
     *
     * @param licence 识别所需的licence
     * @param imgSave 是否保存图片（"true"/"false"）
     */
    @JSMethod
    public void setLicence(String licence, String imgSave) {
        // Sets the licence, whether images are saved, and the save folder; it must run before
        // either camera entry point will start.
        MADPLogger.d(TAG + ":setLicence:" + "test Builder.licence accept");
        // An empty licence returns early and leaves the previous licence, save flag and save path
        // unchanged.
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d("OCR setLicence: receive licence is empty");
            return;
        }
        this.licence = licence;
        MADPLogger.d(TAG + ":setLicence:" + "test Builder.licence set" + " imgSave : " + imgSave);
        // An empty imgSave keeps the previous flag, which starts as true. Otherwise the text is
        // trimmed and parsed, so "True" saves images and "no" does not.
        if (!TextUtils.isEmpty(imgSave)) {
            isImgSave = Boolean.valueOf(imgSave.trim());
        }
        // Registers the module's shared config object with the Builder; the saveRecogImage path is
        // then set on that same object below.
        Builder.setCwOcrConfig(cwOcrConfig);

        // 保存图片路径设置
        if (isImgSave) {
            // The folder is the package file directory followed by Lansatec/SaveImage.
            // startIdCardOcr appends a side label and the time under it.
            saveRecogImagePath = new StringBuilder(Util
                    .getPackageFileBaseDir(mWXSDKInstance.getContext()))
                    .append(File.separator)
                    .append("Lansatec")
                    .append(File.separator)
                    .append("SaveImage")
                    .toString();
        } else {
            // An empty path makes both start methods pass an empty saveRecogImage, so no
            // per-capture folder is built.
            saveRecogImagePath = "";
        }
        // Both start methods read this path to build a per-capture location, appending a card
        // label and the current time.
        cwOcrConfig.saveRecogImage(saveRecogImagePath);
        MADPLogger.d(TAG, "是否存取图片:" + isImgSave + ", saveRecogImagePath = " + saveRecogImagePath);
    }

    /**
     * 对图片进行质量比例压缩
     */
    public byte[] zoomToSize(Bitmap photoBitmap) {
        // maxWidth and maxHeight only guide the sample size chosen below; the result can still be
        // larger than 480x800.
        int maxWidth = 480;
        int maxHeight = 800;
        int maxSize = 1024;
        //先将图片进行质量压缩
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        int options = 100;
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, options, bao);
        // The limit is in KB with integer division. 1,048,576 bytes gives 1024, which is not
        // greater, so the quality-100 encoding is kept; at least 1,049,600 bytes triggers the
        // single quality-80 re-encode.
        if (bao.toByteArray().length / 1024 > maxSize) {  //如果图片大于1024kb,以80%质量重新压缩
            bao.reset();//重置baos
            options -= 20;
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, options, bao);//这里压缩options%，把压缩后的数据存放到baos中
        }
        // This stream feeds only the size probe; the pixels are decoded later from a second
        // stream.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bao.toByteArray());
        //再将图片进行比例压缩
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 只读取图片尺寸
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled from the JPEG header.
        BitmapFactory.decodeStream(inputStream, null, opts);

        // Must be cleared before the real decode, or the second decodeStream would again return no
        // bitmap.
        opts.inJustDecodeBounds = false;// 从新将该值设为false
        int w = opts.outWidth;
        int h = opts.outHeight;
        int size = 0;
        // Landscape 1920x1080 gives 1920/480 = 4. Portrait 1080x1920 gives 1920/800 = 2. A square
        // image matches neither branch and keeps 1, at any size.
        if (w > h && w > maxWidth) {
            size = opts.outWidth / maxWidth;
        } else if (w < h && h > maxHeight) {
            size = opts.outHeight / maxHeight;
        }
        // Covers images already within bounds, squares, and integer division results such as
        // 700/800 = 0, so the sample size is never below 1.
        if (size <= 0) {
            size = 1;
        }
        // BitmapFactory rounds sample sizes down to a power of two, so a computed 3 decodes at
        // half width and half height.
        opts.inSampleSize = size;
        //再进行二次压缩
        ByteArrayInputStream inputStreamF = new ByteArrayInputStream(bao.toByteArray());
        closeStream(bao);
        // The downsampled bitmap goes through compressImage, whose JPEG bytes become the Base64
        // string sent to JS.
        return compressImage(BitmapFactory.decodeStream(inputStreamF, null, opts));
    }
}
