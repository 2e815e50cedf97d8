/*
 * Holds one video item's data. setVideoUrl and setVideoThumb take a file name and store it behind
 * a fixed base prefix, so the getters return full addresses. The other fields are plain values.
 */
package com.ats.model;

public class VideosModel {

    /**
     * Read only when a setter runs, so changing a base later leaves URLs that are already stored
     * unchanged.
     */
    String videoBase = "https://cdn.media.example/videos/";
    String videoThumbBase = "https://cdn.media.example/videothumburl/";

    private String videoId;
    private String videoUrl;
    private String videoThumb;
    private String soundId;
    private String category;
    /**
     * Public, so it can be changed directly as well as through setPlayStatus.
     */
    public boolean playStatus = false;
    private String uploadedBy;
    private boolean isLiked;
    /**
     * Kept as a String, while hits is an int.
     */
    private String likes;
    /**
     * Defaults to 0 until setFlag is called.
     */
    private int flag;
    private int hits;

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLike) {
        this.isLiked = isLike;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPlayStatus(boolean playStatus) {
        this.playStatus = playStatus;
    }

    public boolean getPlayStatus() {
        return playStatus;
    }

    public void setVideoUrl(String name) {
        // The base already ends in a slash, so "a.mp4" gives videoBase followed by "a.mp4". A null
        // name adds the text "null".
        this.videoUrl = videoBase + name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoThumb(String name) {
        // Same joining as setVideoUrl, but with the thumbnail base.
        this.videoThumb = videoThumbBase + name;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setUploadedBy(String name) {
        this.uploadedBy = name;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }
}
