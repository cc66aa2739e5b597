/*
 * Exercises MediaNative actions by playing the system screens they open. open() runs an action,
 * checks that it started a ProxyResultActivity relay from the application, and creates that relay.
 * The test then takes the relay's startActivityForResult request, writes the output a camera,
 * gallery or crop screen would produce, and hands the result back with receiveResult. Answers are
 * read from page's last reply, whose data is parsed as JSON, and input files are written into the
 * app cache directory.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Base64;

import fox.core.proxy.ImagePreviewActivity;
import fox.core.util.ProxyResultActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The page's Media/Camera/Gallery module: MediaNative → jsapi.Media → the system camera, gallery and media store. */
public class MediaNativeTest extends NativeTestBase {

    @Before
    public void setUp() {
        // FileProvider keeps its roots per authority for the process; each test has its own data dir
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the action, then plays the system screen it opens: returns that screen's request and the relay to answer it. */
    private ProxyResultActivity open(String action, String params) {
        new MediaNative().call(action, params, page);
        Intent relay = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyResultActivity.class.getName(), relay.getComponent().getClassName());
        // Only create() runs on the relay, and the request it has made by that point is read next
        // with request().
        return Robolectric.buildActivity(ProxyResultActivity.class, relay).create().get();
    }

    private static ShadowActivity.IntentForResult request(Activity relay) {
        // Each call consumes the next pending request from the relay's shadow.
        return shadowOf(relay).getNextStartedActivityForResult();
    }

    private File picture(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private JSONObject answer() throws Exception {
        return new JSONObject(page.last()[2]);
    }

    @Test
    public void captureImageReturnsThePathTheCameraWroteAndReportsCancel() throws Exception {
        ProxyResultActivity relay = open("captureImage", "{}");
        ShadowActivity.IntentForResult camera = request(relay);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes into the Uri that the action passed as EXTRA_OUTPUT, so the test
        // writes there too.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The result intent is null, so the returned path must come from the action's own output
        // Uri.
        shadowOf(relay).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("0", page.last()[0]);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(answer().getString("path")).toPath()));

        relay = open("captureImage", "{}");
        shadowOf(relay).receiveResult(request(relay).intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera gives status "2" together with the fixed cancel message.
        assertEquals("2", page.last()[0]);
        assertEquals("用户取消", page.last()[1]);
    }

    @Test
    public void startVideoCaptureTakesTheVideoTheCameraReturns() throws Exception {
        ProxyResultActivity relay = open("startVideoCapture", "{\"duration\":10}");
        ShadowActivity.IntentForResult camera = request(relay);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The duration parameter is passed to the camera as EXTRA_DURATION_LIMIT.
        assertEquals(10, camera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File video = picture("clip.mp4", new byte[]{7, 7});
        shadowOf(relay).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        String path = answer().getString("path");
        // The answered path keeps the .mp4 extension and holds the same bytes as the returned
        // video.
        assertEquals(true, path.endsWith(".mp4"));
        assertArrayEquals(new byte[]{7, 7}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void pickCopiesEveryChosenItem() throws Exception {
        ProxyResultActivity relay = open("pick", "{\"filter\":\"image\",\"multiple\":true,\"maximum\":2}");
        ShadowActivity.IntentForResult gallery = request(relay);
        assertEquals("image/*", gallery.intent.getType());
        ClipData chosen = ClipData.newRawUri("", Uri.fromFile(picture("a.jpg", new byte[]{1})));
        chosen.addItem(new ClipData.Item(Uri.fromFile(picture("b.jpg", new byte[]{2}))));
        chosen.addItem(new ClipData.Item(Uri.fromFile(picture("c.jpg", new byte[]{3}))));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(relay).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        JSONArray files = answer().getJSONArray("files");
        // Three items were chosen with maximum 2, so only two files come back, and the second
        // holds b.jpg's bytes, which means the first two items are kept in order.
        assertEquals(2, files.length());
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(files.getString(1)).toPath()));
    }

    @Test
    public void pickSingleImageWithEditCropsThePickedImage() throws Exception {
        ProxyResultActivity relay = open("pickSingleImageWithEdit", "{\"width\":200,\"height\":100}");
        Uri picked = Uri.fromFile(picture("p.jpg", new byte[]{5}));
        shadowOf(relay).receiveResult(request(relay).intent, Activity.RESULT_OK, new Intent().setData(picked));

        // After the pick, a second relay is started from the application for the crop step.
        ProxyResultActivity cropRelay = Robolectric.buildActivity(ProxyResultActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        ShadowActivity.IntentForResult crop = request(cropRelay);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The width parameter 200 becomes the crop's outputX.
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{9});
        }
        shadowOf(cropRelay).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The answer holds the bytes written by the crop and not those of the picked image, so the
        // cropped output is what gets returned.
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(new File(answer().getString("path")).toPath()));
    }

    @Test
    public void getCameraListsTheCameras() throws Exception {
        new MediaNative().call("getCamera", "{}", page);
        // ShadowCamera has no camera registered yet, so the first call answers status "2".
        assertEquals("2", page.last()[0]);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Camera 1 is registered as front facing, and the answer lists it at index 1.
        ShadowCamera.addCameraInfo(1, front);
        new MediaNative().call("getCamera", "{}", page);
        assertEquals("front", answer().getJSONArray("cameras").getJSONObject(1).getString("facing"));
    }

    @Test
    public void previewImageShowsTheImagesFromCurrent() {
        new MediaNative().call("previewImage", "{\"urls\":[\"/a.jpg\",\"/b.jpg\"],\"current\":1}", page);
        assertEquals("0", page.last()[0]);
        Intent shown = shadowOf(app).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shown).setup().get();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        // current 1 selects the second page of a two-page pager.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void saveAndSave64WriteIntoTheGallery() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The test expects the first gallery insert to get row id 1 and the second to get id 2,
        // and registered streams capture the bytes written to those rows.
        Uri expected = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(app.getContentResolver()).registerOutputStream(expected, saved);
        new MediaNative().call("save", new JSONObject().put("path", picture("s.jpg", new byte[]{4, 4}).getPath()).toString(), page);
        assertEquals(expected.toString(), answer().getString("path"));
        assertArrayEquals(new byte[]{4, 4}, saved.toByteArray());

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1};
        ByteArrayOutputStream saved64 = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), saved64);
        new MediaNative().call("save64", "{\"base64\":\"data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP) + "\"}", page);
        assertEquals("0", page.last()[0]);
        assertArrayEquals(png, saved64.toByteArray());
        // The second insert's MIME type comes from the data URL prefix given to save64.
        assertEquals("image/png", shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));

        new MediaNative().call("save", "{\"path\":\"/no/such.jpg\"}", page);
        // A source path that does not exist is answered with status "2".
        assertEquals("2", page.last()[0]);
    }

    @Test
    public void imageBase64AnswersADataUrl() throws Exception {
        File png = picture("x.png", new byte[]{1, 2});
        new MediaNative().call("imageBase64", new JSONObject().put("path", png.getPath()).toString(), page);
        // The data URL's MIME type follows the file's .png extension.
        assertEquals("data:image/png;base64,AQI=", answer().getString("base64"));
    }
}
