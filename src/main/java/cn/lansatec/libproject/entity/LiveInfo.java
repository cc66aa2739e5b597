/*
 * Carries the data from one liveness check: full and cropped face images as byte arrays, per-face
 * info strings, a map of byte arrays keyed by integer, a hack-parameters string, a watermarked
 * face and a screen capture. Getters return the stored references and setters replace them, most
 * of them returning this for chaining, and nothing is copied.
 */
package cn.lansatec.libproject.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveInfo {

    private ArrayList<byte[]> faceDataList;
    private ArrayList<byte[]> faceClipDataList;
    private ArrayList<String> faceInfoList;
    private HashMap<Integer, byte[]> liveDataMap;
    private String hackParams;
    private byte[] watermaskBestface;
    private byte[] screenCaptureData;

    public LiveInfo() {
    }

    /**
     * Sets every field except screenCaptureData, which only setScreenCaptureData fills; the
     * watermark argument comes before the map, unlike the field order.
     */
    public LiveInfo(ArrayList<byte[]> faceDataList,
                    ArrayList<byte[]> faceClipDataList,
                    ArrayList<String> faceInfoList,
                    byte[] watermaskBestface,
                    HashMap<Integer, byte[]> liveDataMap,
                    String hackParams
    ) {
        this.faceDataList = faceDataList;
        this.faceClipDataList = faceClipDataList;
        this.faceInfoList = faceInfoList;
        this.liveDataMap = liveDataMap;
        this.watermaskBestface = watermaskBestface;
        this.hackParams = hackParams;
    }

    /**
     * Treats the first entry of faceDataList as the best face, and returns null for a null or
     * empty list rather than throwing.
     */
    public byte[] getBestFace() {
        if (faceDataList == null || faceDataList.isEmpty()) {
            return null;
        }
        return faceDataList.get(0);
    }

    /**
     * Same rule over the cropped list, so it can return null even when getBestFace does not.
     */
    public byte[] getClipedBestFace() {
        if (faceClipDataList == null || faceClipDataList.isEmpty()) {
            return null;
        }
        return faceClipDataList.get(0);
    }

    public ArrayList<byte[]> getFaceClipDataList() {
        return faceClipDataList;
    }

    public ArrayList<byte[]> getFaceDataList() {
        return faceDataList;
    }

    public ArrayList<String> getFaceInfoList() {
        return faceInfoList;
    }

    public String getHackParams() {
        return hackParams;
    }

    public HashMap<Integer, byte[]> getLiveDataMap() {
        return liveDataMap;
    }

    public byte[] getScreenCaptureData() {
        return screenCaptureData;
    }

    public byte[] getWatermaskBestface() {
        return watermaskBestface;
    }

    public LiveInfo setFaceClipDataList(ArrayList<byte[]> faceClipDataList) {
        this.faceClipDataList = faceClipDataList;
        return this;
    }

    public LiveInfo setFaceDataList(ArrayList<byte[]> faceDataList) {
        this.faceDataList = faceDataList;
        return this;
    }

    public LiveInfo setFaceInfoList(ArrayList<String> faceInfoList) {
        this.faceInfoList = faceInfoList;
        return this;
    }

    public LiveInfo setHackParams(String hackParams) {
        this.hackParams = hackParams;
        return this;
    }

    public LiveInfo setLiveDataMap(HashMap<Integer, byte[]> liveDataMap) {
        this.liveDataMap = liveDataMap;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it ends a call chain.
     */
    public void setScreenCaptureData(byte[] screenCaptureData) {
        this.screenCaptureData = screenCaptureData;
    }

    public LiveInfo setWatermaskBestface(byte[] watermaskBestface) {
        this.watermaskBestface = watermaskBestface;
        return this;
    }
}
