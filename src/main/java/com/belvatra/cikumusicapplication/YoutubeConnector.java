/*
 * Runs a keyword search against the YouTube Data API and turns each hit into a VideoItem that
 * keeps only the title. The client is built once per connector. It is aimed at the root URL from a
 * system property when one is set, which is how the tests point it at a local HTTP server.
 */
package com.belvatra.cikumusicapplication;

import android.content.Context;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YoutubeConnector {

    /**
     * System property with the API's root URL. Unset means the real service.
     */
    public static final String ROOT_URL_PROPERTY = "youtube.rootUrl";

    private static final String KEY = "YOUR_API_KEY";

    private final YouTube youtube;

    public YoutubeConnector(Context context) {
        YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(context.getString(R.string.app_name));
        // The property is read only here, so it must be set before the connector is built;
        // changing it later leaves this instance's URL unchanged.
        String rootUrl = System.getProperty(ROOT_URL_PROPERTY);
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        youtube = builder.build();
    }

    public List<VideoItem> search(String keywords) {
        List<VideoItem> items = new ArrayList<VideoItem>();
        try {
            YouTube.Search.List query = youtube.search().list(List.of("id", "snippet"));
            query.setKey(KEY);
            query.setQ(keywords);
            query.setType(List.of("video"));
            query.setMaxResults(25L);
            // Hits keep the order of the response, and each contributes only its snippet title.
            for (SearchResult result : query.execute().getItems()) {
                items.add(new VideoItem(result.getSnippet().getTitle()));
            }
        } catch (IOException e) {
            // No network or a refused request: the app shows no results.
        }
        // After an IOException the list holds whatever was added before the failure, normally
        // nothing, so callers get an empty list instead of an exception.
        return items;
    }
}
