/*
 * Callback for one image load: a bitmap on success, a message on failure.
 */
package fox.core;

import android.graphics.Bitmap;

/**
 * 图片加载结果回调
 */
public interface IBitmap {

    void bitMapCallBack(Bitmap bitmap);

    void bitMapFaildCallBack(String errorMsg);
}
