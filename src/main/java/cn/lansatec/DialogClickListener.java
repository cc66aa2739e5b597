/*
 * Callback for a dialog click, typed to the concrete Dialog subclass it passes back.
 */
package cn.lansatec;

import android.app.Dialog;

public interface DialogClickListener<D extends Dialog> {
    public void onDialogClick(D dialog, int which);
}
