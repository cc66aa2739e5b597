/*
 * Maps phone brands to activity components inside their system apps, one table for the start-up
 * entries and one for the power-saving entries that the inline notes describe. Both HashMaps are
 * filled once in static initialisers when the class loads. The two getters look up Build.BRAND
 * after lower-casing it with Locale.ROOT.
 */
package fox.core.proxy.utils;

import android.content.ComponentName;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ScreenOffUtils {
    /**
     * Read once when the class loads; lower-casing happens at each lookup, not here.
     */
    static String brand = android.os.Build.BRAND;
    /**
     * Lookups use the lower-cased brand, so a key is matched only when it is written entirely in
     * lower case.
     */
    static final Map<String, ComponentName> componentNameMap=new HashMap<>();
    static {
        componentNameMap.put("huawei", new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));//手机管家
        componentNameMap.put("xiaomi", new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));//自启动管理
        componentNameMap.put("redmi", new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        componentNameMap.put("samsung", new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.ram.AutoRunActivity"));//智能管理器
        componentNameMap.put("meizu", new ComponentName("com.meizu.safe",
                "com.meizu.safe.permission.AutoStartActivity"));//手机管家
        // unflattenFromString parses "package/class", and a class name that starts with "." is
        // resolved against the package name.
        componentNameMap.put("oppo",ComponentName.unflattenFromString(
                "com.oppo.safe/.permission.startup.StartupAppListActivity"));
        componentNameMap.put("vivo",ComponentName.unflattenFromString(
                "com.iqoo.secure/.safeguard.PurviewTabActivity"));//手机管家
        componentNameMap.put("OnePlus",ComponentName.unflattenFromString(
                "com.oplus.battery/com.oplus.startupapp.view.StartupAppListActivity"));

        // honor maps to the same component as huawei.
        componentNameMap.put("honor", new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
        componentNameMap.put("nubia", new ComponentName("cn.nubia.security2",
                "cn.nubia.security.appmanage.selfstart.ui.SelfStartActivity"));//手机管家
        componentNameMap.put("oneplus", new ComponentName("com.oneplus.security",
                "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));//安全中心
        componentNameMap.put("letv", new ComponentName("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"));//乐视黑白名单


    }
    static final Map<String,ComponentName> savingPowerCompMap=new HashMap<>();
    static{
        savingPowerCompMap.put("vivo",ComponentName.unflattenFromString(
                "com.vivo.abe/com.vivo.applicationbehaviordetection.activity.AddWhiteListActivity"));//后台高耗电
        savingPowerCompMap.put("xiaomi",ComponentName.unflattenFromString(
                "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));//应用智能省电
        savingPowerCompMap.put("oppo",new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"));//耗电保护

    }
    /**
     * HashMap.get returns null for a brand with no entry, so a caller that starts this component
     * needs to handle null.
     */
    public static ComponentName getCompo(){
        return componentNameMap.get(brand.toLowerCase(Locale.ROOT));
    }
    /**
     * Only vivo, xiaomi and oppo have a power-saving entry; any other brand gets null.
     */
    public static ComponentName getSavingPowerCompo(){
        return savingPowerCompMap.get(brand.toLowerCase(Locale.ROOT));
    }
}
