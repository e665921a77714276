/*
 * Exercises MainActivity's start-up, tabs, menu, list rows and shutdown under Robolectric, with
 * each test building the activity over a Music folder that MusicFolderTestBase fills. The tests
 * act through views and shadows, then check the result by reading activity fields such as myList
 * and mp directly.
 */
package com.belvatra.cikumusicapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainActivityTest extends MusicFolderTestBase {

    @Test
    public void startShowsTabsBannerAndSortedSongsAndWelcomesOnGrant() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, start-up is expected to toast a request to turn the internet on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File temp = addFile("partial.temp");
        // The files exist before the activity is created, so its first scan sees them. That scan
        // is expected to leave out notes.txt, drop the .mp3 extension and sort the names, so "b
        // song" and "a song" come out as [a song, b song]. It is also expected to delete
        // partial.temp.
        start("b song.mp3", "a song.mp3", "notes.txt");

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("Downloads", tabs.getTabAt(1).getText().toString());
        LinearLayout banner = activity.findViewById(R.id.fb_banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals("[a song, b song]", activity.myList.toString());
        assertFalse(temp.exists());
        assertTrue(ShadowToast.showedToast("Please turn on the internet"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The request code is handed back unchanged, so the activity can match the grant to its
        // own storage request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Welcome!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSwapSearchBarAndDownloads() throws Exception {
        start();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View search = activity.findViewById(R.id.Search_Layout);
        View downloads = activity.findViewById(R.id.downloadLayout);

        // Selecting a tab must move the pager and also swap which of the two layouts is visible.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, downloads.getVisibility());
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(1, pager.getCurrentItem());

        tabs.getTabAt(0).select();
        assertEquals(View.GONE, downloads.getVisibility());
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void menuItemsOpenTheirAddresses() throws Exception {
        start();
        int[] items = {R.id.Website, R.id.Insta, R.id.LinkedIn, R.id.Yuppi, R.id.PrivacyPolicy};
        String[] addresses = {"http://www.app-maker.example", "https://www.instagram.com/example_account/",
                "https://www.linkedin.com/company/00000000/", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID",
                "https://sites.google.com/view/example-privacy/privacy-policy"};
        // The two arrays are matched by index: each menu item must start a view intent whose data
        // is the address at the same position.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(addresses[i], started.getDataString());
        }
    }

    @Test
    public void viewByPositionIsTheShownRowOrANewOne() throws Exception {
        String[] names = new String[40];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format("song %02d.mp3", i);
        }
        // Forty rows are more than fit on screen. The Downloads tab is shown and the looper idled
        // so the list is laid out with only some rows attached.
        start(names);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idleFor(100);
        ListView list = activity.findViewById(R.id.testList);
        assertTrue(list.getChildCount() > 0 && list.getChildCount() < 40);

        // A shown row must come back as the list's own child view. Child 1 is position 1 here
        // because the first visible position is 0.
        assertSame(list.getChildAt(1), activity.getViewByPosition(1, list));
        // Position 39 is off screen, so a new row is expected from the adapter: it has no parent
        // and shows "song 39" without its extension.
        View offScreen = activity.getViewByPosition(39, list);
        assertNull(offScreen.getParent());
        assertEquals("song 39", ((TextView) offScreen).getText().toString());
        assertNotSame(list.getChildAt(0), offScreen);
    }

    @Test
    public void closingCancelsNotificationsAndReleasesThePlayer() throws Exception {
        start("a.mp3");
        ((ListView) activity.findViewById(R.id.testList)).performItemClick(null, 0, 0);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
        MediaPlayer player = activity.mp;
        // As on a device, a released player throws when used.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // The activity is run down in its usual order; destroy must cancel the notification and
        // release the player into END state.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Neither the seek bar's next tick nor a later call uses it.
        idleFor(1000);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void startsWithNoSongsWhereTheMusicFolderCantBeListed() throws Exception {
        // As without the storage permission, listing the folder gives null.
        assertTrue(MUSIC.delete() && MUSIC.createNewFile());
        // The null listing must not stop start-up; the activity should come up with myList empty.
        start();
        assertEquals(0, activity.myList.size());
    }
}
