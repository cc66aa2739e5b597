/*
 * Ready page that hosts CwLiveStartFragment. After creation it writes the configured bottom tips
 * into face_bottom_tips, keeping the layout's own text when there is no config or no tips string.
 */
package cn.lansatec.libproject;

import android.os.Bundle;
import android.widget.TextView;

import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.ui.CwLiveStartFragment;

import tech.belnevex.core.R;

/**
 * 准备页，底部显示配置的提示语
 */
public class LiveStartActivity extends LiveHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host(new CwLiveStartFragment());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 片段的界面在 onStart 后才建好
        CwLiveConfig config = Builder.getCwLiveConfig();
        TextView tips = findViewById(R.id.face_bottom_tips);
        // A null config is tolerated here, unlike in LiveActivity.
        if (config != null && config.getBottomTipsString() != null) {
            tips.setText(config.getBottomTipsString());
        }
    }
}
