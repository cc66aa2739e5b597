/*
 * Helpers that find the first installed package from a list of candidates and open a package's
 * market details page in a chosen app.
 */
package com.torlario.upgrade.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import fox.core.util.LogHelper;

import java.util.List;

/**
 * 应用市场相关：查找已安装的应用市场，跳转到本应用的详情页
 */
public class AppVersionInfoUtils {

    /**
     * 返回列表中第一个已安装的应用包名，列表为空或都未安装时返回null
     */
    public static String findInstalledPackage(Context context, List<String> packageNames) {
        if (packageNames == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so a normal return means installed; the first hit in list order wins.
                packageManager.getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装，继续查找
            }
        }
        return null;
    }

    /**
     * 在指定的应用市场中打开appPackage的详情页
     */
    public static void launchAppDetail(Context context, String appPackage, String marketPackage) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this. If marketPackage has no
        // activity for the intent, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogHelper.info(AppVersionInfoUtils.class, "跳转应用市场 " + marketPackage);
        context.startActivity(intent);
    }
}
