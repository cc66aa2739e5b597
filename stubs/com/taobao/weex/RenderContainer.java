// Stand-in for Weex's RenderContainer (com.taobao.weex, not served): a plain FrameLayout.
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
