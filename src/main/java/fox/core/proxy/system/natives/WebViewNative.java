/*
 * Serves the page's web view actions by parsing params into a WebParams and calling the platform's
 * web view manager with its url, id, style or animation. Create, show, hide, close and open check
 * their inputs first and answer a WebViewCode error before touching the manager. Successful
 * actions mostly answer "0" with a small JSON object that carries id_wvobj when one was given.
 * Show sends no answer itself and leaves the callback with Platform instead. Any exception, a
 * parse failure included, is answered with code "2" and the exception message.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.impl.RealBridgeCallBack;
import fox.core.proxy.system.INative;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewNative implements INative {

	private static Logger logger = LoggerFactory.getLogger(WebViewNative.class);

	@Override
	public void call(String methodName, String params, ICallback iCallback) {
		try {
			// Every action reads its inputs from wv, and the checks below treat a null or empty
			// field as missing.
			WebParams wv = (WebParams) ParseUtil.getParserFactory().getObject(params, WebParams.class);
			// This is the success payload shared by most actions. It stays an empty object unless
			// id_wvobj was given.
			JsonObject json = new JsonObject();
			if (params != null && !TextUtils.isEmpty(wv.getId_wvobj())) {
				json.addProperty("id_wvobj", wv.getId_wvobj());
			}

			if ("create".equalsIgnoreCase(methodName)) {
				// Create needs both url and id_wvobj. Style is checked only when present.
				if (params ==null || TextUtils.isEmpty(wv.getUrl()) || TextUtils.isEmpty(wv.getId_wvobj())) {
					iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				// style is optional. If it is present, both "width" and "height" must be present
				// and must parse to a number of at least 1.
				if (wv.getStyle() != null) {
					String widthStr = wv.getStyle().get("width");
					String heightStr = wv.getStyle().get("height");

					if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
						iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
						return;
					}

					int width = 0;
					int height = 0;

					try {
						width = Integer.parseInt(widthStr);
						height = Integer.parseInt(heightStr);
					} catch (NumberFormatException nfe) {
						// 非数字按0处理，下面统一报参数异常
					}

					// A non-numeric value stays 0 and so lands here. For example, width "abc" and
					// height "300" give width 0, which is a param exception. A width of "0" gives
					// the same result.
					if (width < 1 || height < 1) {
						iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION), "");
						return;
					}
				}

				// The success answer is sent right after the manager call returns, with the id
				// payload built above.
				Platform.getInstance().getWebViewManager().createWebView(wv.getUrl(),wv.getId_wvobj(),wv.getStyle());
				iCallback.run("0","OK",json);	
			} else if ("show".equalsIgnoreCase(methodName)) {
				// Show, hide and close need only the id, and the view must already exist in the
				// manager.
				if (params == null || TextUtils.isEmpty(wv.getId_wvobj())) {
					iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				if (!Platform.getInstance().getWebViewManager().webViewIsExist(wv.getId_wvobj())) {
					iCallback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
					return;
				}
				( (RealBridgeCallBack)iCallback ).setContainerId(wv.getId_wvobj());
				// Unlike the other actions, show answers nothing here. The callback, tagged with
				// the container id, is stored on Platform before the view is shown.
				Platform.getInstance().setWebViewOpenCallback(iCallback);
				
				Platform.getInstance().getWebViewManager().showWebView(wv.getId_wvobj());
			} else if ("hide".equalsIgnoreCase(methodName)) {

				if (params == null || TextUtils.isEmpty(wv.getId_wvobj())) {
					iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				if (!Platform.getInstance().getWebViewManager().webViewIsExist(wv.getId_wvobj())) {
					iCallback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
					return;
				}

				Platform.getInstance().getWebViewManager().hideWebView(wv.getId_wvobj());
				iCallback.run("0", "OK", json);
			} else if ("reload".equalsIgnoreCase(methodName)) {

				// Reload, getWebViewById and pushNewWeb skip the id checks and pass whatever wv
				// holds straight to the manager.
				Platform.getInstance().getWebViewManager().reloadWebView(wv.getId_wvobj());
				iCallback.run("0", "OK", json);
			} else if ("close".equalsIgnoreCase(methodName)) {
					
			if (params == null || TextUtils.isEmpty(wv.getId_wvobj())) {
				iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
				return;
			}

			if (!Platform.getInstance().getWebViewManager().webViewIsExist(wv.getId_wvobj())) {
				iCallback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
				return;
			}

				Platform.getInstance().getWebViewManager().closeWebView(wv.getId_wvobj());
				iCallback.run("0","OK",json);
			} else if ("open".equalsIgnoreCase(methodName)) {
				// Open applies the same rules as create: url and id are required, and an optional
				// style needs width and height of at least 1.
				if (params ==null || TextUtils.isEmpty(wv.getUrl()) || TextUtils.isEmpty(wv.getId_wvobj())) {
					iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				if (wv.getStyle() != null) {
					String widthStr = wv.getStyle().get("width");
					String heightStr = wv.getStyle().get("height");

					if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
						iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
						return;
					}

					int width = 0;
					int height = 0;

					try {
						width = Integer.parseInt(widthStr);
						height = Integer.parseInt(heightStr);
					} catch (NumberFormatException nfe) {
						// 非数字按0处理，下面统一报参数异常
					}

					// For example, style {"width":"300","height":"0"} stops here with the
					// param-exception code, and nothing is opened.
					if (width < 1 || height < 1) {
						iCallback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION, GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION), "");
						return;
					}
				}

				Platform.getInstance().getWebViewManager().openWebView(wv.getUrl(),wv.getId_wvobj(),wv.getStyle());
				iCallback.run("0","OK",json);	
			} else if ("getWebViewById".equalsIgnoreCase(methodName)) {
				// The manager's return value is not used. The answer carries only id_wvobj.
				Platform.getInstance().getWebViewManager().getWebViewById(wv.getId_wvobj());
				iCallback.run("0","OK",json);
			} else if ("all".equalsIgnoreCase(methodName)){
				// Each string from the manager goes into the "webs" array, so an empty list
				// answers {"webs":[]}.
				ArrayList<String> ws = Platform.getInstance().getWebViewManager().getAllWebView();
				JSONArray arr = new JSONArray();
				for (String w:ws) {
					arr.put(w);
				}
				JSONObject result = new JSONObject();
				result.put("webs",arr);
				iCallback.run("0","OK",result);
			} else if ("pushNewWeb".equalsIgnoreCase(methodName)) {
				Platform.getInstance().getWebViewManager().pushNewWebWindow(wv.getUrl(),wv.getAnimation());
				iCallback.run("0","OK",json);
			} else {
				// Unknown method names get code "2" with no payload rather than a bridge-code
				// error.
				iCallback.run("2","unknown action","");
			}
		} catch (Exception e) {
			// getMessage can return null, in which case the page receives code "2" with a null
			// message.
			String msg = e.getMessage();
			logger.error(msg, e);
			iCallback.run("2", msg, "");
		}
	}

    /**
     * Fields are filled from the params JSON. Style values are strings, which is why create and
     * open convert width and height with Integer.parseInt.
     */
    class WebParams {
        private String url;// 网页地址
        private String id_wvobj;
        private HashMap<String, String> style;// 网页风格样式
        private String animation; // 动画类型

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getId_wvobj() {
            return id_wvobj;
        }

        public void setId_wvobj(String id_wvobj) {
            this.id_wvobj = id_wvobj;
        }

        public HashMap<String, String> getStyle() {
            return style;
        }

        public void setStyle(HashMap<String, String> style) {
            this.style = style;
        }

        public String getAnimation() {
            return animation;
        }

        public void setAnimation(String animation) {
            this.animation = animation;
        }
    }
}
