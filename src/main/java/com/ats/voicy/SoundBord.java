/*
 * Holds one soundboard's values with no logic of its own; the sounds stay as the raw JSON array,
 * for the caller to read.
 */
package com.ats.voicy;

import org.json.JSONArray;

/**
 * One soundboard from retriveSoundBoards: its id, name, language, base64 image and its sounds.
 */
public class SoundBord {
    private String id, name, language, imageString;
    /**
     * Kept unparsed; each entry must be read from the JSON by whoever uses the board.
     */
    private JSONArray jsonArray;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getImageString() { return imageString; }
    public void setImageString(String imageString) { this.imageString = imageString; }
    public JSONArray getJsonArray() { return jsonArray; }
    public void setJsonArray(JSONArray jsonArray) { this.jsonArray = jsonArray; }
}
