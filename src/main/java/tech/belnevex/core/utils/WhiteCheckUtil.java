/*
 * Detects a blank (mostly white) screen in an activity and, after repeated hits, asks that
 * activity to show an error page. startWhiteCheck starts a thread that counts up to six one-second
 * ticks. It then posts to the main looper, which draws the decor view into a bitmap, shrinks it to
 * 20% and calls checkWhitePixels. That method enforces a 4000 ms throttle and counts near-white
 * pixels on another thread; a result above the threshold sends a retry or failure message back to
 * the main-thread handler. pauseCheck and resumeCheck stop and restart the timer, and the volatile
 * flags are shared between the main thread and these workers.
 */
package tech.belnevex.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import tech.belnevex.core.AppManagerDelegate;

public class WhiteCheckUtil {

    private final static String LOG_TAG = "WhiteCheck";

    /**
     * Message codes that the constructor's handler dispatches on; they only need to differ from
     * each other.
     */
    private static int MSG_WHITE_CHECK_FAILED = 0x0A;
    private static int MSG_WHITE_CHECK_AGAIN = 0x14;

    /** 重检次数 **/
    private volatile int whiteCheckTimes = 0;
    /** 最多重检次数 **/
    private final int RETRY_LIMIT = 2;
    /** 等待时间 **/
    private final int MAX_WAIT_SECONDS = 6;
    /** 上一次进行白屏检测的时间戳，用于节流，限制检测频率 **/
    private long _lastCheckTime = 0;

    /** 最小重检查间隔时间4000ms **/
    private final int MIN_INTERVALS_TIME = 4000;

    /**
     * Bound to the main looper, so window capture, retries and the error-page callback all run on
     * the UI thread.
     */
    private Handler handler;

    public Activity activity;
    /**
     * Read and written both by the timer thread and by resetCheckState, so a reset during a wait
     * restarts the six-second count.
     */
    private volatile int waitedSeconds = 0;

    /**
     * Stays true from start until checkWhitePixels resolves or returns early, or until pauseCheck.
     * While it is true, startWhiteCheck only resets counters.
     */
    private volatile boolean isWhiteChecking = false;

    /**
     * Expressed as a percentage on the 0–100 scale of the computed rate, not as a fraction.
     */
    private float whitePixelRateThreshold = 99.9F;

    private volatile boolean _isInterrupted = false;

    /** 当前的计时线程，被新一次检测取代的线程不再计时 **/
    private volatile Thread checkThread;

