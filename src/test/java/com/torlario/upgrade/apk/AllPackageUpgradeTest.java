/*
 * Drives AllPackageUpgrade end to end against a local TestBackend that serves offline.json,
 * app.json and the files they name. In these tests an app.json version of 1.0.0 opens no dialog,
 * while 1.0.1 opens AllUpgradeDialog. Cancelling that dialog either finishes the activity when
 * forcedupdates is 1, or continues to the web resource check. Confirming it downloads the APK and
 * starts an install intent, or opens a store page for updateType 0. The web check only stages
 * version 2 in preferences, and useNewVersionIfNeed applies it later. Each test needs an activity
 * registered as Platform's base activity, because dialogs and started intents are looked up on it.
 */
package com.torlario.upgrade.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.device.nativeui.dialog.AllUpgradeDialog;
import com.mini.obnozo_upgrade.R;
import com.torlario.upgrade.web.WebResourceUpgradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.TestBackend;
import fox.core.Platform;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.FileOperate;
import fox.core.util.PreferencesUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AllPackageUpgradeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        data = tmp.getRoot();
        // The web bundle on offer is version 2 with upgradeFlag 3, which the first test shows is
        // downloaded without a dialog and only recorded for the next start.
        TestBackend.write(data, "offline.json", "{'offId': 2, 'upgradeFlag': '3', 'offDesc': '', 'file': 'web.zip'}");
        TestBackend.zip(new File(data, "files/web.zip"), "index.html", "v2");
        TestBackend.write(data, "files/obnozo.apk", "APK-BYTES");
        // The config override points address_gateway_new at this backend, so
        // startGatewayUpgradeCheck reaches the same data as startUpgradeCheck.
        TestBackend.start(data, "address_gateway_new=${backend}");
        newActivity();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Also called mid-test, since a forced cancel leaves the previous activity finishing.
     */
    private void newActivity() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Platform.getInstance().setBaseActivity(activity);
    }

    /**
     * names lists store package names, and updateType 0 together with an installed listed store
     * sends the user to that store instead of downloading.
     */
    private void app(String version, int forced, String names, int updateType) throws Exception {
        TestBackend.write(data, "app.json", "{'version': '" + version + "', 'forcedupdates': " + forced
                + ", 'updatecontent': '修复问题', 'file': 'obnozo.apk', 'names': [" + names + "], 'updateType': " + updateType + "}");
    }

    /**
     * The check runs asynchronously, so this polls for the dialog fragment and fails the test if
     * it never appears.
     */
    private AllUpgradeDialog awaitDialog() throws Exception {
        assertTrue(TestBackend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("AllUpgradeDialog") != null));
        return (AllUpgradeDialog) activity.getSupportFragmentManager().findFragmentByTag("AllUpgradeDialog");
    }

    /**
     * True once version_web_resource_cache holds offline.json's offId 2, meaning the web check ran
     * after the app check.
     */
    private boolean webVersionCached() throws Exception {
        return TestBackend.await(() -> "2".equals(PreferencesUtil.getInstance().getParam("version_web_resource_cache", "")));
    }

    private Intent awaitStarted() throws Exception {
        assertTrue(TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The install goes through the FileProvider authority, and the downloaded APK under apps/ must
     * hold exactly the served bytes.
     */
    private void assertInstallIntent() throws Exception {
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.livingbusiness.share.fileProvider", install.getData().getAuthority());
        File apk = new File(FileAccessor.getInstance().getLocalExtRoot(), "apps/obnozo.apk");
        assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void upToDateAppGoesOnToTheQuietWebUpgradeAppliedAtNextStart() throws Exception {
        app("1.0.0", 1, "", 1);
        AllPackageUpgrade.getInstance().startUpgradeCheck();
        assertTrue(webVersionCached());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("AllUpgradeDialog"));

        // Simulates the next start: the staged version becomes the local one and the zip's
        // index.html is unpacked under _www.
        WebResourceUpgradeManager.useNewVersionIfNeed();
        assertEquals("2", WebResourceUpgradeManager.readLocalVersion());
        File page = new File(FileOperate.convert2AbsFullPath("_www/index.html"));
        assertEquals("v2", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
    }

    @Test
    public void cancellingAForcedUpgradeExitsAndASelectOneGoesOn() throws Exception {
        app("1.0.1", 1, "", 1);
        AllPackageUpgrade.getInstance().startUpgradeCheck();
        AllUpgradeDialog dialog = awaitDialog();
        assertEquals("修复问题", ((TextView) dialog.getView().findViewById(R.id.all_upgrade_message)).getText().toString());
        dialog.getView().findViewById(R.id.all_upgrade_cancel).performClick();
        // forcedupdates 1 makes cancel finish the activity.
        assertTrue(activity.isFinishing());

        newActivity();
        app("1.0.1", 0, "", 1);
        AllPackageUpgrade.getInstance().startUpgradeCheck();
        awaitDialog().getView().findViewById(R.id.all_upgrade_cancel).performClick();
        // Cancelling an optional upgrade still lets the web check run.
        assertTrue(webVersionCached());
    }

    @Test
    public void confirmingDownloadsWithProgressAndInstalls() throws Exception {
        app("1.0.1", 0, "", 1);
        AllPackageUpgrade.getInstance().startUpgradeCheck();
        awaitDialog().getView().findViewById(R.id.all_upgrade_confirm).performClick();
        assertInstallIntent();
        ShadowLooper.idleMainLooper(); // the progress posted before the install
        boolean full = false;
        // All shown dialogs are scanned, because the progress dialog is not necessarily the latest
        // one once the install starts.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView percent = shown.findViewById(R.id.tv_progress_text);
            full |= percent != null && "100%".equals(percent.getText().toString());
        }
        assertTrue(full);

        // updateType 0 with a listed store installed: the store's page instead of the download
        PackageInfo store = new PackageInfo();
        store.packageName = "com.store.app";
        shadowOf(activity.getPackageManager()).installPackage(store);
        // Both stores are listed but only the second is installed, and it must be the one
        // targeted.
        app("1.0.1", 0, "'com.other.store', 'com.store.app'", 0);
        AllPackageUpgrade.getInstance().startUpgradeCheck();
        awaitDialog().getView().findViewById(R.id.all_upgrade_confirm).performClick();
        Intent market = awaitStarted();
        assertEquals("com.store.app", market.getPackage());
        assertEquals("market://details?id=com.example.livingbusiness", market.getDataString());
    }

    @Test
    public void gatewayVariantQueriesTheGateway() throws Exception {
        app("1.0.0", 1, "", 1);
        AllPackageUpgrade.getInstance().startGatewayUpgradeCheck();
        assertTrue(webVersionCached());

        app("1.0.1", 1, "", 1);
        AllPackageUpgrade.getInstance().startGatewayUpgradeCheck();
        AllUpgradeDialog dialog = awaitDialog();
        // The gateway variant shows this fixed message rather than app.json's updatecontent.
        assertEquals("发现新版本请立即更新", ((TextView) dialog.getView().findViewById(R.id.all_upgrade_message)).getText().toString());
        dialog.getView().findViewById(R.id.all_upgrade_confirm).performClick();
        assertInstallIntent();
    }

    @Test
    public void downloadWithoutLengthStillInstalls() throws Exception {
        // Port 0 picks a free port, and a response length of 0 makes the server send chunked data
        // with no Content-Length, so the download cannot know the total size in advance.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write("APK-BYTES".getBytes("UTF-8"));
            }
        });
        chunked.start();
        try {
            // Opens the dialog directly with the chunked server's URL, bypassing app.json.
            AllPackageUpgrade.getInstance().showSelectUpgradeDialog("http://127.0.0.1:" + chunked.getAddress().getPort() + "/a.apk", null, 1, "");
            awaitDialog().getView().findViewById(R.id.all_upgrade_confirm).performClick();
            assertInstallIntent();
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            chunked.stop(0);
        }
    }
}
