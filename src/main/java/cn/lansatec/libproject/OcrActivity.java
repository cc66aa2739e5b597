/*
 * Card capture page. It reads CwOcrConfig from Builder, initialises the capture SDK and, for
 * offline recognition, the ID or bank card SDK, then opens the camera once permission is granted.
 * Preview frames go one at a time to a single-thread executor. In online mode, a captured card
 * that scores high enough goes straight to CardCaptureCallback; in offline mode, the detected card
 * goes through a card worker and the parsed fields go to the bank or ID callback. deliver runs at
 * most one outcome on the UI thread and then finishes the page.
 */
package cn.lansatec.libproject;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.lansatec.BankCardInfo2;
import cn.lansatec.BankCardSdk;
import cn.lansatec.BankCardWorker;
import cn.lansatec.CardCaptureSdk;
import cn.lansatec.CardFrontWorker;
import cn.lansatec.CardKind;
import cn.lansatec.CardResult;
import cn.lansatec.CardWorker;
import cn.lansatec.FrontCardWorker;
import cn.lansatec.IdCardInfo2;
import cn.lansatec.IdCardSdk;
import cn.lansatec.IdCardWorker;
import cn.lansatec.PrepareListener;
import cn.lansatec.RecognizeConfig;
import cn.lansatec.ScoreListener;
import cn.lansatec.libproject.base.CwBaseActivity;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.FileUtil;
import cn.lansatec.util.Logs;
import cn.lansatec.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.belnevex.core.R;

/**
 * 卡片识别页面：相机预览帧交给检测任务找卡，在线识别时直接回调截到的卡片，
 * 离线识别时再识别卡片信息，结果经 Builder 中配置的回调返回；分数不够或识别不全的帧继续取下一帧
 */
