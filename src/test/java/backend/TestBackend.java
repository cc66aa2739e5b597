package backend;

import org.robolectric.shadows.ShadowLooper;

import fox.core.preference.ConfigPreference;
import fox.core.resource.FileAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test set-up: the backend stand-in on a free port, and the config lines that point the app at it. */
public final class TestBackend {

    public static String start(File data, String... configLines) throws IOException {
        try { // FileProvider keeps the roots of the first test's application
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** Writes a data file of the stand-in (JSON with ' for "). */
    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Writes a zip with one entry. */
    public static void zip(File file, String entry, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new java.util.zip.ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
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
