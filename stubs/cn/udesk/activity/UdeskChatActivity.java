// Stand-in for the Udesk SDK's chat screen (cn.udesk.activity): a plain screen naming the customer-service domain.
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

public class UdeskChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("在线客服\n" + UdeskSDKManager.getInstance().getDomain(this));
        setContentView(text);
    }
}
