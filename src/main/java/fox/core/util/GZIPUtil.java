/*
 * Extracts a zip archive entry by entry into a folder, decoding entry names with the given
 * charset.
 */
package fox.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip解压
 */
public class GZIPUtil {

    /**
     * 把zip解压到目标目录（覆盖同名文件），charset为条目名的编码
     */
    public static void unzipFile(File zipFile, File destDir, String charset) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile), Charset.forName(charset))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved against destDir, e.g. "www/index.html" becomes
                // destDir/www/index.html.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive may lack folder entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // read returns -1 at the end of the current entry; FileOutputStream truncates
                    // an existing file, so same-named files are replaced.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
