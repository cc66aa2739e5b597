/*
 * Writes a byte array to a path, overwriting any existing file and creating missing parent
 * directories. It returns false for null arguments, a failed mkdirs or an IOException, which is
 * logged.
 */
package cn.lansatec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 写文件，父目录不存在时创建；成功返回 true
     */
    public static boolean writeByteArrayToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // getParentFile is null for a bare relative name such as "a.jpg"; then no directory is
        // created and the file goes into the working directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // Closing in finally releases the handle even when write throws; an IOException
                // from close is also caught and turns into false.
                out.close();
            }
            return true;
        } catch (IOException e) {
            LoggerUtil.e("FileUtil", "写文件失败：" + path);
            return false;
        }
    }
}
