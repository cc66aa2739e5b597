/*
 * Same dialog as YuFragmentDialog with different texts; the constructor replaces the texts array
 * before onCreateView reads it.
 */
package com.device.nativeui.dialog;

import fox.app.R;

/**
 * 不同意隐私政策后的再次确认弹窗：确认重新查看协议，取消退出应用。
 */
public class YuFragmentAgaingDialog extends YuFragmentDialog {

    public YuFragmentAgaingDialog() {
        texts = new int[]{R.string.privacy_again_title, R.string.privacy_again_content,
                R.string.privacy_again_confirm, R.string.privacy_again_cancel};
    }
}
