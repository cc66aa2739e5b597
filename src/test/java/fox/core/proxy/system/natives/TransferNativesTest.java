/*
 * Exercises the download, upload, OSS and Zip natives end to end through the page bridge, against
 * a local HTTP server that serves a temporary data folder. Before each test, the folder gets
 * files/report.txt, the server starts over it, and a three-byte photo.jpg is written where
 * FileAccessor resolves app paths. The server is stopped after each test. Asynchronous natives are
 * driven with send plus finalReply, which skips progress replies. One-shot refusals use call,
 * which returns the first reply for its callback id.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;

import fox.core.resource.FileAccessor;
import fox.core.view.PageHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: Downloader, Uploader, aliyun/ossaliyun against the backend stand-in, and Zip. */
@RunWith(RobolectricTestRunner.class)
public class TransferNativesTest extends PageHarness {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private String server;

    @Before
    public void startBackend() throws Exception {
        // TemporaryFolder gives each test a new data directory, so uploads and OSS objects stored
        // by one test never show up in the next.
        data = folder.newFolder("data");
        new File(data, "files").mkdirs();
        Files.write(new File(data, "files/report.txt").toPath(), "月报".getBytes(StandardCharsets.UTF_8));
        // start returns the server's base URL, and every request URL below is built on it.
        server = BackendServer.start(data);
        // photo.jpg is written through FileAccessor, so natives given the relative filePath
        // "photo.jpg" find it under the app root; its length of 3 bytes is what the upload
        // assertions compare against.
        Files.write(FileAccessor.getInstance().getFile("photo.jpg").toPath(), new byte[]{1, 2, 3});
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** the final reply (progress replies "1" are passed over) */
    private JSONObject finalReply(String id) throws Exception {
        JSONObject reply = await(id);
        // Each await polls for up to about 5 s. While the reply's status is "1" the loop waits 100
        // ms and awaits again, at most 50 times, and then returns the first other reply. A null
        // reply ends the loop and is returned as is, so the caller's getString then throws a
        // NullPointerException.
        for (int i = 0; i < 50 && reply != null && "1".equals(reply.getString("status")); i++) {
            Thread.sleep(100);
            reply = await(id);
        }
        return reply;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloaderReportsProgressAndThePath() throws Exception {
        String id = send(page, "Downloader", "download", "{\"url\":\"" + server + "/files/report.txt\",\"fileName\":\"report.txt\"}");
        JSONObject reply = finalReply(id);
        assertEquals("0", reply.getString("status"));
        assertEquals("月报", text(new File(reply.getJSONObject("payload").getString("path"))));
        // A server path that does not exist ends with status "2", once any progress replies have
        // been skipped.
        assertEquals("2", finalReply(send(page, "Downloader", "download", "{\"url\":\"" + server + "/files/none\",\"fileName\":\"x\"}")).getString("status"));
        // Without fileName the refusal is the first reply, so call is used instead of finalReply.
        assertEquals("2", call("Downloader", "download", "{\"url\":\"" + server + "/files/report.txt\"}").getString("status"));
    }

    @Test
    public void uploaderPostsTheFileAndRepliesTheServerBody() throws Exception {
        JSONObject reply = finalReply(send(page, "Uploader", "upload", "{\"url\":\"" + server + "/upload\",\"filePath\":\"photo.jpg\","
                + "\"name\":\"image\",\"params\":{\"shopNo\":\"7\"}}"));
        assertEquals("0", reply.getString("status"));
        JSONObject body = reply.getJSONObject("payload").getJSONObject("data");
        assertEquals("photo.jpg", body.getString("name"));
        assertEquals("7", body.getString("shopNo"));
        // A stored file of length 3 shows that the server received the whole byte array, not only
        // the form fields echoed back in data.
        assertEquals(3, new File(data, "uploads/photo.jpg").length());
        assertEquals("2", call("Uploader", "upload", "{\"url\":\"" + server + "/upload\"}").getString("status"));
    }

    @Test
    public void ossUploadsAndDownloadsWithTheAliyunSettings() throws Exception {
        String upload = "{\"filePath\":\"photo.jpg\",\"objectKey\":\"shop/7.jpg\"}";
        // The order matters here. Upload before any aliyun init gets YXXT00008, and init without
        // bucket and keys gets YXXT00010. Only the full init lets the later upload and download
        // return "0".
        assertEquals("YXXT00008", finalReply(send(page, "ossaliyun", "upload", upload)).getString("status"));
        assertEquals("YXXT00010", call("aliyun", "init", "{\"endpoint\":\"" + server + "/oss\"}").getString("status"));
        assertEquals("0", call("aliyun", "init", "{\"endpoint\":\"" + server + "/oss\",\"bucket\":\"b1\","
                + "\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\"}").getString("status"));
        assertEquals("0", finalReply(send(page, "ossaliyun", "upload", upload)).getString("status"));
        // The object is stored at oss/<bucket>/<objectKey> under the data folder, which ties the
        // bucket given to init to the stored path.
        assertEquals(3, new File(data, "oss/b1/shop/7.jpg").length());
        JSONObject reply = finalReply(send(page, "ossaliyun", "download", "{\"objectKey\":\"shop/7.jpg\",\"filePath\":\"copy.jpg\"}"));
        assertEquals("0", reply.getString("status"));
        assertEquals(3, FileAccessor.getInstance().getFile("copy.jpg").length());
        // A local file that does not exist is refused with YXXT00009 as the first reply, so call
        // is enough here.
        assertEquals("YXXT00009", call("ossaliyun", "upload", "{\"filePath\":\"none.jpg\",\"objectKey\":\"k\"}").getString("status"));
    }

    @Test
    public void zipAndUnzipUnderTheAppRoot() throws Exception {
        // The file is written through the File native, so docs lies under the same app root that
        // Zip resolves src and dest against.
        call("File", "writeFile", "{\"path\":\"docs/a.txt\",\"content\":\"甲\"}");
        assertEquals("0", call("Zip", "zip", "{\"src\":\"docs\",\"dest\":\"out/docs.zip\"}").getString("status"));
        assertEquals("0", call("Zip", "unzip", "{\"src\":\"out/docs.zip\",\"dest\":\"restored\"}").getString("status"));
        // The unzipped file keeps the docs folder inside restored, so the archive stores its
        // entries under the source folder's name.
        assertEquals("甲", text(FileAccessor.getInstance().getFile("restored/docs/a.txt")));
        assertEquals("2", call("Zip", "unzip", "{\"src\":\"out/none.zip\",\"dest\":\"restored\"}").getString("status"));
        // A zip call without dest is refused with status "2".
        assertEquals("2", call("Zip", "zip", "{\"src\":\"docs\"}").getString("status"));
    }
}
