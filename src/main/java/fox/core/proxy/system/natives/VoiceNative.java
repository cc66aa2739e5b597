/*
 * Routes the page's "speaking" call to a speech engine. It first checks that "content" is not
 * empty, then reads the "android" entry of the nested voiceType JSON, and hands the full params
 * string either to VoiceInfo or, on Huawei, Xiaomi, OPPO and vivo devices, to SystemTTS. Any
 * exception on the way is answered with code "2" and "failed".
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.mini.proxy.R;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.VoiceInfo;
import fox.core.proxy.tts.SystemTTS;
import fox.core.proxy.utils.BuildRandUtils;
import fox.core.util.JsonHelper;
import fox.core.util.StringResUtil;

import org.json.JSONObject;

public class VoiceNative implements INative {

	@Override
	public void call(String methodName, String params, ICallback iCallback) throws YUParamsException {

		try {
			if ("speaking".equalsIgnoreCase(methodName)) {
				// obnozo 做个参数校验 提示文字不能为空
				JSONObject jsonObject = JsonHelper.parser(params);
				if (TextUtils.isEmpty(JsonHelper.getValue(jsonObject, "content", ""))) {
					iCallback.run(GlobalCode.Voice.VOICE_MAST_PARAM_EMPTY, StringResUtil.getResString(R.string.iflytek_voice_mast_param_empty), "");
					return;
				}

				String voiceType = JsonHelper.getValue(jsonObject, "voiceType","");
				// voiceType is read as a string holding JSON, for example {"android":"1"}, so it
				// is parsed a second time. Its "android" entry picks the engine: "0" always uses
				// VoiceInfo, and "1" uses the system TTS only on the four listed brands.
				JSONObject voiceJsonObject = JsonHelper.parser(voiceType);
				String voiceValue = JsonHelper.getValue(voiceJsonObject, "android", "");

				if (TextUtils.equals("0", voiceValue)) {
					new VoiceInfo().speaking(params, iCallback);
				} else if (TextUtils.equals("1", voiceValue)) {
                    //华为、小米、OPPO、vivo走系统TTS
					if (BuildRandUtils.isHuawei() || BuildRandUtils.isXiaomi()
							|| BuildRandUtils.isOPPO() || BuildRandUtils.isVIVO()) {
                        SystemTTS.getInstance(Platform.getInstance().getContext()).playText(params, iCallback);
                        return;
                    }
                    new VoiceInfo().speaking(params, iCallback);
				}
			}
		} catch (Exception e) {
			iCallback.run("2","failed","");
		}

	}
}
