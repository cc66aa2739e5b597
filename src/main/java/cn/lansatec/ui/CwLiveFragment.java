/*
 * Drives the camera liveness screen: CwBaseLiveFragment runs detection and calls the overridden
 * hooks here, which turn each step, tip, countdown tick and dialog into views, mask animations and
 * voice prompts. The shared handler carries two loops: the dotted "正在检测" text while the hack
 * dialog is up, and, when flash-colour mode is on, a runnable that recolours the background every
 * second after action 1 finishes. isPlayedAgainVoice is shared by updateStepView,
 * updateProgressBar and the timeout restart, so the reminder voice plays at most once per step.
 * onAttach registers the flash loop, onCreateView inflates and binds the views, and
 * start2ResultPage ends the activity.
 */
package cn.lansatec.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.lansatec.CwPermissionDialog;
import cn.lansatec.DialogAnimType;
import cn.lansatec.DialogClickListener;
import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveResultActivity;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.camera.preview.CwBeautyCameraView;
import cn.lansatec.libproject.camera.preview.CwGLCameraView;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.libproject.live.LiveActionCallback;
import cn.lansatec.libproject.view.RoundMaskView;
import cn.lansatec.util.VoiceUtil;

import java.util.Locale;

import tech.belnevex.core.R;

public class CwLiveFragment
        extends CwBaseLiveFragment {
    // 定时更新文字
    private static final int MESSAGE_UPDATE_TIPS_TEXT = 3001;
    /**
     * Delay between dot-text updates, so one full cycle of the three texts takes 1500 ms.
     */
    private static final int UPDATE_TIPS_PERIOD = 500;  //ms

    private View rootView = null;
    /**
     * Index into the four-colour array; the modulo in the flash runnable keeps it in 0..3.
     */
    private int mColorIndex = 0;
    /**
     * Set only when action 1 finishes; until then the flash runnable keeps rescheduling itself
     * without changing the colour.
     */
    private boolean mEnableColorFlash = false;

    private ImageView tipsImageView;
    private AnimationDrawable actionAnimation;
    private TextSwitcher tipsTextSwitcher;
    private CwPermissionDialog liveTimeOutDialog;
    private TextView timeoutTextView;
    private RoundMaskView roundMaskView;
    /**
     * Copy of the value passed to setMaxProgress, needed because updateProgressBar compares each
     * tick against half of it.
     */
    private int maxProgress;
    /**
     * Limits the reminder voice to one play per step; it is cleared in updateStepView and when the
     * timeout dialog restarts detection.
     */
    private boolean isPlayedAgainVoice;

    /**
     * Binds the layout's views and configures the camera view from mConfig; it runs once per view
     * creation, before the base class calls any hook that uses these fields.
     */
    private void initView(View rootView) {
        cwCameraView = rootView.findViewById(R.id.cw_live_preview_view);
        // The preview view may be one of several camera view types, so each setup step runs only
        // when the view is that type; the GL view gets the licence here and is released in
        // onDestroyView.
        if (cwCameraView instanceof CwGLCameraView) {
            ((CwGLCameraView) cwCameraView).cwInit(mConfig.getLicence());
        }
        if (cwCameraView instanceof CwBeautyCameraView) {
            CwBeautyCameraView beautyCameraView = (CwBeautyCameraView) cwCameraView;
            beautyCameraView.setBeautyLevel(mConfig.getBeautyLevel());
            beautyCameraView.setBeautyOps(mConfig.getBeautyType());
        }
        roundMaskView = rootView.findViewById(R.id.cw_live_mask_view);
        timeoutTextView = rootView.findViewById(R.id.cw_live_time_out);
        tipsImageView = rootView.findViewById(R.id.cw_live_tips_imageview);
        tipsTextSwitcher = rootView.findViewById(R.id.cw_live_tips_textswitcher);
        // The switcher asks this factory for the views it alternates between; each one is a 20sp
        // white, centred, single-line TextView filling the switcher.
        tipsTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine();
                tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return tv;
            }
        });
        // The back button reuses onBackPressed, so a tap also sends LIVE_CANCEL to the
        // front-detect callback.
        rootView.findViewById(R.id.cw_live_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                onBackPressed();
            }
        });
        // Facing is read from Builder's global config rather than mConfig, and only the
        // back-facing value is applied; any other value leaves the view's default facing.
        int facing = Builder.getCwLiveConfig().getFacing();
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cwCameraView.setFacing(facing);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class call runs first, but the view it returns is discarded and this fragment's
        // inflated layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_cw_live, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CwLiveConfig config = Builder.getCwLiveConfig();
        // When flash mode is on, the colour runnable reposts itself every second, so every pending
        // callback and message on the handler is removed here; this also drops any pending
        // dot-text message.
        if (config != null && config.isLiveByFlashColors()) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the step animation so the drawable does not keep running after its ImageView is
        // gone.
        if (actionAnimation != null && actionAnimation.isRunning()) {
            actionAnimation.stop();
        }
        if (cwCameraView instanceof CwGLCameraView) {
            ((CwGLCameraView) cwCameraView).cwRelease();
        }
    }

    @Override
    public void onActivityRestart() {
        super.onActivityRestart();
        // Reports RESTART_LIVE through doCallback whenever the host activity restarts.
        doCallback(true, false, false, CwLiveCode.RESTART_LIVE, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Notifies the externally registered front-detect callback only when one is set; the start
        // screen sends LIVE_START_CANCEL through the same callback.
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(CwLiveCode.LIVE_CANCEL);
        }
    }

    @Override
    protected void startTipsVoice(int actionId) {
        super.startTipsVoice(actionId);
        // With sound disabled, only the base class behaviour runs.
        if (!mConfig.isPlaySound()) return;
        // Each action id selects its own raw voice resource; ids other than 1, 2, 4, 6, 8 and 16
        // play nothing.
        switch (actionId) {
            case 6:
                // no "good" prompt while still in the ready step
                if (getCurrentAction() == 1) return;
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_good);
                break;
            case 8:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_eye);
                break;
            case 2:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_left);
                break;
            case 4:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_right);
                break;
            case 16:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_mouth);
                break;
            case 1:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_main);
                break;
            default:
                break;
        }
    }

    @Override
    protected void stopTipsVoice() {
        super.stopTipsVoice();
        // Stops whatever prompt VoiceUtil is playing, whether it came from startTipsVoice or the
        // reminder in updateProgressBar.
        VoiceUtil.stopVoice();
    }

    @Override
    protected void dispatchHandleMessage(Message msg) {
        super.dispatchHandleMessage(msg);
        // arg1 is a running counter, and arg1 % 3 picks one, two or three dots; for example, arg1
        // = 4 gives 4 % 3 = 1, which shows two dots. The trailing spaces pad the three texts to
        // equal length.
        if (msg.what == MESSAGE_UPDATE_TIPS_TEXT) {
            if (msg.arg1 % 3 == 0) {
                tipsTextSwitcher.setCurrentText("正在检测.  ");
            } else if (msg.arg1 % 3 == 1) {
                tipsTextSwitcher.setCurrentText("正在检测.. ");
            } else {
                tipsTextSwitcher.setCurrentText("正在检测...");
            }
            // The pre-increment changes the old message's arg1 before the new message is obtained,
            // so the reposted message carries counter + 1 and the loop continues until
            // dismissHackDialog removes it.
            msg = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, ++msg.arg1, 0);
            handler.sendMessageDelayed(msg, UPDATE_TIPS_PERIOD);
        }
    }

    @Override
    protected void setMaxProgress(int max) {
        super.setMaxProgress(max);
        this.maxProgress = max;
    }

    @Override
    protected void showHackDialog() {
        super.showHackDialog();
        // Starts mask animation mode 2 and the dot-text loop with counter 0; the first text
        // appears after 500 ms.
        roundMaskView.startAnim(2);
        Message msg = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, 0, 0);
        handler.sendMessageDelayed(msg, UPDATE_TIPS_PERIOD);
    }

    @Override
    protected void dismissHackDialog() {
        super.dismissHackDialog();
        // Removing the pending message ends the self-reposting loop started in showHackDialog.
        roundMaskView.stopAnim();
        handler.removeMessages(MESSAGE_UPDATE_TIPS_TEXT);
    }

    @Override
    protected void showTimeOutDialog() {
        super.showTimeOutDialog();
        // The dialog is created once and reused, so the click listener is attached only on that
        // first creation.
        if (liveTimeOutDialog == null) {
            liveTimeOutDialog = new CwPermissionDialog(getContext(), R.layout.dialog_cw_live_time_out);
            liveTimeOutDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog, int id) {
                    // Cancel reports TIME_OUT. Restart closes the dialog, lets the reminder play
                    // again and reloads the action group from the global config into mConfig
                    // before restartActionDetect, so the new run starts from that group.
                    if (id == R.id.cw_live_cancel) {
                        doCallback(true, false, false, CwLiveCode.TIME_OUT, null);
                    } else if (id == R.id.cw_live_restart) {
                        dismissTimeOutDialog();
                        isPlayedAgainVoice = false;
                        mConfig.actionGroup(Builder.getCwLiveConfig().getActionGroup());
                        restartActionDetect();
                    }
                }
            });
        }
        liveTimeOutDialog.showDialog(DialogAnimType.ANIM_SCALE);
    }

    @Override
    protected void dismissTimeOutDialog() {
        super.dismissTimeOutDialog();
        // Does nothing when the dialog was never created or is already hidden.
        if (liveTimeOutDialog != null && liveTimeOutDialog.isShowing())
            liveTimeOutDialog.dismiss();
    }

    @Override
    protected void dismissProgress(int visibility) {
        super.dismissProgress(visibility);
        // The countdown text follows the same visibility the base class applies to its progress
        // display.
        timeoutTextView.setVisibility(visibility);
    }

    @Override
    protected void updateStepView(int actionID) {
        super.updateStepView(actionID);
        // A new step clears any tip left on the mask and allows the reminder voice to play again.
        isPlayedAgainVoice = false;
        roundMaskView.setTipsMessage("");
        // Action 1 hides the image and shows the ready text; actions 2, 4, 8 and 16 each set their
        // string and animated drawable. Any other id leaves the text and image as they were.
        switch (actionID) {
            case 1:
                tipsImageView.setVisibility(View.GONE);
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_ready));
                break;
            case 2:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_left));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_left_anim);
                break;
            case 4:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_right));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_right_anim);
                break;
            case 8:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_blink_eye));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_eye_anim);
                break;
            case 16:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_open_mouth));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_mouth_anim);
                break;
        }

        // The image's current drawable is cast to AnimationDrawable. If it is not one, or is null,
        // the exception is caught and mask animation 1 is not started for that step.
        try {
            // Stops the previous step's animation before its reference is replaced, so the old
            // animation does not keep running.
            if (actionAnimation != null && actionAnimation.isRunning()) {
                actionAnimation.stop();
            }
            actionAnimation = (AnimationDrawable) tipsImageView.getDrawable();
            actionAnimation.start();
            roundMaskView.startAnim(1);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void updateTipsView(int tipsID, int extra) {
        super.updateTipsView(tipsID, extra);
        // The empty string is used for tip 0 to clear the mask message.
        String msg = "";
        // Each tip id maps to one string resource, and ids 4, 8 and 9 share the not-center text.
        // Unlisted ids leave the current tip on the mask.
        switch (tipsID) {
            case 0:
                roundMaskView.setTipsMessage(msg);
                break;
            case 2:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_far));
                break;
            case 3:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_close));
                break;
            case 4:
            case 8:
            case 9:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_center));
                break;
            case 5:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_not_stable));
                break;
            case 6:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_dark));
                break;
            case 7:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_too_bright));
                break;
            case 10:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_occlusion));
                break;
            case 15:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_balck_glass));
                break;
            case 16:
                roundMaskView.setTipsMessage(getString(R.string.cw_live_tips_mask));
                break;
        }
    }

    @Override
    protected void updateProgressBar(int progress) {
        super.updateProgressBar(progress);
        // The locale is fixed so the seconds value is always formatted the same way, whatever the
        // device language.
        timeoutTextView.setText(String.format(Locale.CHINA, "超时提示：%dS", progress));
        int result = 0;
        // Uses integer division, so values at or below half of the maximum get yellow 18sp text
        // and higher values get white 14sp text. For example, with maxProgress 9, the threshold is
        // 4: a progress of 4 is yellow and 5 is white.
        if (progress <= maxProgress / 2) {
            result = 0;
            timeoutTextView.setTextColor(getResources().getColor(R.color.cw_yellow_fffbc400));
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            result = 1;
            timeoutTextView.setTextColor(getResources().getColor(R.color.cw_white));
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        int action = getCurrentAction();
        // The reminder plays once per step, only outside action 1, only in the lower half of the
        // range and only with sound on. Action 16 gets the open-widely voice, and every other
        // action gets the again voice.
        if (action != 1 && result == 0
                && !isPlayedAgainVoice && mConfig.isPlaySound()) {
            isPlayedAgainVoice = true;
            if (action == 16) {
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_open_widely);
            } else {
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_again);
            }
        }
    }

    @Override
    protected void start2ResultPage(int code) {
        super.start2ResultPage(code);
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so nothing happens.
        if (activity == null) return;
        // Success or failure is each checked against its own config flag. The activity is always
        // finished, and the result activity (code plus isFrontHack) is started first only when the
        // matching result page is enabled.
        if (code == CwLiveCode.SUCCESS && !mConfig.isShowSuccessResultPage()) {
            activity.finish();
        } else if (code != CwLiveCode.SUCCESS && !mConfig.isShowFailResultPage()) {
            activity.finish();
        } else {
            LiveResultActivity.start2LiveFrontResultActivity(activity, code, mConfig.isFrontHack());
            activity.finish();
        }
    }


    @Override
    protected void adjustPreviewView(Size size, Point maxSize, int ori) {
        super.adjustPreviewView(size, maxSize, ori);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cwCameraView.getLayoutParams();
        // The preview is based on 3/4 of the smaller screen side. For example, a 1080x1920 maximum
        // gives 810; in portrait, a 1280x720 size makes the view 810 wide and 810 * 1280 / 720 =
        // 1440 tall, and in landscape the same ratio sets the width while the height is 810.
        int min = Math.min(maxSize.x, maxSize.y) * 3 / 4;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (min * 1.0 * size.getWidth() / size.getHeight());
            params.height = min;
        } else {
            params.width = min;
            params.height = (int) (min * 1.0 * size.getWidth() / size.getHeight());
        }
        cwCameraView.setLayoutParams(params);
        // The mask gets the same params object, so it covers the same area as the preview.
        roundMaskView.setLayoutParams(params);
        // Clips the preview to the round mask drawable with a black background colour.
        cwCameraView.roundPreview(R.drawable.cw_live_round_mask, R.color.cw_black, null);
    }

    @Override
    protected void startPreviewAnim() {
        super.startPreviewAnim();
        // Mask animation mode 0 marks the preview start, as opposed to mode 1 for a step and mode
        // 2 for the hack dialog.
        roundMaskView.startAnim(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CwLiveConfig config = Builder.getCwLiveConfig();
        // Flash mode posts a runnable that first fires after 1 s and then reposts itself every
        // second until onDetach clears the handler. It only changes colour once mEnableColorFlash
        // is set.
        if (config != null && config.isLiveByFlashColors()) {
            // cycle the background colour every second once the ready step has finished
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mEnableColorFlash) {
                        Integer[] colors = new Integer[]{Color.RED, Color.YELLOW, Color.BLUE,
                                Color.GREEN};

                        rootView.setBackgroundColor(colors[mColorIndex]);
                        // Pre-increments, then wraps with the modulo, so the colours cycle red,
                        // yellow, blue, green; index 3 becomes 4 % 4 = 0.
                        mColorIndex = (++mColorIndex) % 4;
                    }

                    handler.postDelayed(this, 1000);
                }
            }, 1000);
            // The registered callback's only effect is to start the colour changes when action 1
            // finishes.
            setCwLiveCallback(new LiveActionCallback() {
                @Override
                public void onActionFinished(int actionID) {
                    if (1 == actionID) {
                        mEnableColorFlash = true;
                    }
                }
            });
        }
    }
}
