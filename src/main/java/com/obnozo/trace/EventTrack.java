/*
 * Keeps pending tracking events as one JSON array string in preferences and posts them to a fixed
 * endpoint. Each track call appends its event to that array. A deferred call only writes the array
 * back. A real-time call empties the cache and sends every queued event, oldest first, as its own
 * POST through the shared Volley client. The class lock on track stops two threads from
 * interleaving the read, append and write of the cache.
 */
package com.obnozo.trace;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlario.mobile.http.business.IBridgeCallback;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.entity.HttpInputData;
import com.torlario.mobile.http.entity.HttpResultData;

import fox.core.exception.YUParamsException;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

/**
 * 埋点上报：事件以Json发往后台埋点接口。
 */
public class EventTrack {

    private static final String TRACK_URL = "https://shop.livingpay.example/smpayapp/v3/bcoupon/track";
    private static final String TRACK_CACHE = "trackCache";

    /**
     * realTime为false的事件（应用退出时进程可能随即结束）先存本地，随下一次实时上报一并发送。
     */
    public static synchronized void track(String json, boolean realTime) {
        String cache = (String) PreferencesUtil.getInstance().getParam(TRACK_CACHE, "");
        // An empty or absent cache starts a new array; otherwise the stored string must parse as a
        // JSON array. Example: cached [{a},{b}] plus {c} gives three events.
        JsonArray events = TextUtils.isEmpty(cache) ? new JsonArray() : JsonParser.parseString(cache).getAsJsonArray();
        // json must be JSON object text, since every element later goes through getAsJsonObject.
        events.add(JsonParser.parseString(json));
        if (!realTime) {
            PreferencesUtil.getInstance().saveParam(TRACK_CACHE, events.toString());
            LogHelper.info(EventTrack.class, "埋点事件已缓存: " + json);
            return;
        }
        // Cleared before the loop, so once sending starts the events are gone from the cache
        // whatever each request's outcome.
        PreferencesUtil.getInstance().saveParam(TRACK_CACHE, "");
        for (JsonElement event : events) {
            send(event.getAsJsonObject());
        }
    }

    private static void send(JsonObject event) {
        HttpInputData<JsonObject> inputData = new HttpInputData<>();
        inputData.setUrl(TRACK_URL);
        inputData.setMethod("POST");
        inputData.setParameter(event);
        // A rejected request throws here before it is queued; a queued one that fails reaches
        // onError. Both paths only log.
        try {
            YUHttpVolleyClient.getInstance().sendHttpRequest(inputData, new IBridgeCallback() {
                @Override
                public void onSuccess(HttpResultData httpResultData) {
                    LogHelper.info(EventTrack.class, "埋点上报成功: " + event);
                }

                @Override
                public void onError(HttpResultData httpResultData) {
                    LogHelper.err(EventTrack.class, "埋点上报失败: " + event);
                }

                @Override
                public void onProgress() {
                }
            });
        } catch (YUParamsException e) {
            LogHelper.err(EventTrack.class, "埋点上报失败: " + e.getMessage());
        }
    }
}
