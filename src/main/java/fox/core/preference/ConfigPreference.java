package fox.core.preference;

import android.text.TextUtils;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 应用配置：读取 assets/config.properties（key=value，UTF-8）
 */
public class ConfigPreference {

    private static final String CONFIG_FILE = "config.properties";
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
        try (InputStream in = Platform.getInstance().getApplicationContext().getAssets().open(CONFIG_FILE)) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogHelper.err(ConfigPreference.class, "读取配置文件失败：" + e.getMessage());
        }
        properties = props;
    }

    /**
     * 未配置或为空时返回默认值
     */
    public String getString(String key, String defValue) {
        if (properties == null) {
            refresh();
        }
        String value = properties.getProperty(key);
        return TextUtils.isEmpty(value) ? defValue : value.trim();
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }
}
