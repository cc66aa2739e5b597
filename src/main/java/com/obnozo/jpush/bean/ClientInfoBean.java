/*
 * Plain public-field holder of a push client's identifiers, which toJsonObject turns into a Gson
 * JsonObject keyed by field name.
 */
package com.obnozo.jpush.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 推送客户端信息
 */
public class ClientInfoBean {
    public String id;
    public String appid;
    public String appkey;
    public String systemName;
    public String clientid;

    public JsonObject toJsonObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
