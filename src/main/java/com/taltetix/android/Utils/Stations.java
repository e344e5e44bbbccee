package com.taltetix.android.Utils;

/**
 * A radio station: the name shown to the user and the address of its stream.
 */
public class Stations {

    /**
     * Either field is null until set; a missing name makes the notification show the app name.
     */
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
