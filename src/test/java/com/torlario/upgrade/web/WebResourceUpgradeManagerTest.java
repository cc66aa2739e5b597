/*
 * Tests WebResourceUpgradeManager against a local TestBackend serving offline.json and a zip whose
 * index.html reads v2. queryUpgradeInfo, or queryGatewayUpgradeInfo, fetches offline.json. With
 * upgradeFlag 1 it downloads at once, and with flag 2 it waits for the SoftUpgradeDialog's
 * positive button. A good download is unpacked into _www, recorded as version 2 and followed by a
 * restart that clears the task. A wrong md5 shows an error carrying its code instead, keeps
 * version 1 and deletes the cached zip. readLocalVersion also reconciles the stored version with
 * the bundled one.
 */
package com.torlario.upgrade.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.mini.obnozo_upgrade.R;
import com.torlario.upgrade.view.SoftUpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.TestBackend;
import fox.core.Platform;
import fox.core.exception.YUExceptionCode;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.util.PreferencesUtil;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebResourceUpgradeManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        data = tmp.getRoot();
        TestBackend.zip(new File(data, "files/web.zip"), "index.html", "v2");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * A null md5 leaves the key out of offline.json, so no digest is given to check against;
     * config entries are passed on to TestBackend as overrides.
     */
    private void start(String flag, String md5, String... config) throws Exception {
        TestBackend.write(data, "offline.json", "{'offId': 2, 'upgradeFlag': '" + flag + "', 'offDesc': '新功能说明', 'file': 'web.zip'"
                + (md5 == null ? "" : ", 'md5': '" + md5 + "'") + "}");
        TestBackend.start(data, config);
        // The activity is built after the backend starts and is registered with Platform, which
        // the manager uses to show dialogs and restart.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Platform.getInstance().setBaseActivity(activity);
    }

    private void assertRestartedWithVersion2() throws Exception {
        assertTrue(TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("2", WebResourceUpgradeManager.readLocalVersion());
        File page = new File(FileOperate.convert2AbsFullPath("_www/index.html"));
        assertEquals("v2", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
    }

    private Dialog awaitDialog(Class<?> type) throws Exception {
        // The query runs asynchronously, so this waits until the latest dialog both has the
        // expected type and is showing.
        assertTrue(TestBackend.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void forceUpgradeDownloadsChecksUnzipsAndRestarts() throws Exception {
        start("1", null);
        WebResourceUpgradeManager.queryUpgradeInfo();
        assertRestartedWithVersion2();
        boolean shown = false;
        // The offDesc text must have appeared in some dialog's tv_content, even if a later dialog
        // is now on top.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.tv_content);
            shown |= content != null && "新功能说明".equals(content.getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void badMd5IsReported() throws Exception {
        // A digest that does not match the served zip.
        start("1", "0123456789abcdef0123456789abcdef");
        WebResourceUpgradeManager.queryUpgradeInfo();
        String code = YUExceptionCode.YU_PACKAGE_UPGRADE_H5_MD5.getErrorCode();
        assertTrue(TestBackend.await(() -> {
            TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.yu_alert_message);
            return message != null && message.getText().toString().contains(code);
        }));
        // After the failure the local version stays 1 and the downloaded zip is removed from the
        // cache root.
        assertEquals("1", WebResourceUpgradeManager.readLocalVersion());
        assertFalse(new File(FileAccessor.getInstance().getLocalCacheRoot(), "web_resource_new_version.zip").exists());
    }

    @Test
    public void softUpgradeAsksThenAppliesAndRestarts() throws Exception {
        start("2", null);
        WebResourceUpgradeManager.queryUpgradeInfo();
        Dialog dialog = awaitDialog(SoftUpgradeDialog.class);
        assertEquals("新功能说明", ((TextView) dialog.findViewById(R.id.upgrade_content)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        assertRestartedWithVersion2();
    }

    @Test
    public void softUpgradeDialogShowsTheBuildersView() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView custom = new TextView(activity);
        Dialog dialog = new SoftUpgradeDialog.Builder(activity).setUpgradeContent("说明").setView(custom).show();
        // The builder's custom view must be placed inside the R.id.dialog container.
        assertSame(dialog.findViewById(R.id.dialog), custom.getParent());
    }

    @Test
    public void gatewayQueryUsesTheGatewayAddress() throws Exception {
        // address_backend is emptied, so only the gateway address can reach the backend.
        start("1", null, "address_gateway_new=${backend}", "address_backend=");
        WebResourceUpgradeManager.queryGatewayUpgradeInfo();
        assertRestartedWithVersion2();
    }

    @Test
    public void newerBundledVersionReplacesTheStoredOneAfterAnOverwriteInstall() throws Exception {
        // The bundle ships version 5 while the stored value is 3; readLocalVersion must report 5
        // and also write 5 back to preferences.
        start("3", null, "version_webInitVersion=5");
        PreferencesUtil.getInstance().saveParam("version_web_resource", "3");
        assertEquals("5", WebResourceUpgradeManager.readLocalVersion());
        assertEquals("5", PreferencesUtil.getInstance().getParam("version_web_resource", ""));
    }
}
