/*
 * Holds the content of a share in a process-wide object that is created lazily under the class
 * lock and then reused. Setters overwrite the stored values, so each share reads whatever was set
 * last.
 */
package com.alrilix.share.entity;

import android.content.Context;

/**
 * The content of the next share, filled by AlrilixShareModule and read by ShareTypeManager.
 */
public class ResourcesManager {
    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static ResourcesManager instance;

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String wxPath;
    /**
     * Stays 0 until it is set, while the String fields stay null until set.
     */
    private int wxMiniProgramType;

    /**
     * synchronized, so two first callers cannot each create their own instance.
     */
    public static synchronized ResourcesManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourcesManager();
        }
        return instance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWxPath() {
        return wxPath;
    }

    public void setWxPath(String wxPath) {
        this.wxPath = wxPath;
    }

    public int getWxMiniProgramType() {
        return wxMiniProgramType;
    }

    public void setWxMiniProgramType(int wxMiniProgramType) {
        this.wxMiniProgramType = wxMiniProgramType;
    }
}
