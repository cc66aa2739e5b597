/*
 * Plain public-field holder of one push message: body, title, id, JSON data and its type.
 */
package com.obnozo.jpush.bean;

import com.google.gson.JsonObject;

/**
 * 发送给js层的极光消息
 */
public class MessageObject {
    public String body;
    public JsonObject messageData;
    public String title;
    /**
     * receive: 收到的消息, click: 点击的通知
     */
    public String messageType;
    public String messageId;
}