    /**
     * A non-numeric whitePixelScale makes Float.parseFloat throw, while an empty or null value
     * keeps the 99.9 default.
     */
    public WhiteCheckUtil(Activity activity, String whitePixelScale) {
        this.activity = activity;
        if (!TextUtils.isEmpty(whitePixelScale)){
            this.whitePixelRateThreshold = Float.parseFloat(whitePixelScale);
            MADPLogger.d(LOG_TAG,"WebActivity--x-checkWhitePixelScale : " + this.whitePixelRateThreshold);
        }

        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                // Final failure: counters are cleared before the callback so a later check starts
                // a fresh streak. Activities that don't implement WhiteCheckCallback get no error
                // page.
                if (msg.what == MSG_WHITE_CHECK_FAILED) {
                    resetCheckState();
                    MADPLogger.d(LOG_TAG,"TASH_WHITE_CHECK true");
                    if (WhiteCheckUtil.this.activity instanceof WhiteCheckCallback) {
                        ((WhiteCheckCallback) WhiteCheckUtil.this.activity).showWebErrorPage("页面加载错误");
                    }
                }
                // Retries through startWhiteCheck, which by now sees isWhiteChecking false and
                // starts a new six-second wait.
                if (msg.what == MSG_WHITE_CHECK_AGAIN) {
                    MADPLogger.d(LOG_TAG,"TASH_WHITE_CHECK_AGAIN true");
                    startWhiteCheck();
                }
                return true;
            }
        });
    }

    /**
     * 进行Window级别的Bitmap获取
     */
    private Bitmap captureWindow() {
        // Must run on the main thread after layout, because a zero decor width or height makes
        // createBitmap throw.
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        Bitmap bitmap =
                Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        decorView.draw(canvas);
        return bitmap;
    }

    /**
     * 开启白屏计时器
     */
    public void startWhiteCheck() {
        // A call while a check is running starts no second timer.
        if (!isWhiteChecking) {
            isWhiteChecking = true;
            _isInterrupted = false;
            checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    waitedSeconds = 0;
                    // A tick of about one second per loop; an InterruptedException is printed and
                    // the tick still counts.
                    do {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Once resumeCheck has started a replacement thread, this older one exits
                        // after its current sleep instead of also posting a capture.
                        if (checkThread != Thread.currentThread()) {
                            return;
                        }
                        waitedSeconds++;
                        MADPLogger.d(LOG_TAG," whiteCheck Task Thread whiteCheck = " + waitedSeconds);
                    }while (waitedSeconds < MAX_WAIT_SECONDS && !_isInterrupted);
                    MADPLogger.d(LOG_TAG," whiteCheck Task Thread whiteCheck = " + waitedSeconds + " finish");

                    // A pause during the wait skips the capture; resumeCheck restarts it later.
                    if (!_isInterrupted) {
                        // 视图只能在主线程绘制
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = captureWindow();
                                // Scaling to 0.2 cuts the pixel work to 4%. For example, a
                                // 1080×1920 window becomes 216×384, or 82,944 pixels.
                                Bitmap scaledBitmap = scaleBitmap(bitmap, 0.2f);

                                // The incremented count becomes checkTimes, which decides between
                                // retry and failure.
                                whiteCheckTimes++;
                                MADPLogger.d(LOG_TAG," whiteCheck Task Thread whiteCheckTimes = " + whiteCheckTimes);
                                checkWhitePixels(scaledBitmap,whiteCheckTimes);
                            }
                        });
                    } else {
                        MADPLogger.d(LOG_TAG," whiteCheck Task Thread isInterrupted = " + _isInterrupted);
                    }
                }
            });
            checkThread.start();
            MADPLogger.d(LOG_TAG," whiteCheck Task Thread start");
        } else {
            // Reset rather than restart. Zeroing waitedSeconds lengthens the running timer's wait
            // instead of adding a second timer.
            resetCheckState();
        }
    }

    /**
     * Drops every posted capture and any pending retry or failure message from this handler.
     */
    public void cancelPendingChecks() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Leaves isWhiteChecking and _lastCheckTime untouched.
     */
    public  void resetCheckState() {
        waitedSeconds = 0;
        MADPLogger.d(LOG_TAG," reset WhiteCheck Task");
        whiteCheckTimes = 0;
        _isInterrupted = false;
    }

    public void resumeCheck() {
        //白屏检测
        MADPLogger.d(LOG_TAG," onResume isInterrupted = " + _isInterrupted);
        // Restarts only when a pause actually cut short a running check.
        if(_isInterrupted){
            startWhiteCheck();
        }
    }

    public void pauseCheck() {
        MADPLogger.d(LOG_TAG," onPause isWhiteChecking = " + isWhiteChecking);
        // The timer thread sees the flag only after its current one-second sleep.
        if (isWhiteChecking) {
            isWhiteChecking = false;
            _isInterrupted = true;
            MADPLogger.d(LOG_TAG," onPause isInterrupted = " + _isInterrupted);
        }
    }

    /**
     * 缩放Bitmap
     * @param scaleValue 缩放值
     */
    private Bitmap scaleBitmap(Bitmap source, float scaleValue) {
        if (source == null) {
            return null;
        }
        //创建缩放矩阵
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scaleValue, scaleValue);

        //创建缩放图像
        Bitmap destBitmap =
                Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
        // createBitmap may return the source itself when no scaling is needed; recycling it then
        // would destroy the result.
        if (destBitmap.equals(source)) {
            return destBitmap;
        }
        // Frees the full-size capture once the small copy exists.
        source.recycle();
        return destBitmap;
    }

    /**
     * 白屏检测算法
     */
    private void checkWhitePixels(final Bitmap bitmap,final int checkTimes) {

        // Abandons the check, without retry, when another activity is in front, so no error page
        // appears over a different screen.
        if (!activity.equals(AppManagerDelegate.getInstance().currentActivity())) {
            MADPLogger.d(LOG_TAG,"checkOnSubThread::currentActivity not match");
            isWhiteChecking = false;
            return;
        } else {
            MADPLogger.d(LOG_TAG,"checkOnSubThread::currentActivity is match");
        }
        MADPLogger.d(LOG_TAG,"checkOnSubThread::currentActivity times = " + checkTimes);


        long cur_time = System.currentTimeMillis();
        long interval_time = cur_time - _lastCheckTime;
        MADPLogger.d(LOG_TAG,"checkOnSubThread::_lastCheckTime-->" + _lastCheckTime + ";;interval-->" + interval_time);
        // Because _lastCheckTime starts at 0, the first check always passes. A retry arrives at
        // least six seconds later, which clears the 4000 ms gap.
        if (interval_time < MIN_INTERVALS_TIME) {
            isWhiteChecking = false;
            return;
        }

        _lastCheckTime = System.currentTimeMillis();
        MADPLogger.d(LOG_TAG,"checkOnSubThread::begin");
        // Pixel counting runs off the UI thread, and results go back only through handler
        // messages.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int whitePixelCount = 0;

                        for (int i = 0; i < width; i++) {
                            for (int j = 0; j < height; j++) {

                                int pixel = bitmap.getPixel(i, j);
                                int red = Color.red(pixel);
                                int green = Color.green(pixel);
                                int blue = Color.blue(pixel);

                                // A pixel counts as white when each RGB channel is at least 230;
                                // alpha is ignored.
                                if (red >= 230
                                        && green >= 230
                                        && blue >= 230) {
                                    whitePixelCount++;
                                }
                            }
                        }
                        MADPLogger.d(LOG_TAG,"whitePixelCount：" + whitePixelCount);
                        if (whitePixelCount > 0) {
                            // Percentage of white pixels. With 82,944 pixels and the 99.9
                            // threshold, at least 82,862 white pixels are needed to exceed it.
                            float rate = whitePixelCount * 100f / width / height;
                            MADPLogger.d(LOG_TAG,"白屏 rate 占比：" + rate);
                            if (rate > whitePixelRateThreshold) {
                                isWhiteChecking = false;
                                // The first white result (checkTimes 1) schedules a retry. The
                                // second consecutive one (checkTimes 2) fails, about twelve
                                // seconds after the first start.
                                if (checkTimes < RETRY_LIMIT) {
                                    handler.sendEmptyMessage(MSG_WHITE_CHECK_AGAIN);
                                } else {
                                    isWhiteChecking = false;
                                    handler.sendEmptyMessage(MSG_WHITE_CHECK_FAILED);
                                }
                            } else {
                                // A non-white screen breaks the streak, so the next white result
                                // starts again at one.
                                whiteCheckTimes = 0;
                                isWhiteChecking = false;
                            }
                        } else {
                            whiteCheckTimes = 0;
                            isWhiteChecking = false;
                        }

                        // Recycled here because only this worker still holds the scaled bitmap.
                        bitmap.recycle();
                    }
                }
        ).start();
    }

    /**
     * Implemented by the host activity to receive the failure message on the main thread.
     */
    public interface WhiteCheckCallback {
        void showWebErrorPage(String errorMessage);
    }
}