public class OcrActivity extends CwBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "OcrActivity";
    /** 取景框到画面边缘的距离（百分比） */
    private static final int MARGIN = 10;
    /** SDK 授权失败 */
    private static final int ERR_LICENCE = -701;

    private CwOcrConfig config;
    private final CardCaptureSdk captureSdk = new CardCaptureSdk();
    private final IdCardSdk idCardSdk = new IdCardSdk();
    private final BankCardSdk bankCardSdk = new BankCardSdk();
    private final FrontCardWorker frontWorker = new CardFrontWorker();
    private CardWorker cardWorker;
    /**
     * A single thread serializes the native calls, so frame processing and the final release never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set in onPreviewFrame before a frame is queued and cleared by the worker when it ends, so at
     * most one frame is in flight.
     */
    private volatile boolean busy;
    /**
     * Set once a result is delivered or the page is destroyed; it stops both new frames and
     * repeated deliveries.
     */
    private volatile boolean finished;
    /**
     * Incremented only while auto-rotate is on, because the && short-circuits; used to alternate
     * orientation.
     */
    private int frameCount;
    private Camera camera;
    private SurfaceHolder holder;
    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = Builder.getCwOcrConfig();
        // Without a config there is no callback to report to, so the page just closes.
        if (config == null) {
            finish();
            return;
        }
        setContentView(R.layout.ocr_activity);
        int type = config.getCardType();
        getActionBarTitleView().setText(type == CardKind.BANK_CARD ? R.string.ocr_title_bank
                : type == CardKind.SIDE_BACK ? R.string.ocr_title_id_back : R.string.ocr_title_id_front);
        tipsView = findViewById(R.id.ocr_tips);
        tipsView.setText(R.string.ocr_tips_put_card);
        ((SurfaceView) findViewById(R.id.ocr_preview)).getHolder().addCallback(this);
        // 达到设定分数的卡片立即识别，低于它的从连续几帧中选取
        RecognizeConfig.frontCacheThreshold = config.getCaptureScorce();
        RecognizeConfig.layerCacheThreshold = config.getCaptureScorce();
        // Only cache updates matter here: they switch the tip to keep still, while per-frame
        // scores are ignored.
        frontWorker.setListener(new ScoreListener() {
            @Override
            public void onScore(float score) {
            }

            @Override
            public void onCacheUpdate(int count, float score) {
                showTips(R.string.ocr_tips_keep_still);
            }
        });
        // Any type other than BANK_CARD, whether front or back side, uses IdCardWorker.
        cardWorker = type == CardKind.BANK_CARD ? new BankCardWorker() : new IdCardWorker();
        cardWorker.setCallback(new PrepareListener() {
            @Override
            public void onPrepare() {
                showTips(R.string.ocr_tips_recognizing);
            }
        });
        // Online recognition needs only the capture SDK; offline mode also needs the SDK matching
        // the card type, and either failure is reported as a licence error.
        boolean ok = captureSdk.init(this, config.getLicence());
        if (ok && !config.isOnlineRecog()) {
            ok = type == CardKind.BANK_CARD ? bankCardSdk.init(this, config.getLicence())
                    : idCardSdk.init(this, config.getLicence());
        }
        if (!ok) {
            Logs.E(TAG, "识别SDK初始化失败");
            // The failure goes through deliver, so it is reported once and the page closes without
            // asking for camera permission.
            deliver(new Runnable() {
                @Override
                public void run() {
                    CardCaptureCallback callback = config.getCardCaptureCallback();
                    if (callback != null) callback.onCaptureFail(ERR_LICENCE);
                }
            });
            return;
        }
        requestPermissions();
    }

    @Override
    protected void passPermissions() {
        try {
            // Camera.open opens the first back-facing camera; if it fails or returns null, the
            // catch below cancels the page.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // The surface may not exist yet; whichever of this and surfaceCreated runs second
            // binds the preview display.
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (Exception e) {
            Logs.E(TAG, "打开相机失败：" + e.getMessage());
            cancel();
        }
    }

    @Override
    protected void forbidPermissions() {
        cancel();
    }

    @Override
    protected void onLeftClick(View view) {
        cancel();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Refused permission, the title-bar back button and the back key all end here as one cancel
     * through deliver.
     */
    private void cancel() {
        deliver(new Runnable() {
            @Override
            public void run() {
                CardCaptureCallback callback = config.getCardCaptureCallback();
                if (callback != null) callback.onCaptureCancel();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Logs.E(TAG, "预览失败：" + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that a camera opened later does not bind a destroyed surface.
        holder = null;
    }

    /**
     * 上一帧还在处理时丢弃新帧；开启逆方向识别时隔帧按旋转 180 度检测
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (busy || finished) {
            return;
        }
        busy = true;
        // The size is read for each frame from the camera parameters, so it matches the buffer
        // just received.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // With auto-rotate on, frames 0, 2 and 4 use orientation 0 and frames 1, 3 and 5 use 2;
        // with it off, every frame uses 0.
        final int orientation = config.isAutoRotate() && frameCount++ % 2 == 1 ? 2 : 0;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    processFrame(data, width, height, orientation);
                } catch (Exception e) {
                    Logs.E(TAG, "识别异常：" + e.getMessage());
                } finally {
                    // Cleared in finally so that an exception in one frame does not block later
                    // frames.
                    busy = false;
                }
            }
        });
    }

    private void processFrame(byte[] data, int width, int height, int orientation) {
        final int type = config.getCardType();
        // Online mode: the capture SDK crops the card and its score decides; the JPEG is saved and
        // passed on without field recognition.
        if (config.isOnlineRecog()) {
            final CardInfo card = captureSdk.captureCard(captureSdk.getHandle(), data, width, height,
                    MARGIN, MARGIN, MARGIN, MARGIN, orientation, type);
            // A missing card, or one scoring under the configured threshold, is dropped and the
            // next frame is tried.
            if (card == null || card.getScore() < config.getCaptureScorce()) {
                return;
            }
            final String path = save(config.getSaveRecogImage(), card.getJpgData());
            deliver(new Runnable() {
                @Override
                public void run() {
                    CardCaptureCallback callback = config.getCardCaptureCallback();
                    if (callback != null) callback.onCardCaptureCallback(card, path);
                }
            });
            return;
        }
        // Offline mode: frontWorker detects the card, and any result other than a CardResult means
        // no card has been found yet.
        Object found = frontWorker.recognize(captureSdk.getHandle(), data, width, height, orientation,
                MARGIN, MARGIN, MARGIN, MARGIN, type);
        if (!(found instanceof CardResult)) {
            return;
        }
        final CardResult card = (CardResult) found;
        // The native handle of the SDK matching the card type, initialised in onCreate.
        long handle = type == CardKind.BANK_CARD ? bankCardSdk.getHandle() : idCardSdk.getHandle();
        // 卡片图像已按检测时的方向转正
        Object result = cardWorker.process(handle, card, 0);
        // An incomplete recognition saves the image to the debug folder if one is set, resets the
        // tip, and waits for the next frame.
        if (result == null) {
            save(config.getSaveDebugImage(), card.getImage());
            showTips(R.string.ocr_tips_put_card);
            return;
        }
        final String path = save(config.getSaveRecogImage(), card.getImage());
        if (type == CardKind.BANK_CARD) {
            // The native results are wrapped in the public entity types; the bank entity also
            // keeps the card image.
            final BankCardInfo info = new BankCardInfo((BankCardInfo2) result, 0, card.getImage());
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (config.getBankOcrResultCallback() != null) {
                        config.getBankOcrResultCallback().onBankOcrDetFinished(info, path);
                    }
                }
            });
        } else {
            final IdCardInfo info = new IdCardInfo((IdCardInfo2) result, 0);
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (config.getIdCardOcrResultCallback() != null) {
                        config.getIdCardOcrResultCallback().onIDCardOcrDetFinished(info, path);
                    }
                }
            });
        }
    }

    /** 把图片存到目录下，返回文件路径；目录为空时不保存，返回空串 */
    private String save(String dir, byte[] jpg) {
        if (dir == null || dir.isEmpty()) {
            return "";
        }
        String path = new File(dir, TimeUtil.getNowString() + ".jpg").getAbsolutePath();
        // A failed write also yields an empty string, so callers cannot tell it apart from saving
        // being switched off.
        return FileUtil.writeByteArrayToFile(jpg, path) ? path : "";
    }

    /**
     * Frames are processed off the UI thread, so tip changes are posted to it.
     */
    private void showTips(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsView.setText(resId);
            }
        });
    }

    /** 在主线程只回调一次结果并关闭页面 */
    private void deliver(final Runnable result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Several frames or a back press can race to deliver; the first posted runnable
                // wins and the others return here.
                if (finished) {
                    return;
                }
                finished = true;
                result.run();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set first so that frames arriving during teardown are dropped and any deliver still
        // queued on the UI thread reports nothing.
        finished = true;
        if (camera != null) {
            // The callback is removed before stopping so that no frame reaches onPreviewFrame
            // after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The release is queued behind any frame in progress on the same executor, so native
        // handles are not freed mid-frame; shutdown still lets that queue drain.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                captureSdk.release();
                idCardSdk.release();
                bankCardSdk.release();
            }
        });
        executor.shutdown();
        super.onDestroy();
    }
}
