/*
 * Dispatches media actions from the bridge to Media by method name. Capture, video capture, pick
 * and preview run on a new Media instance for each call. Camera, save, base64 and crop go through
 * static Media methods. Each of them receives the callback and answers it itself. An exception
 * thrown while dispatching is logged and answered with "2" and its message.
 */
package fox.core.proxy.system.natives;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.Media;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 多媒体相关的native <p>
 *
 */
public class MediaNative implements INative {
    private static Logger logger = LoggerFactory.getLogger(MediaNative.class);

    /**
     * Method names are compared with equalsIgnoreCase, so "CaptureImage" also matches this
     * constant.
     */
    private static final String CAPTURE_IMAGE = "captureImage";
    private static final String PREVIEW_IMAGE = "previewImage";
    private static final String START_VIDEO_CAPTURE = "startVideoCapture";
    private static final String PICK = "pick";
    /**
     * The crop action is reached through the name "pickSingleImageWithEdit".
     */
    private static final String CROP_IMAGE= "pickSingleImageWithEdit";
    private static final String GET_CAMERA = "getCamera";
    private static final String SAVE = "save";
    private static final String SAVE64 = "save64";
    private static final String IMAGEBASE64 = "imageBase64";


    @Override
    public void call(String methodName, String params, ICallback callback) {
        try {
            if (CAPTURE_IMAGE.equalsIgnoreCase(methodName)) {
                new Media().captureImage(params,callback);
            } else if (START_VIDEO_CAPTURE.equalsIgnoreCase(methodName)) {
                new Media().startVideoCapture(params,callback);
            } else if (PICK.equalsIgnoreCase(methodName)) {
                new Media().pick(params,callback);
            }else if (GET_CAMERA.equalsIgnoreCase(methodName)) {
                Media.getCamera(params,callback);
            } else if (PREVIEW_IMAGE.equalsIgnoreCase(methodName)) {
               new Media().previewImage(params,callback);
            } else if (SAVE.equalsIgnoreCase(methodName)) {
               Media.save(params,callback);
            } else if (SAVE64.equalsIgnoreCase(methodName)) {
              Media.save64(params,callback);
            }else if (IMAGEBASE64.equalsIgnoreCase(methodName)) {
               Media.imageBase64(params,callback);
            }else if (CROP_IMAGE.equalsIgnoreCase(methodName)) {
             Media.cropImage(params,callback);
            } else {
                // Names that match none of the constants receive the bridge unknown-action code.
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION,GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),"");
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            logger.error(errorMsg, e);
            // The message can be null when the exception carries none; it is sent as it is.
            callback.run("2", errorMsg, "");
        }
    }


}
