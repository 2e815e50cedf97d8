/*
 * Plain mutable holder for one sound entry, with each field read and written through its own
 * getter and setter, without checks or conversion. Duration, hits and the creation time are kept
 * as strings, so any parsing or number handling happens in the code that uses them.
 */
package com.ats.model;

public class AudioSound {

    private String createdAt;
    private String duration;
    private String sbsid;
    private String songUrl;
    private String uploadedBy;
    private String soundId;
    private String soundName;
    private String hits;
    private String language;
    private String eMail;
    /**
     * The only non-String field; it is false until setPlayPause is called.
     */
    private boolean playPause;

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The accessor names spell the key as SBSID while the field is lower-case sbsid.
     */
    public String getSBSID() {
        return sbsid;
    }

    public void setSBSID(String sbsid) {
        this.sbsid = sbsid;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String name) {
        this.uploadedBy = name;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Backed by the field eMail; the accessor pair is getEmail/setEmail.
     */
    public String getEmail() {
        return eMail;
    }

    public void setEmail(String email) {
        this.eMail = email;
    }

    public boolean isPlayPause() {
        return playPause;
    }

    public void setPlayPause(boolean playPause) {
        this.playPause = playPause;
    }
}
