package cn.lansatec;

import android.content.DialogInterface;

/**
 * 对话框按键监听
 */
public interface DialogKeyListener extends DialogInterface.OnKeyListener {
}
