/*
 * Each test's setup creates any missing part of the Music folder path and fixes the duration every
 * player reports. start then adds the named files and takes the activity through setup. Teardown
 * deletes every file and folder the test created, newest first.
 */
package com.belvatra.cikumusicapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the device's Music folder that MainActivity reads, with the songs a test asks for, and
 * removes what it added. Robolectric's MediaPlayer decodes nothing: every file lasts 250000 ms.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MusicFolderTestBase {

    static final File MUSIC = new File("/storage/emulated/0/Music");
    static final int DURATION = 250000;

    private final List<File> added = new ArrayList<>();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void makeMusicFolder() {
        // Walks up to the first ancestor that already exists, inserting each missing folder at the
        // front so the list runs outermost first. If only /storage existed, it would hold
        // emulated, then 0, then Music.
        for (File dir = MUSIC; !dir.exists(); dir = dir.getParentFile()) {
            added.add(0, dir);
        }
        MUSIC.mkdirs();
        // MediaInfo(DURATION, 0) makes every source report 250000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    @After
    public void removeWhatWasAdded() {
        // Deleting from the end removes added files before their folders, and each folder before
        // its parent, because File.delete fails on a folder that is not empty.
        for (int i = added.size() - 1; i >= 0; i--) {
            added.get(i).delete();
        }
    }

    File addFile(String name) throws IOException {
        File file = new File(MUSIC, name);
        file.createNewFile();
        added.add(file);
        return file;
    }

    MainActivity start(String... files) throws IOException {
        for (String name : files) {
            addFile(name);
        }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and listeners are in place when start returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock and runs every task that falls due in that span;
        // idleFor(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
