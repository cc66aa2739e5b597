/*
 * Loads application settings as UTF-8 key=value properties. The bundled assets file is read first,
 * then a file of the same name in the app's file area, whose entries override the bundled ones. A
 * lazily created singleton holds the merged Properties. init and refresh rebuild them, and the
 * getters fall back to the given default.
 */
package fox.core.preference;

import android.text.TextUtils;

import fox.core.Platform;
import fox.core.resource.FileAccessor;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 应用配置：读取 assets/config.properties（key=value，UTF-8）
 */
public class ConfigPreference {

    private static final String CONFIG_FILE = "config.properties";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ConfigPreference instance;
    private volatile Properties properties;

    public static ConfigPreference getInstance() {
        if (instance == null) {
            synchronized (ConfigPreference.class) {
                if (instance == null) {
                    instance = new ConfigPreference();
                }
            }
        }
        return instance;
    }

    public void init() {
        refresh();
    }

    /**
     * 重新读取配置文件
     */
    public void refresh() {
        Properties props = new Properties();
        // A missing or unreadable asset is only logged, which leaves props empty so later lookups
        // return their defaults.
        try (InputStream in = Platform.getInstance().getApplicationContext().getAssets().open(CONFIG_FILE)) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogHelper.err(ConfigPreference.class, "读取配置文件失败：" + e.getMessage());
        }
        // 应用目录下的同名配置文件（运行中写入）覆盖assets中的配置项
        File local = FileAccessor.getInstance().getFile(CONFIG_FILE);
        if (local.exists()) {
            try (InputStream in = new FileInputStream(local)) {
                // Loading into the same Properties replaces keys found in both files and keeps all
                // others. For example, assets a=1,b=2 plus local b=3 give a=1,b=3.
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogHelper.err(ConfigPreference.class, "读取配置文件失败：" + e.getMessage());
            }
        }
        // Assigned only after both loads, so readers see either the old complete set or the new
        // one, never a half-loaded one.
        properties = props;
    }

    /**
     * 未配置或为空时返回默认值
     */
    public String getString(String key, String defValue) {
        if (properties == null) {
            // Loads lazily if init was never called.
            refresh();
        }
        String value = properties.getProperty(key);
        // Values are trimmed. A missing or empty value returns defValue, but a value of only
        // spaces passes the emptiness check and returns "".
        return TextUtils.isEmpty(value) ? defValue : value.trim();
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // Any value other than "true" (case-insensitive) reads as false. For example, "yes" gives
        // false, not defValue.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }
}
