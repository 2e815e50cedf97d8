package com.ats.model;

/** A row of the language list: the language's name, its place in the list and whether it is ticked. */
public class Language {

    private String language;
    private int position;
    private boolean select;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
