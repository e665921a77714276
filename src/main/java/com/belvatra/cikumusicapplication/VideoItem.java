package com.belvatra.cikumusicapplication;

/**
 * One search hit: the video's title, which its row shows.
 */
public class VideoItem {

    private final String title;

    public VideoItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
