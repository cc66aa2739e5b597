/*
 * Sends a script callback back to a web view bridge. run fills in a default message from the
 * result code, then passes result, message and data text to the bridge found by bridgeId,
 * addressed to callbackId. The container id is stored for callers and is not read by run.
 */
package fox.core.impl;

import android.text.TextUtils;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.bridge.BridgeExecuteJsParam;

public class RealBridgeCallBack implements ICallback {
	private final String bridgeId;
	private final String callbackId;
	private String containerId;

	public RealBridgeCallBack(String bridgeId, String callbackId) {
		super();
		this.bridgeId = bridgeId;
		this.callbackId = callbackId;
	}

	@Override
	public void run(String result, String msg, Object data) {
		Platform platform = Platform.getInstance();
		// Only a null or empty msg is replaced: result "0" gives "OK", "1" gives "progress", and
		// any other value, such as "2", gives "failed".
		if (TextUtils.isEmpty(msg)) {
			if ("0".equals(result)) {
				msg = "OK";
			} else if ("1".equals(result)) {
				msg = "progress";
			} else {
				msg = "failed";
			}
		}
		// Null data is sent as an empty string; otherwise data.toString() is sent, so a JSONObject
		// arrives as its JSON text.
		if (data == null) {
			platform.getWebViewBridge(bridgeId).executeJs(callbackId,
					new BridgeExecuteJsParam(result, msg, ""));
		} else {
			platform.getWebViewBridge(bridgeId).executeJs(callbackId,
					new BridgeExecuteJsParam(result, msg, data.toString()));
		}
	}

	public String getCallbackId() {
		return callbackId;
	}

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

}
