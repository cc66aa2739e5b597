/*
 * Shows the outcome of a liveness run, choosing the layout from the "result_code" fragment
 * argument. A success code gets the stored best-face image, a bouncing scale-in animation and the
 * success sound, with a button that closes the activity. Any other code gets a restart button and
 * a sound chosen by the code. The sound starts only when the global config enables it, and
 * onDestroyView stops and releases the player and ends the animation.
 */
package cn.lansatec.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.view.RoundImageView;

import tech.belnevex.core.R;

public class CwLiveResultFragment
        extends CwBaseFragment {
    /**
     * Assigned in both branches of initView and released in onDestroyView.
     */
    private MediaPlayer mediaPlayer;
    private AnimatorSet animatorSet;

    private void initView(boolean isSuccess, View rootView) {
        if (isSuccess) {
            // The pass button only closes the host activity, and it ignores the click once the
            // fragment is detached.
            rootView.findViewById(R.id.cw_live_result_pass).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    activity.finish();
                }
            });
            RoundImageView imageView = rootView.findViewById(R.id.cw_live_success_imageview);
            ViewGroup.LayoutParams maskParams = rootView.findViewById(R.id.cw_live_success_mask).getLayoutParams();
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The face image is made 50 px smaller than the mask in each dimension, so the mask's
            // edge remains visible around it.
            params.width = maskParams.width - 50;
            params.height = maskParams.height - 50;
            imageView.setLayoutParams(params);
            // bestFace is preferred and clipedBestFace is the fallback; if both are null or
            // decoding fails, a plain white drawable is shown instead.
            byte[] data = Builder.bestFace != null ? Builder.bestFace : Builder.clipedBestFace;
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                imageView.setImageDrawable(getResources().getDrawable(R.color.cw_white));
            } else {
                imageView.setImageBitmap(bitmap);
            }
            View animView = rootView.findViewById(R.id.cw_live_success_view);
            // Scales the success view on both axes from 0 to 1 together over 1500 ms, with a
            // bounce at the end.
            animatorSet = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(animView, "scaleX",
                    new float[]{0.0F, 1.0F}).setDuration(1500);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(animView, "scaleY",
                    new float[]{0.0F, 1.0F}).setDuration(1500);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.play(animatorX).with(animatorY);
            animatorSet.start();
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_success);
        } else {
            // Restart opens LiveStartActivity and finishes this activity, so back does not return
            // to the failure page.
            rootView.findViewById(R.id.cw_live_restart).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    Builder.startActivity(activity, LiveStartActivity.class);
                    activity.finish();
                }
            });
            int code = getArguments().getInt("result_code");
            // FAIL, NETWORK_ERR and TIME_OUT each get their own sound, and every other failure
            // code uses the generic failed sound.
            switch (code) {
                case CwLiveCode.FAIL:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_verfy_fail);
                    break;
                case CwLiveCode.NETWORK_ERR:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_net_fail);
                    break;
                case CwLiveCode.TIME_OUT:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_failed_timeout);
                    break;
                default:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_failed);
                    break;
            }
        }
        // The player is created whatever the setting, so onDestroyView always has one to stop and
        // release; it only starts playing when sound is enabled.
        if (Builder.getCwLiveConfig().isPlaySound()) {
            mediaPlayer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing "result_code" key reads as 0 from the bundle, and the layout is picked by
        // comparing that value with SUCCESS.
        int code = getArguments().getInt("result_code");
        boolean isSuccess = code == CwLiveCode.SUCCESS;
        View rootView = inflater.inflate(isSuccess ? R.layout.fragment_cw_live_result_success :
                R.layout.fragment_cw_live_result_fail, container, false);
        initView(isSuccess, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // end() jumps a running animation to its final scale instead of leaving it part-way.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }
}
