/*
 * Shows a full-screen, black-backed, swipeable set of images. The addresses come from a
 * string-array extra, and the starting index comes from a second extra. Each page is an ImageView
 * created on demand and loaded through Glide. Tapping any image closes the screen.
 */
package fox.core.proxy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 全屏图片预览：左右滑动切换，点击关闭
 */
public class ImagePreviewActivity extends Activity {

    /**
     * Media.previewImage fills both of these extra keys when it starts this screen.
     */
    public static final String EXTRA_URLS = "urls";
    public static final String EXTRA_CURRENT = "current";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the adapter's inner methods can read it.
        final String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing urls extra gives an empty pager instead of a crash.
                return urls == null ? 0 : urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // A page's key object is its ImageView, which instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Glide.with(this activity) ties the load to the activity's lifecycle, so loads
                // stop when the activity does.
                Glide.with(ImagePreviewActivity.this).load(urls[position]).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the pager discards so they do not pile up in the container.
                container.removeView((View) object);
            }
        });
        // Runs after the adapter is set so the index can take effect. ViewPager clamps an
        // out-of-range index into the valid range.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT, 0));
        setContentView(pager);
    }
}
