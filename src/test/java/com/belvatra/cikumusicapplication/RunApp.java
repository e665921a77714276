package com.belvatra.cikumusicapplication;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import stubs.YoutubeSearchStub;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows. Outside the default
 * test run: mvn -B -ntp test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // MainActivity makes only the last folder of the device's Music folder.
        new File("/storage/emulated/0/Music").mkdirs();
        YoutubeSearchStub stub = new YoutubeSearchStub(0);
        System.setProperty(YoutubeConnector.ROOT_URL_PROPERTY, stub.rootUrl());
        // The host decodes nothing: every file plays for four minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        ListView songs = activity.findViewById(R.id.testList);
        for (int i = 0; i < songs.getCount(); i++) {
            System.out.println("Song: " + songs.getItemAtPosition(i));
        }
        System.out.println(((TextView) activity.findViewById(R.id.ChooseASongText)).getText());
        stub.stop();
    }
}
