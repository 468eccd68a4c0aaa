/*
 * Holds one parsed ad's id, creative id, click URL and video URL. fill is false when built with no
 * arguments and true when built with all four values.
 */
package com.safedk.android.analytics.brandsafety.creatives;

public class CreativeInfo {

    boolean fill = false;
    String id;
    String creativeId;
    String clickUrl;
    String videoUrl;

    public CreativeInfo() {

    }

    public CreativeInfo(String id, String creativeId, String clickUrl, String videoUrl) {
        this.id = id;
        this.creativeId = creativeId;
        this.clickUrl = clickUrl;
        this.videoUrl = videoUrl;

        this.fill = true;
    }

    public String getId() {
        return id;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
