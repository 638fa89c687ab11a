/*
 * A mutable holder for one audio stream's id, name and language type; each getter returns what its
 * setter last stored, with 0 for the id and null for the strings before any set.
 */
package com.lanlaza.nexplayerunityplugin;

/**
 * An audio stream of the content as Unity lists it.
 */
public class AudioStream {
    private int id;
    private String name;
    private String languageType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }
}
