/*
 * Base activity that sets a Simplified Chinese locale on its context, can place each layout under
 * a custom action bar 45dp high, and runs a camera permission flow. requestPermissions either
 * reports success through passPermissions or asks the system. onRequestPermissionsResult splits
 * denials into ones that can be asked again and ones that need the app settings screen. It shows
 * one reused, non-cancelable dialog that leads to forbidPermissions, a new request or settings.
 * Coming back from settings lands in onActivityResult, which starts the check again.
 */
package cn.lansatec.libproject.base;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lansatec.CwPermissionDialog;
import cn.lansatec.DialogAnimType;
import cn.lansatec.DialogClickListener;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tech.belnevex.core.R;

public class CwBaseActivity extends FragmentActivity {

    /**
     * Used for both the permission request and the settings launch, so onRequestPermissionsResult
     * and onActivityResult can each recognise their own results; both ignore any other code.
     */
    private static final int REQUEST_CODE = 136;

    /**
     * checkPermissions and the system request both go through this list, and passPermissions runs
     * only when every entry is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    private LinearLayout mContainer;
    private View mActionBar;
    private TextView mActionBarTitle;
    private ImageView mActionBarLeftButton;
    private ImageView mActionBarRightButton;
    /**
     * Created on the first denial that needs the dialog and reused after that; only its click
     * listener is replaced for each result.
     */
    private CwPermissionDialog permissionDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is swapped before super.attachBaseContext, so the activity's resources
        // resolve from the Chinese configuration from the start.
        newBase = updateLanguage(newBase, Locale.SIMPLIFIED_CHINESE);
        super.attachBaseContext(newBase);
    }

    /**
     * On API 17 and above a new configuration context is returned and the passed one is left as it
     * is; below that the passed context's Resources are updated in place and the same context is
     * returned. Locale.setDefault also changes the default locale for the whole process.
     */
    private Context updateLanguage(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return context;
    }

    public final boolean checkPermissions() {
        for (String permission : PERMISSIONS) {
            // Stops at the first denied permission, so the result is true only when none is
            // denied.
            if (ActivityCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    protected final <T extends CwBaseFragment> T createFragment(@NonNull final String fragmentClassName) {
        try {
            // Instantiates through the public no-arg constructor. A missing class, an inaccessible
            // constructor or a class that can't be instantiated returns null, so callers must
            // check for null. Because T erases to CwBaseFragment, a class of any other type throws
            // ClassCastException here, and that exception is not caught.
            return (T) Class.forName(fragmentClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            return null;
        }
    }

    /**
     * 权限申请被拒绝
     */
    protected void forbidPermissions() {

    }

    protected ImageView getActionBarLeftView() {
        return mActionBarLeftButton;
    }

    protected final View getActionBarView() {
        return mActionBar;
    }

    protected final TextView getActionBarTitleView() {
        return mActionBarTitle;
    }

    protected ImageView getActionBarRightImageView() {
        return mActionBarRightButton;
    }

    protected final Context getContext() {
        return this;
    }

    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Acts on the platform ActionBar, not the custom bar built in onCreate, then adds the
     * full-screen and keep-screen-on window flags.
     */
    protected final void hideUiMenu() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached when the user returns from the app settings screen opened by the permission
        // dialog. The permissions are checked again, so passPermissions runs if they were granted
        // there; otherwise the system prompt is shown again.
        if (requestCode == REQUEST_CODE) {
            requestPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which needs mContainer whenever hasActionBar returns
        // true; a subclass must return the same value at both points.
        if (hasActionBar()) {
            mContainer = new LinearLayout(this);
            mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContainer.setOrientation(LinearLayout.VERTICAL);
            mActionBar = getLayoutInflater().inflate(R.layout.cw_actionbar_layout, null);
            mActionBarTitle = mActionBar.findViewById(R.id.cw_action_bar_title);
            mActionBarLeftButton = mActionBar.findViewById(R.id.cw_action_bar_left_image);
            mActionBarRightButton = mActionBar.findViewById(R.id.cw_action_bar_right_image);
            mActionBarTitle.setOnClickListener(listener);
            mActionBarLeftButton.setOnClickListener(listener);
            mActionBarRightButton.setOnClickListener(listener);
            // The bar gets a fixed height converted from 45dp, and the content added later fills
            // the rest of the vertical container.
            mContainer.addView(mActionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.dip2px(45.0f)));
        }
    }

    /**
     * By default the left bar image closes the activity; subclasses override this to change it.
     */
    protected void onLeftClick(View view) {
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }

        // The capacity is only a sizing hint; each denied permission goes into exactly one of the
        // two lists.
        List<String> againRequestPermissions = new ArrayList<>(permissions.length + 1);
        List<String> gotoSettingPermissions = new ArrayList<>(permissions.length + 1);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A true rationale flag means the permission can still be requested. False after a
                // denial is treated as a permanent refusal, so that permission goes to the
                // settings list.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    againRequestPermissions.add(permissions[i]);
                } else {
                    gotoSettingPermissions.add(permissions[i]);
                }
            }
        }
        // An empty grantResults array means the request was interrupted, so it counts as refused.
        if (grantResults.length == 0) {
            forbidPermissions();
        } else if (againRequestPermissions.isEmpty() && gotoSettingPermissions.isEmpty()) {
            // Success needs a non-empty result in which no entry was a denial.
            passPermissions();
        } else {
            if (permissionDialog == null) {

                permissionDialog = new CwPermissionDialog(getContext(),
                        R.layout.dialog_cw_premission);
            }
            // Non-cancelable, so the dialog ends only through one of its two buttons, and each of
            // them dismisses it.
            permissionDialog.setCancelable(false);
            // If any permission can still be asked for, the retry path is used even when others
            // need the settings screen.
            if (!againRequestPermissions.isEmpty()) {
                permissionDialog.setClickListener(new DialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog, int which) {
                        if (which == R.id.cw_cancel) {
                            forbidPermissions();
                        } else if (which == R.id.cw_pass) {
                            // Goes through requestPermissions, so already granted permissions are
                            // checked again before the system prompt is shown.
                            requestPermissions();
                        }
                        permissionDialog.dismiss();
                    }
                });
            } else {
                permissionDialog.setClickListener(new DialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog, int which) {
                        if (which == R.id.cw_cancel) {
                            forbidPermissions();
                        } else if (which == R.id.cw_pass) {
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Started for a result with REQUEST_CODE, so onActivityResult runs the
                            // check again on return.
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                        permissionDialog.dismiss();
                    }
                });
            }

            permissionDialog.showWithAnim(DialogAnimType.ANIM_SCALE);
        }
    }

    /**
     * Empty default for the right bar image.
     */
    protected void onRightClick(View view) {

    }

    /**
     * 权限申请通过
     */
    protected void passPermissions() {

    }

    public final void requestPermissions() {
        // Skips the system prompt when everything is already granted.
        if (checkPermissions()) {
            passPermissions();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this layout-resource overload wraps the content: the inflated layout is added below
        // the bar and fills the container.
        if (hasActionBar()) {
            View contentView = getLayoutInflater().inflate(layoutResID, null);
            mContainer.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(mContainer);
        } else {
            super.setContentView(layoutResID);
        }
    }

    /**
     * Clicks on the title also reach this listener but match neither id, so they do nothing.
     */
    private final View.OnClickListener listener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            int id = view.getId();
            if (id == R.id.cw_action_bar_left_image) {
                onLeftClick(view);
            } else if (id == R.id.cw_action_bar_right_image) {
                onRightClick(view);
            }
        }
    };
}
