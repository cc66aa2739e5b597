/*
 * Getter and setter holder for one share message's content: text fields, raw image and thumbnail
 * bytes, and mini program, music, video and webpage addresses. Nothing is validated or defaulted
 * here, so unset strings and arrays stay null and miniprogramType stays 0. Values are stored
 * exactly as passed, with no trimming or copying.
 */
package com.torlario.obnozo_wxshare;

/**
 * 分享到微信的消息内容
 */
public class MsgObjectModel {
    private String title;
    private String text;
    private String desc;
    /**
     * Raw image bytes kept by reference: neither the setter nor the getter copies the array, so
     * later changes by the caller show through.
     */
    private byte[] imageData;
    /**
     * Thumbnail bytes, for example the JPEG output of Util.bmpToByteArray; shared by reference
     * like imageData.
     */
    private byte[] thumbData;
    private String miniwebpageUrl;
    private String userName;
    /**
     * A primitive int, so it reads 0 until set and can never be null.
     */
    private int miniprogramType;
    private String path;
    private String musicUrl;
    private String musicLowBandUrl;
    private String musicDataUrl;
    private String musicLowBandDataUrl;
    private String videoUrl;
    private String videoLowBandUrl;
    private String webpageUrl;

    /**
     * Accessors are plain field reads and writes with no side effects, so setting a field twice
     * keeps the last value.
     */
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public byte[] getImageData() { return imageData; }
    public void setImageData(byte[] imageData) { this.imageData = imageData; }
    public byte[] getThumbData() { return thumbData; }
    public void setThumbData(byte[] thumbData) { this.thumbData = thumbData; }
    public String getMiniwebpageUrl() { return miniwebpageUrl; }
    public void setMiniwebpageUrl(String miniwebpageUrl) { this.miniwebpageUrl = miniwebpageUrl; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public int getMiniprogramType() { return miniprogramType; }
    public void setMiniprogramType(int miniprogramType) { this.miniprogramType = miniprogramType; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getMusicUrl() { return musicUrl; }
    public void setMusicUrl(String musicUrl) { this.musicUrl = musicUrl; }
    public void setMusicLowBandUrl(String musicLowBandUrl) { this.musicLowBandUrl = musicLowBandUrl; }
    public void setMusicDataUrl(String musicDataUrl) { this.musicDataUrl = musicDataUrl; }
    public void setMusicLowBandDataUrl(String musicLowBandDataUrl) { this.musicLowBandDataUrl = musicLowBandDataUrl; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public void setVideoLowBandUrl(String videoLowBandUrl) { this.videoLowBandUrl = videoLowBandUrl; }
    public String getWebpageUrl() { return webpageUrl; }
    public void setWebpageUrl(String webpageUrl) { this.webpageUrl = webpageUrl; }
}
