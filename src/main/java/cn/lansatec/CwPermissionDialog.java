/*
 * Two-button dialog built on BaseDialog. onInit passes a width ratio of 0.8 and registers four
 * button ids as clickable. A click on any of them is forwarded unchanged, as its view id, to the
 * listener set through setOnDialogClickListener. showDialog simply delegates to showWithAnim with
 * the given animation type.
 */
package cn.lansatec;

import android.content.Context;
import android.view.View;

import tech.belnevex.core.R;

/**
 * 两个按钮的提示框（权限提示、超时提示），点击按钮时把按钮 id 交给 DialogClickListener
 */
public class CwPermissionDialog extends BaseDialog {

    public CwPermissionDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void onInit() {
        setWidthRatio(0.8f);
        setClickIds(R.id.cw_cancel, R.id.cw_pass, R.id.cw_live_cancel, R.id.cw_live_restart);
    }

    @Override
    public void onViewClick(View view, int viewId) {
        notifyDialogClick(viewId);
    }

    public BaseDialog setOnDialogClickListener(DialogClickListener clickListener) {
        return setClickListener(clickListener);
    }

    public void showDialog(int animType) {
        showWithAnim(animType);
    }
}
