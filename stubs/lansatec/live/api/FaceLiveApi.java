// Stand-in for the vendor's native face-liveness engine: face boxes, quality and action progress from plain pixel statistics.
package lansatec.live.api;

import cn.lansatec.DetectFrame;
import cn.lansatec.DetectInfo;
import cn.lansatec.FaceBox;
import cn.lansatec.FaceCount;
import cn.lansatec.FaceResult;
import cn.lansatec.FloatParam;
import cn.lansatec.FrameInput;
import cn.lansatec.ScreenResult;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lansatec.live.define.CwFaceErrcode;

/**
 * One engine per handle. A face is a connected region that stands out from the frame border's
 * mean luma; its eye band brightening then returning is a blink, its mouth band darkening an open
 * mouth, its centre moving sideways a head turn. Thresholds come from the model files
 * (key=value lines) and setParam.
 */
public class FaceLiveApi {
    private static final FaceLiveApi INSTANCE = new FaceLiveApi();
    private static final List<String> PARAMS = Arrays.asList("min_face", "max_face", "maxFaceNumPerImg",
            "max_brightness", "flow_thres");
    private final Map<Long, Engine> engines = new ConcurrentHashMap<>();
    private final AtomicLong nextHandle = new AtomicLong(1);

    public static FaceLiveApi getInstance() {
        return INSTANCE;
    }

    public long createHandle(CwFaceErrcode err, int mode, String secret, String detectModel, String kpDetectModel,
                             String kpTrackModel, String qualityModel, String livenessModel) {
        if (secret == null || secret.trim().isEmpty()) {
            err.value = CwFaceErrcode.CW_FACE_ERR_LICENCE;
            return 0;
        }
        Properties model = new Properties();
        for (String path : new String[]{detectModel, kpDetectModel, kpTrackModel, qualityModel, livenessModel}) {
            try (FileInputStream in = new FileInputStream(path)) {
                model.load(in);
            } catch (IOException e) {
                err.value = CwFaceErrcode.CW_FACE_ERR_MODEL;
                return 0;
            }
        }
        Engine engine = new Engine();
        for (String key : model.stringPropertyNames()) {
            engine.params.put(key, Float.parseFloat(model.getProperty(key).trim()));
        }
        long handle = nextHandle.getAndIncrement();
        engines.put(handle, engine);
        err.value = CwFaceErrcode.CW_FACE_OK;
        return handle;
    }

    public void destroyHandle(long handle) {
        engines.remove(handle);
    }

    public String getVersion(long handle) {
        return "7.0.5-standin";
    }

    public CwFaceErrcode setParam(long handle, String name, FloatParam value) {
        Engine e = engines.get(handle);
        if (e == null || !(PARAMS.contains(name) || e.params.containsKey(name))) {
            return new CwFaceErrcode(CwFaceErrcode.CW_FACE_ERR_PARAM);
        }
        e.params.put(name, value.value);
        return new CwFaceErrcode(0);
    }

    public CwFaceErrcode getParam(long handle, String name, FloatParam out) {
        Engine e = engines.get(handle);
        Float v = e == null ? null : e.params.get(name);
        if (v == null) {
            return new CwFaceErrcode(CwFaceErrcode.CW_FACE_ERR_PARAM);
        }
        out.value = v;
        return new CwFaceErrcode(0);
    }

