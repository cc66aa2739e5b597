/*
 * Builds, shows and tracks local notifications for the push module through one shared instance.
 * createNotification parses a JSON request and optionally delays it. showNotification then picks
 * an id, records a NotificationBean under that id, and posts the notification once the large icon
 * has loaded or failed, reporting the id through the callback. Sound or silence is chosen by
 * routing each builder to one of two channels, which createNotificationChannel must register on
 * Android 8.0 and later for notifications to appear there. Removal, listing and clearing all share
 * the id table and the last id.
 */
package fox.core.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import fox.core.IBitmap;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.push.R;
import fox.core.push.bean.CreateMessageBean;
import fox.core.push.bean.NotificationBean;
import fox.core.push.bean.PushMessage;
import fox.core.push.bean.ResultBean;
import fox.core.push.bussiness.INotificationCallBack;
import fox.core.push.service.NotificationIntentReceive;
import fox.core.util.AppUtils;
import fox.core.util.BitmapUtil;
import fox.core.util.GsonHelper;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationManager {
    private static LocalNotificationManager mInstance;
    /**
     * 日志标签
     */
    private final Class TAG = getClass();
    /**
     * 通知消息 有声音通道
     */
    NotificationChannel voiceChannel;
    /**
     * 通知消息 无声音通道
     */
    NotificationChannel noVoiceChannel;
    /**
     * 前一个通知消息的ID号
     */
    private int preNotificationId;

    /**
     * The first two strings are the channel ids and the next two the channel names;
     * getNotificationBuilder routes each builder to the channel registered under the same id.
     */
    String channelId = "voiceNotification";
    String channelIdNoVoice = "VoiceNotification";
    CharSequence channelName = "voiceNotification";
    CharSequence channelNameNoVoice = "noVoiceNotification";
    String channelDescription = "Notifications normal";
    String channelDescriptionNoVoice = "Notifications with no voice";
    /**
     * 存储notification的表
     */
    private Map<String, NotificationBean> mNotificationBeans = new LinkedHashMap<>();


    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static LocalNotificationManager getInstance() {
        if (mInstance == null) {
            synchronized (LocalNotificationManager.class) {
                if (mInstance == null) {
                    mInstance = new LocalNotificationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 创建通知栏通道
     */
    public String createNotificationChannel(Context context) {
        // Channels exist only from Android 8.0 (API 26); below that the builder's channel id has
        // no effect and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createVoiceChannel(context);
            createNoVoiceChannel(context);
            return channelId;
        }
        return null;
    }

    private void createVoiceChannel(Context context) {
        // 创建有声音通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance lets the notification show in the tray and make sound; vibration
            // is on and lock-screen content is hidden under VISIBILITY_PRIVATE.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            voiceChannel = new NotificationChannel(channelId, channelName, importance);
            voiceChannel.setDescription(channelDescription);
            voiceChannel.enableVibration(true);
            voiceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(voiceChannel);
        }
    }

    /**
     * 创建无声通道
     *
     * @param context
     */
    public void createNoVoiceChannel(Context context) {
        // 创建无声音通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            noVoiceChannel = new NotificationChannel(channelIdNoVoice, channelNameNoVoice, importance);
            noVoiceChannel.setDescription(channelDescriptionNoVoice);
            noVoiceChannel.enableVibration(true);
            noVoiceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Passing null as the sound removes the channel's sound, which is what makes this
            // channel silent; it differs from the other channel only here and in its id, name and
            // description.
            noVoiceChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(noVoiceChannel);
        }
    }

    /**
     * 创建本地通知消息
     *
     * @param context
     * @param isPushMessage    是否是后台push消息
     * @param isOnline         是否在线接收的消息
     * @param jsonParams       json 格式的消息体 见{@link CreateMessageBean}
     * @param iNotificationCallBack 回调接口
     */
    public void createNotification(final Context context, boolean isPushMessage, final boolean isOnline, String jsonParams, final INotificationCallBack iNotificationCallBack) {
        final CreateMessageBean createMessageBean = GsonHelper.toJsonObject(jsonParams, CreateMessageBean.class);
        // A null bean, empty content or missing options ends the call through onFaild with the
        // empty-params code before anything is shown.
        if (createMessageBean == null || TextUtils.isEmpty(createMessageBean.content) || createMessageBean.options == null) {
            iNotificationCallBack.onFaild(GlobalCode.Push.PUSH_EMPTY_EXCEPTION_PARAMS, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EMPTY_EXCEPTION_PARAMS), "");
            return;
        }

        // These flags are serialized with the bean into the tap intent, where
        // NotificationIntentReceive uses isPushMessage to decide whether to post a click event.
        createMessageBean.isPushMessage = isPushMessage;
        createMessageBean.isOnline = isOnline;
        //延迟发送，单位秒
        final int delay = createMessageBean.options.delay;
        LogHelper.info("zhaoyanhu-PushMessageReceiver","createMessage2222");
        // delay is in seconds, so delay = 3 posts after 3000 ms, while zero or negative shows at
        // once. new Handler() binds to the calling thread's Looper, so a delayed call needs a
        // thread that has one, and the context and callback stay held until it fires.
        if (delay > 0) {
            // send message delay with delay time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogHelper.info(LocalNotificationManager.class, "delay arrived");
                    showNotification(context, createMessageBean, iNotificationCallBack);
                    LogHelper.info("zhaoyanhu-PushMessageReceiver", "createMessage4444");
                }
            }, delay * 1000);
        } else {
            showNotification(context, createMessageBean, iNotificationCallBack);
            LogHelper.info("zhaoyanhu-PushMessageReceiver", "createMessage3333");
        }
    }

    /**
     * 创建本地通知消息
     *
     * @param jsonParams           json 格式的消息体
     * @param iNotificationCallBack 回调接口
     */
    public void createNotification(Context context, String jsonParams, INotificationCallBack iNotificationCallBack) {
        // Defaults to a message that is online and not a push message.
        createNotification(context, false, true, jsonParams, iNotificationCallBack);
    }

    /**
     * 创建并显示一个通知，加载图标后通过回调返回结果
     *
     * @param context
     * @param createMessageBean  通知消息体
     * @param iNotificationCallBack 回调接口
     */
    public void showNotification(final Context context, final CreateMessageBean createMessageBean, final INotificationCallBack iNotificationCallBack) {
        LogHelper.info(TAG, "create notification with params = " + createMessageBean.toString());
        // Exceptions thrown while building or before the icon request, not inside its callbacks,
        // are reported through onFaild with PUSH_EXCEPTION_PARAMS and the exception text.
        try {
            final CreateMessageBean.MessageOptions options = createMessageBean.options;
            // The builder is made before the id is chosen, so an exception here leaves the table
            // and the last id untouched.
            final NotificationCompat.Builder notificationCompatBuilder = getNotificationBuilder(context, createMessageBean, createMessageBean.content);
            //覆盖旧的id
            preNotificationId = createMessageBean.options.cover && mNotificationBeans.size() > 0 ? preNotificationId : getRandomNotificationId();


            // The entry is stored before the icon loads, so getAllMessage and
            // removeNotificationById see it even before the notification is posted;
            // getNotificationBean reads the field assigned just above.
            mNotificationBeans.put("" + preNotificationId, getNotificationBean(createMessageBean, options, notificationCompatBuilder));
            LogHelper.info(TAG, "random notification id " + preNotificationId);
            // The icon loads asynchronously: the callbacks post under this call's id, not the field.
            final int notificationId = preNotificationId;
            // load the user icon as large icon
            BitmapUtil .loadBitmapByGlide(context, options.icon, 100, 100,new IBitmap(){
                @Override
                public void bitMapCallBack(Bitmap bitmap) {
                    notificationCompatBuilder.setLargeIcon(bitmap);
                    LogHelper.info("zhaoyanhu-PushMessageReceiver", "createMessage6666");
                    // The cover flag only picks which success text is returned; the result always
                    // carries true and this id.
                    NotificationManagerCompat.from(context.getApplicationContext()).notify(notificationId, notificationCompatBuilder.build());
                    // 通知发送成功和通知id返回给js层
                    iNotificationCallBack.onSuccess(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, ResourseUtil.getStringById(createMessageBean.options.cover ? R.string.push_cover_msg_success : R.string.push_create_msg_success),
                            GsonHelper.toJsonString(new ResultBean(true, notificationId + "")));
                }

                @Override
                public void bitMapFaildCallBack(String errorMsg) {
                    // On failure the app icon is used, or the bundled push drawable when no app
                    // icon is a bitmap (an adaptive icon is not).
                    Drawable appIcon = AppUtils.getApplicationIcon(context);
                    if (appIcon instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) appIcon;
                        notificationCompatBuilder.setLargeIcon(bitmapDrawable.getBitmap());
                    } else {
                        notificationCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push));
                    }
                    LogHelper.info("zhaoyanhu-PushMessageReceiver", "createMessage5555");
                    NotificationManagerCompat.from(context.getApplicationContext()).notify(notificationId, notificationCompatBuilder.build());
                    // 通知发送成功和通知id返回给js层
                    iNotificationCallBack.onSuccess(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, ResourseUtil.getStringById(createMessageBean.options.cover ? R.string.push_use_default_icon : R.string.push_create_msg_use_default_icon),
                            GsonHelper.toJsonString(new ResultBean(true, notificationId + "")));
                }
            });
        } catch (Exception e) {
            // 参数错误
            iNotificationCallBack.onFaild(GlobalCode.Push.PUSH_EXCEPTION_PARAMS, e.getMessage(), GsonHelper.toJsonString(new ResultBean(false, "")));
            e.printStackTrace();
        }
    }

    /**
     * 根据参数获取notification实体
     * @param createMessageBean
     * @param options
     * @param notificationCompatBuilder
     * @return
     */
    private NotificationBean getNotificationBean(CreateMessageBean createMessageBean, CreateMessageBean.MessageOptions options, NotificationCompat.Builder notificationCompatBuilder) {
        // Reads preNotificationId, so it must run after showNotification assigns the id; the same
        // id goes into the bean and, as a string, into the PushMessage that getAllMessage returns.
        NotificationBean notificationBean = new NotificationBean();
        notificationBean.notificationId = preNotificationId;
        notificationBean.builder = notificationCompatBuilder;

        // 推送消息
        final PushMessage pushMessage = new PushMessage();

        pushMessage.content = createMessageBean.content;
        pushMessage.payload = createMessageBean.payload;
        pushMessage.title = options.title;
        pushMessage.notificationId = preNotificationId + "";
        notificationBean.pushMessage = pushMessage;
        return notificationBean;
    }

    /**
     * 获取通知栏(本地通知消息)builder
     * @param context
     * @param createMessageBean
     * @param content
     * @return
     * @throws Exception
     */
    private NotificationCompat.Builder getNotificationBuilder(Context context, CreateMessageBean createMessageBean, String content) throws Exception {
        NotificationCompat.Builder builder;
        // 设置的推送提示音
        boolean isVoice = TextUtils.equals("system", createMessageBean.options.sound);
        String title = createMessageBean.options.title;
        String subtitle = createMessageBean.options.subtitle;
        long when = createMessageBean.options.when;
        // An empty or null title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = AppUtils.getAppName(context);
        }
        //判读是否有声音,显示不同的构造器
        if (isVoice) {
            // DEFAULT_ALL requests default sound, vibration and lights, which devices before 8.0
            // use because they have no channels.
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId).setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelIdNoVoice);
        }
        // A tap sends a broadcast to NotificationIntentReceive with the whole bean as JSON under
        // msg_data, including the isPushMessage and isOnline flags set earlier.
        Intent notificationIntent = new Intent(Platform.getInstance().getContext(), NotificationIntentReceive.class);
        notificationIntent.putExtra("msg_data", GsonHelper.toJsonString(createMessageBean));
        // The request code comes from the bean's hashCode. With FLAG_UPDATE_CURRENT, a
        // PendingIntent that matches an existing one (same request code and equal intent) updates
        // that one's extras instead of creating a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Platform.getInstance().getContext(), createMessageBean.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentText(content)
                .setContentTitle(title).setSubText(subtitle).setWhen(when)
                .setSmallIcon(R.drawable.push_small)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder;
    }

    /**
     * 设置消息的自动显示
     *
     * @param context
     * @param params
     */
    public String setAutoNotification(Context context, String params) throws JSONException {
        // Throws JSONException if params is not a JSON object or its notify field is missing or
        // not a boolean; the flag is saved under autoNotify and an empty string is returned.
        JSONObject paramsJson = new JSONObject(params);
        PreferencesUtil.getInstance().init(context).saveParam("autoNotify", paramsJson.getBoolean("notify"));
        return "";
    }

    /**
     * 删除所有的push消息
     * @param context
     */
    public void cleanNofications(Context context) {
        LogHelper.info(LocalNotificationManager.class, " cleanNofications");
        // cancelAll removes every notification this app posted, not only those in the table; after
        // the reset, the next cover request finds an empty table and draws a random id.
        NotificationManagerCompat.from(context.getApplicationContext()).cancelAll();
        mNotificationBeans.clear();
        preNotificationId = 0;
    }

    /**
     * 根据id 删除对应的push消息
     *
     * @param context
     * @param notificationId
     */
    public void removeNotificationById(Context context, int notificationId) throws Exception {
        // An empty table and an unknown id throw with different messages; keys are the decimal
        // strings of ids, so 42 is looked up as "42".
        if (mNotificationBeans.size() <= 0) {
            throw new Exception(GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS));
        }
        if (!mNotificationBeans.containsKey("" + notificationId)) {
            throw new Exception(GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION));
        }
        mNotificationBeans.remove(notificationId + "");
        NotificationManagerCompat.from(context.getApplicationContext()).cancel(notificationId);
    }

    /**
     * 获取所有的push消息
     *
     * @return
     */

    public String getAllMessage() {
        // The array follows the LinkedHashMap's insertion order; a covered id keeps the position
        // of its first insertion because put on an existing key does not reorder it.
        PushMessage[] pushMessages = new PushMessage[mNotificationBeans.size()];
        Iterator<Map.Entry<String, NotificationBean>> iterator = mNotificationBeans.entrySet().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, NotificationBean> entry = iterator.next();
            pushMessages[index] = entry.getValue().pushMessage;
            index++;
        }
        return GsonHelper.toJsonString(pushMessages);
    }

    /**
     * 随机生成notificationId
     *
     * @return id
     */
    private int getRandomNotificationId() {
        // nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE - 1, so ids are never negative;
        // a value already used as a key is redrawn by recursion.
        Random r = new Random();
        int randomInt = r.nextInt(Integer.MAX_VALUE);
        return mNotificationBeans.containsKey(randomInt + "") ? getRandomNotificationId() : randomInt;
    }
}
