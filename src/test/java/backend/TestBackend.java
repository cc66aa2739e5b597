package backend;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;
import fox.core.resource.utils.BaseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test set-up: the app's Platform, the backend stand-in on a free port, and the config lines that point the app at it. */
public final class TestBackend {

    public static String start(File data, String... configLines) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Platform.getInstance().setApplication(app);
        BaseInfo.sBasePath = null;
        String address = BackendServer.start(data);
        StringBuilder config = new StringBuilder("address_backend=" + address + "\n");
        for (String line : configLines) {
            config.append(line.replace("${backend}", address)).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(FileAccessor.getInstance().getFile("config.properties"))) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        ConfigPreference.getInstance().refresh();
        return address;
    }

    /** Runs the main looper until the condition holds (false after 10 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 10000);
    }

    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }
}
