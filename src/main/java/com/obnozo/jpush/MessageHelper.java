/*
 * Buffers push messages in the static lists Platform.msgList and Platform.notificationMsgList and
 * reads the newest one back. Each add method copies the SDK message's public fields into a helper
 * info object and appends it. Each getLast method copies the last entry's fields into a newly
 * created SDK message object, so callers get a fresh instance on every call. Nothing in this class
 * removes entries; PushMessageReceiver's timers clear a list after delivering its last entry.
 * Callers reach one shared instance through getInstance.
 */
package com.obnozo.jpush;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import fox.core.Platform;
import fox.core.cons.CustMsgHelperInfo;
import fox.core.cons.NotificationMsgHelperInfo;

public class MessageHelper {
    /**
     * Set by getInstance on first use; being public and static it is also reachable directly.
     */
    public static MessageHelper INSTANCE;

    /**
     * Appends in arrival order, so the newest message is always last; a repeated message is stored
     * again, and a null argument throws NullPointerException at the first field read.
     */
    public void addCustMsg(CustomMessage customMessage){

        CustMsgHelperInfo helperInfo=new CustMsgHelperInfo();
        helperInfo.messageId=customMessage.messageId;
        helperInfo.extra=customMessage.extra;
        helperInfo.message=customMessage.message;
        helperInfo.contentType=customMessage.contentType;
        helperInfo.title=customMessage.title;
        helperInfo.senderId=customMessage.senderId;
        helperInfo.appId=customMessage.appId;

        Platform.msgList.add(helperInfo);
    }

    /**
     * The receiver's custom message timer checks this count before asking for the last entry.
     */
    public int getCustMsgListSize(){
       return Platform.msgList.size();
    }

    /**
     * Rebuilds the newest buffered entry into a new CustomMessage without removing it, so repeated
     * calls return equal copies until the list is cleared; an empty list gives null.
     */
    public CustomMessage getLastCustMessage(){

        if(Platform.msgList.size()>0){
            // Index size-1 is the newest entry, e.g. with three buffered messages it reads index
            // 2.
            CustMsgHelperInfo info=Platform.msgList.get(Platform.msgList.size()-1);
            CustomMessage customMessage=new CustomMessage();

            customMessage.messageId= info.messageId;
            customMessage.extra=info.extra;
            customMessage.message=info.message;
            customMessage.contentType=info.contentType;
            customMessage.title=info.title;
            customMessage.senderId=info.senderId;
            customMessage.appId=info.appId;
            return customMessage;
        }else{
            return null;
        }
    }

    /**
     * Copies the listed notification fields, including rich push flags and extras, into a
     * NotificationMsgHelperInfo and appends it, newest last.
     */
    public void addNotificationMsg(NotificationMessage notificationMessage){
        NotificationMsgHelperInfo helperInfo=new NotificationMsgHelperInfo();
        helperInfo.appkey=notificationMessage.appkey;
        helperInfo.msgId=notificationMessage.msgId;
        // Only the Context reference is stored, so the buffered entry keeps that context reachable
        // until the list is cleared.
        helperInfo.context=notificationMessage.context;
        helperInfo.notificationContent=notificationMessage.notificationContent;
        helperInfo.notificationAlertType=notificationMessage.notificationAlertType;

        helperInfo.notificationTitle=notificationMessage.notificationTitle;
        helperInfo.notificationSmallIcon=notificationMessage.notificationSmallIcon;
        helperInfo.notificationLargeIcon=notificationMessage.notificationLargeIcon;
        helperInfo.notificationExtras=notificationMessage.notificationExtras;
        helperInfo.notificationStyle=notificationMessage.notificationStyle;

        helperInfo.notificationBuilderId=notificationMessage.notificationBuilderId;
        helperInfo.notificationBigText=notificationMessage.notificationBigText;
        helperInfo.notificationBigPicPath=notificationMessage.notificationBigPicPath;
        helperInfo.notificationInbox=notificationMessage.notificationInbox;
        helperInfo.notificationPriority=notificationMessage.notificationPriority;

        helperInfo.notificationCategory=notificationMessage.notificationCategory;
        helperInfo.notificationId=notificationMessage.notificationId;
        helperInfo.developerArg0=notificationMessage.developerArg0;
        helperInfo.platform=notificationMessage.platform;
        helperInfo.appId=notificationMessage.appId;
        helperInfo.notificationType=notificationMessage.notificationType;
        helperInfo.notificationChannelId=notificationMessage.notificationChannelId;
        helperInfo.displayForeground=notificationMessage.displayForeground;
        helperInfo._webPagePath=notificationMessage._webPagePath;

        helperInfo.showResourceList=notificationMessage.showResourceList;
        helperInfo.isRichPush=notificationMessage.isRichPush;
        helperInfo.richType=notificationMessage.richType;
        Platform.notificationMsgList.add(helperInfo);
   }

    /**
     * The receiver's notification timer checks this count before reading the last entry.
     */
    public int getNotifiMsgListSize(){
        return Platform.notificationMsgList.size();
    }


    /**
     * Notification counterpart of getLastCustMessage: the newest entry becomes a new
     * NotificationMessage, the list is left unchanged, and null is returned when it is empty.
     */
    public NotificationMessage getLastNotificationMessage(){

        if(Platform.notificationMsgList.size()>0){
            NotificationMsgHelperInfo info= Platform.notificationMsgList.get(Platform.notificationMsgList.size()-1);
            NotificationMessage notificationMessage=new NotificationMessage();

            notificationMessage.appkey= info.appkey;
            notificationMessage.msgId=info.msgId;
            notificationMessage.context=info.context;
            notificationMessage.notificationContent=info.notificationContent;
            notificationMessage.notificationAlertType=info.notificationAlertType;

            notificationMessage.notificationTitle=info.notificationTitle;
            notificationMessage.notificationSmallIcon=info.notificationSmallIcon;
            notificationMessage.notificationLargeIcon=info.notificationLargeIcon;
            notificationMessage.notificationExtras=info.notificationExtras;
            notificationMessage.notificationStyle=info.notificationStyle;

            notificationMessage.notificationBuilderId=info.notificationBuilderId;
            notificationMessage.notificationBigText=info.notificationBigText;
            notificationMessage.notificationBigPicPath=info.notificationBigPicPath;
            notificationMessage.notificationInbox=info.notificationInbox;
            notificationMessage.notificationPriority=info.notificationPriority;

            notificationMessage.notificationCategory=info.notificationCategory;
            notificationMessage.notificationId=info.notificationId;
            notificationMessage.developerArg0=info.developerArg0;
            notificationMessage.platform=info.platform;
            notificationMessage.appId=info.appId;

            notificationMessage.notificationType=info.notificationType;
            notificationMessage.notificationChannelId=info.notificationChannelId;
            notificationMessage.displayForeground=info.displayForeground;
            notificationMessage._webPagePath=info._webPagePath;
            notificationMessage.showResourceList=info.showResourceList;

            notificationMessage.isRichPush=info.isRichPush;
            notificationMessage.richType=info.richType;

            return notificationMessage;
        }else{
            return null;
        }
    }

    /**
     * Locking on the class for every call keeps two threads from each creating an instance on
     * first use, at the cost of taking the lock on each lookup.
     */
    public static MessageHelper getInstance(){
        synchronized (MessageHelper.class){
            if (INSTANCE==null){
                INSTANCE=new MessageHelper();
            }
            return INSTANCE;
        }

    }
}
