/*
 * Loads images through Glide into a fixed-size target and reports through IBitmap, center-crops
 * bitmaps to a target size, and writes them as JPEG files.
 */
package fox.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import fox.core.IBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：Glide加载、居中裁剪、保存到文件
 */
public class BitmapUtil {

    /**
     * 用Glide按指定宽高加载图片(网络地址或本地路径)，须在主线程调用
     */
    public static void loadBitmapByGlide(Context context, String url, int width, int height, final IBitmap callback) {
        // The application context is used, so the request is not tied to the lifecycle of the
        // passed component; CustomTarget asks Glide for width by height.
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.bitMapCallBack(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.bitMapFaildCallBack("图片加载失败: " + url);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * 按目标宽高比居中裁剪并缩放到 width x height
     */
    public static Bitmap centerCrop(Bitmap source, int width, int height) {
        // The larger ratio makes the crop cover the target, e.g. a 400x300 source for 100x100:
        // scale 0.333, crop 300x300 starting at (50, 0), then scaled to 100x100.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        // true turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * 以JPEG保存图片
     */
    public static void saveBitmap(Bitmap bitmap, File file, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // quality is 0 to 100; the finally block closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