    public void setLog(long handle, boolean enable, String path, boolean toFile) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.logPath = enable && toFile && path != null && !path.isEmpty() ? path + "/face_live.log" : null;
        }
    }

    public void resetLivenessTarget(long handle) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.reset();
        }
    }

    public CwFaceErrcode detectTrack(long handle, FrameInput in, FaceResult[] out, int maxFace, FaceCount faceNum,
                                     FaceCount toNextStage, int operation) {
        Engine e = engines.get(handle);
        if (e == null) {
            return new CwFaceErrcode(20009);
        }
        synchronized (e) {
            Luma luma = new Luma(in);
            List<Face> faces = e.detect(luma);
            int n = Math.min(faces.size(), Math.min(maxFace, (int) e.p("maxFaceNumPerImg", 5)));
            for (int i = 0; i < n; i++) {
                out[i] = faces.get(i).toResult(i, luma.step);
            }
            faceNum.value = n;
            toNextStage.value = e.track(in, luma, faces) ? 1 : 0;
        }
        return new CwFaceErrcode(0);
    }

    public CwFaceErrcode getLivingImageSample(long handle, int index, DetectFrame out) {
        Engine e = engines.get(handle);
        if (e == null) {
            return new CwFaceErrcode(20009);
        }
        synchronized (e) {
            Sample s = index == 0 ? e.best : index < e.stageSamples.size() ? e.stageSamples.get(index) : null;
            if (s == null) {
                return new CwFaceErrcode(index == 0 ? CwFaceErrcode.CW_FACE_ERR_NO_BEST_FACE : CwFaceErrcode.CW_FACE_ERR_PARAM);
            }
            out.setImageData(s.data.clone());
            out.setFrameWidth(s.width);
            out.setFrameHeight(s.height);
            out.setFrameStride(s.width);
            out.setFrameType(s.format);
            out.setQualityScore(s.score);
            out.setBrightness(s.info.brightness);
            out.setDetectInfo(s.info);
            out.setFaceNum(1);
            out.setFaces(new FaceBox[]{s.box});
            out.setLeftBound(s.box.x);
            out.setTopBound(s.box.y);
            out.setRightBound(s.box.x + s.box.width);
            out.setBottomBound(s.box.y + s.box.height);
            out.setTimestamp(s.timestamp);
            return new CwFaceErrcode(0);
        }
    }

    /**
     * Liveness of the best face: its luma texture (a flat print or screen has little), scaled
     * by the model's texture_norm; passes at live_threshold. Writes the score to out.
     */
    public int verifyBestFace(long handle, FloatParam out) {
        Engine e = engines.get(handle);
        if (e == null) {
            return 20009;
        }
        synchronized (e) {
            if (e.best == null) {
                out.value = 0;
                return CwFaceErrcode.CW_FACE_ERR_NO_BEST_FACE;
            }
            Luma luma = new Luma(e.best.data, e.best.width, e.best.height, e.best.format);
            FaceBox b = e.best.box;
            double sum = 0, sq = 0;
            int count = 0;
            for (int y = b.y + b.height / 5; y < b.y + b.height * 4 / 5; y += luma.step) {
                for (int x = b.x + b.width / 5; x < b.x + b.width * 4 / 5; x += luma.step) {
                    int v = luma.at(x, y);
                    sum += v;
                    sq += v * v;
                    count++;
                }
            }
            double std = count == 0 ? 0 : Math.sqrt(Math.max(0, sq / count - (sum / count) * (sum / count)));
            e.liveScore = (float) Math.min(1, std / e.p("texture_norm", 40));
            out.value = e.liveScore;
            int ret = e.liveScore >= e.p("live_threshold", 0.5f) ? 0 : CwFaceErrcode.CW_FACE_ERR_NOT_LIVE;
            e.log("verify score=" + e.liveScore + " ret=" + ret);
            return ret;
        }
    }

    /**
     * Parameters for the backend: stages passed, best-face quality and box, liveness score.
     */
    public String infoToTheBackend(long handle, CwFaceErrcode errcode) {
        Engine e = engines.get(handle);
        if (e == null) {
            return "";
        }
        synchronized (e) {
            StringBuilder sb = new StringBuilder("{\"errcode\":").append(errcode == null ? 0 : errcode.getValue())
                    .append(",\"version\":\"").append(getVersion(handle)).append("\",\"stages\":").append(e.doneStages)
                    .append(",\"liveScore\":").append(e.liveScore);
            if (e.best != null) {
                FaceBox b = e.best.box;
                sb.append(",\"quality\":").append(e.best.score).append(",\"faceRect\":[").append(b.x).append(',')
                        .append(b.y).append(',').append(b.width).append(',').append(b.height).append("],\"timestamp\":")
                        .append(e.best.timestamp);
            }
            return sb.append('}').toString();
        }
    }

    /**
     * A screen replaying a face barely follows the flash colours: the frames' mean luma spread
     * stays under 2%.
     */
    public CwFaceErrcode screenCheck(long handle, List<FrameInput> frames, ScreenResult out) {
        if (!engines.containsKey(handle) || frames == null || frames.isEmpty()) {
            return new CwFaceErrcode(CwFaceErrcode.CW_FACE_ERR_PARAM);
        }
        float min = 255, max = 0;
        for (FrameInput frame : frames) {
            float mean = new Luma(frame).mean();
            min = Math.min(min, mean);
            max = Math.max(max, mean);
        }
        out.score = 1 - (max - min) / 255f;
        out.isScreen = (max - min) / 255f < 0.02f;
        return new CwFaceErrcode(0);
    }

    /** Luma on a sampling grid of a frame in any engine format. */
    private static class Luma {
        final byte[] data;
        final int width, height, format, step, gw, gh;
        final int[] grid;

        Luma(FrameInput in) {
            this(in.data, in.width, in.height, in.format.getValue());
        }

        Luma(byte[] data, int width, int height, int format) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.format = format;
            step = Math.max(2, Math.min(width, height) / 120);
            gw = width / step;
            gh = height / step;
            grid = new int[gw * gh];
            for (int y = 0; y < gh; y++) {
                for (int x = 0; x < gw; x++) {
                    grid[y * gw + x] = at(x * step, y * step);
                }
            }
        }

        int at(int x, int y) {
            int i = y * width + x;
            switch (format) {
                case 1:
                    return ((data[i * 3] & 0xff) * 29 + (data[i * 3 + 1] & 0xff) * 150 + (data[i * 3 + 2] & 0xff) * 77) >> 8;
                case 2:
                    return ((data[i * 4] & 0xff) * 29 + (data[i * 4 + 1] & 0xff) * 150 + (data[i * 4 + 2] & 0xff) * 77) >> 8;
                default:
                    return data[i] & 0xff;
            }
        }

        float mean() {
            long sum = 0;
            for (int v : grid) {
                sum += v;
            }
            return grid.length == 0 ? 0 : sum / (float) grid.length;
        }

        /** Mean luma of a band of a face box, given as fractions of its height and width. */
        float band(Face f, float top, float bottom, float left, float right) {
            long sum = 0;
            int n = 0;
            for (int y = f.minY + (int) (f.h() * top); y <= f.minY + (int) (f.h() * bottom); y++) {
                for (int x = f.minX + (int) (f.w() * left); x <= f.minX + (int) (f.w() * right); x++) {
                    sum += grid[y * gw + x];
                    n++;
                }
            }
            return n == 0 ? 0 : sum / (float) n;
        }
    }

    /** A connected region in grid cells. */
    private static class Face {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX, maxY, cells;
        long lumaSum;
        float bg;
        DetectInfo info = new DetectInfo();

        int w() {
            return maxX - minX + 1;
        }

        int h() {
            return maxY - minY + 1;
        }

        float cx() {
            return (minX + maxX) / 2f;
        }

        FaceResult toResult(int id, int step) {
            FaceResult r = new FaceResult();
            r.trackId = id;
            r.rect = new FaceBox(minX * step, minY * step, w() * step, h() * step);
            r.quality = info;
            return r;
        }
    }

    private static class Sample {
        byte[] data;
        int width, height, format;
        FaceBox box;
        DetectInfo info;
        float score;
        long timestamp;

        Sample(FrameInput in, Face f, int step, float score) {
            data = in.data.clone();
            width = in.width;
            height = in.height;
            format = in.format.getValue();
            box = f.toResult(0, step).rect;
            info = f.info;
            this.score = score;
            timestamp = in.timestamp;
        }
    }

    private static class Engine {
        final Map<String, Float> params = new ConcurrentHashMap<>();
        String logPath;
        int stage = -1;
        boolean stageDone, baseSet, eyeClosed;
        int stableFrames;
        float baseCx, baseW, baseEye, baseMouth, lastCx = -1, liveScore;
        Sample best;
        final List<Integer> doneStages = new ArrayList<>();
        final List<Sample> stageSamples = new ArrayList<>();

        float p(String key, float def) {
            Float v = params.get(key);
            return v == null ? def : v;
        }

        void reset() {
            stage = -1;
            best = null;
            liveScore = 0;
            doneStages.clear();
            stageSamples.clear();
        }

        void log(String line) {
            if (logPath == null) {
                return;
            }
            try (FileWriter w = new FileWriter(logPath, true)) {
                w.write(System.currentTimeMillis() + " " + line + "\n");
            } catch (IOException ignored) {
            }
        }

        List<Face> detect(Luma l) {
            int border = 0;
            long borderSum = 0;
            for (int y = 0; y < l.gh; y++) {
                for (int x = 0; x < l.gw; x++) {
                    if (y == 0 || x == 0 || y == l.gh - 1 || x == l.gw - 1) {
                        borderSum += l.grid[y * l.gw + x];
                        border++;
                    }
                }
            }
            float bg = border == 0 ? 0 : borderSum / (float) border;
            float contrast = p("contrast", 40);
            boolean[] mask = new boolean[l.grid.length];
            for (int i = 0; i < mask.length; i++) {
                mask[i] = Math.abs(l.grid[i] - bg) > contrast;
            }
            int[] label = new int[mask.length];
            int[] stack = new int[mask.length];
            List<Face> faces = new ArrayList<>();
            for (int start = 0; start < mask.length; start++) {
                if (!mask[start] || label[start] != 0) {
                    continue;
                }
                Face f = new Face();
                int top = 0;
                stack[top++] = start;
                label[start] = faces.size() + 1;
                while (top > 0) {
                    int c = stack[--top];
                    int x = c % l.gw, y = c / l.gw;
                    f.minX = Math.min(f.minX, x);
                    f.maxX = Math.max(f.maxX, x);
                    f.minY = Math.min(f.minY, y);
                    f.maxY = Math.max(f.maxY, y);
                    f.cells++;
                    f.lumaSum += l.grid[c];
                    int[] next = {x > 0 ? c - 1 : -1, x < l.gw - 1 ? c + 1 : -1, y > 0 ? c - l.gw : -1, y < l.gh - 1 ? c + l.gw : -1};
                    for (int nb : next) {
                        if (nb >= 0 && mask[nb] && label[nb] == 0) {
                            label[nb] = label[start];
                            stack[top++] = nb;
                        }
                    }
                }
                if (f.cells >= p("min_cells", 12) && Math.min(f.w(), f.h()) * l.step >= p("min_face", 80)) {
                    measure(f, l, mask, bg);
                    faces.add(f);
                }
            }
            Collections.sort(faces, (a, b) -> b.cells - a.cells);
            return faces;
        }

        /** Confidence from an ellipse-like fill and upright shape, clarity from edge sharpness, occlusion from holes. */
        void measure(Face f, Luma l, boolean[] mask, float bg) {
            float mean = f.lumaSum / (float) f.cells;
            f.bg = bg;
            float fill = f.cells / (float) (f.w() * f.h());
            float aspect = f.h() / (float) f.w();
            f.info.confidence = clamp(1 - Math.abs(fill - 0.785f) * 2.5f) * (aspect >= 0.9f && aspect <= 1.7f ? 1 : 0.6f);
            f.info.brightness = mean / 255f;
            float edge = 0;
            int edges = 0, holes = 0, inside = 0;
            float rx = f.w() / 2f, ry = f.h() / 2f, cy = (f.minY + f.maxY) / 2f;
            for (int y = f.minY; y <= f.maxY; y++) {
                for (int x = f.minX; x <= f.maxX; x++) {
                    int c = y * l.gw + x;
                    float dx = (x - f.cx()) / rx, dy = (y - cy) / ry;
                    if (dx * dx + dy * dy <= 0.8f) {
                        inside++;
                        holes += mask[c] ? 0 : 1;
                    }
                    if (mask[c] && x + 1 < l.gw && !mask[c + 1]) {
                        edge += Math.abs(l.grid[c] - l.grid[c + 1]);
                        edges++;
                    }
                }
            }
            f.info.clarity = edges == 0 ? 0 : clamp(edge / edges / Math.max(1, Math.abs(mean - bg)));
            f.info.occlusion = inside == 0 ? 1 : holes / (float) inside;
        }

        /** Progress of the frame's stage; true once the stage's action is seen. */
        boolean track(FrameInput in, Luma l, List<Face> faces) {
            if (in.stage != stage) {
                stage = in.stage;
                stageDone = baseSet = eyeClosed = false;
                stableFrames = 0;
            }
            if (faces.size() != 1) {
                lastCx = -1;
                return stageDone;
            }
            Face f = faces.get(0);
            float eye = l.band(f, p("eye_top", 0.25f), p("eye_bottom", 0.45f), 0.15f, 0.85f);
            float mouth = l.band(f, p("mouth_top", 0.65f), p("mouth_bottom", 0.85f), 0.3f, 0.7f);
            float contrast = Math.max(1, Math.abs(f.lumaSum / (float) f.cells - f.bg));
            if (!baseSet) {
                baseSet = true;
                baseCx = f.cx();
                baseW = f.w();
                baseEye = eye;
                baseMouth = mouth;
            }
            if (stage == 1) {
                float score = f.info.confidence * f.info.clarity * (1 - f.info.occlusion);
                if (best == null || score > best.score) {
                    best = new Sample(in, f, l.step, score);
                }
            }
            boolean steady = lastCx >= 0 && Math.abs(f.cx() - lastCx) / f.w() <= p("flow_thres", 0.1f);
            lastCx = f.cx();
            if (stageDone) {
                return true;
            }
            float dx = (f.cx() - baseCx) / baseW * (in.mirror.getValue() == 1 ? -1 : 1);
            switch (stage) {
                case 1:
                    stableFrames = steady && f.info.confidence >= p("min_confidence", 0.6f)
                            && f.info.brightness <= p("max_brightness", 0.9f) ? stableFrames + 1 : 0;
                    stageDone = stableFrames >= p("ready_frames", 3);
                    break;
                case 2:
                    stageDone = dx < -p("turn_ratio", 0.15f);
                    break;
                case 4:
                    stageDone = dx > p("turn_ratio", 0.15f);
                    break;
                case 8:
                    float d = Math.abs(eye - baseEye) / contrast;
                    eyeClosed |= d > p("blink_ratio", 0.15f);
                    stageDone = eyeClosed && d < p("blink_ratio", 0.15f) / 2;
                    break;
                case 16:
                    stageDone = (baseMouth - mouth) / contrast > p("mouth_ratio", 0.2f);
                    break;
                default:
                    break;
            }
            if (stageDone) {
                doneStages.add(stage);
                stageSamples.add(new Sample(in, f, l.step, f.info.confidence));
                log("stage " + stage + " done");
            }
            return stageDone;
        }

        private static float clamp(float v) {
            return v < 0 ? 0 : v > 1 ? 1 : v;
        }
    }
}
