/*
 * Drives MainActivity's Downloads player through song taps, its buttons, the seek bar,
 * swipe-to-refresh, notification actions and phone call states. Helpers read a view's text, the
 * drawable resource behind an image, and the notification posted with id 100. Every song lasts
 * 250000 ms, so a track's end is reached by idling the looper that long plus one millisecond.
 */
package com.belvatra.cikumusicapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerTest extends MusicFolderTestBase {

    /**
     * Clicks the row at the given position with no row view; the tests need only the position.
     */
    private void tap(int position) {
        ((ListView) activity.findViewById(R.id.testList)).performItemClick(null, position, 0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Returns the resource id the image's drawable was created from, so tests compare ids
        // instead of bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(100);
    }

    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        // Titles come back in the notification's order; the tests expect Previous, then Pause or
        // Play, then Next.
        for (Notification.Action action : notification().actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    @Test
    public void tappingASongShowsThePlayerAndANotification() throws Exception {
        start("b_mp3.mp3", "a.mp3", "c.mp3");
        // The names sort to a, b_mp3, c, so position 1 is b_mp3; only the final extension is
        // dropped, not the "mp3" inside the name.
        tap(1);
        assertEquals(View.GONE, activity.findViewById(R.id.ChooseASongText).getVisibility());
        for (int id : new int[]{R.id.downloadedSongName, R.id.mediaPlayerLayout, R.id.playTimeLayoutDownload}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("b_mp3", text(R.id.downloadedSongName));
        // 250000 ms is 250 s, which shows as 4:10.
        assertEquals("4:10", text(R.id.textTotalDurationDownload));
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.drawable.ic_pause, image(R.id.downloadPlayButton));
        assertEquals("b_mp3", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of("Previous", "Pause", "Next"), actions());
    }

    @Test
    public void playPauseButtonTogglesPlayerImageAndNotification() throws Exception {
        start("a.mp3");
        tap(0);
        click(R.id.downloadPlayButton);
        assertFalse(activity.mp.isPlaying());
        assertEquals(R.drawable.ic_play, image(R.id.downloadPlayButton));
        assertEquals("Play", actions().get(1));

        click(R.id.downloadPlayButton);
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.drawable.ic_pause, image(R.id.downloadPlayButton));
        assertEquals("Pause", actions().get(1));
    }

    @Test
    public void nextAndPreviousWrapInSortedOrShuffledOrder() throws Exception {
        start("a.mp3", "b.mp3", "c.mp3");
        tap(0);
        // From a, Previous wraps to the last song, c; Next then wraps forward to a and moves on to
        // b.
        click(R.id.leftButton);
        assertEquals("c", text(R.id.downloadedSongName));
        click(R.id.rightButton);
        assertEquals("a", text(R.id.downloadedSongName));
        click(R.id.rightButton);
        assertEquals("b", text(R.id.downloadedSongName));

        // With shuffle on, Next follows myShuffledList from the current song, wrapping modulo its
        // three entries, and Previous steps back to b.
        click(R.id.shuffleButton);
        List<String> shuffled = activity.myShuffledList;
        click(R.id.rightButton);
        assertEquals(shuffled.get((shuffled.indexOf("b") + 1) % 3), text(R.id.downloadedSongName));
        click(R.id.leftButton);
        assertEquals("b", text(R.id.downloadedSongName));
    }

    private void assertModes(boolean loop, boolean shuffle) {
        assertEquals(loop, activity.isLoop);
        assertEquals(shuffle, activity.isShuffled);
        assertEquals(loop ? R.drawable.ic_loop_orange_24dp : R.drawable.ic_loop_black_24dp, image(R.id.loopButton));
        assertEquals(shuffle ? R.drawable.ic_shuffle_orange_24dp : R.drawable.ic_shuffle_black_24dp,
                image(R.id.shuffleButton));
    }

    @Test
    public void shuffleAndLoopAreNeverBothOn() throws Exception {
        start("a.mp3");
        tap(0);
        // Turning either mode on switches the other off, and each button's icon follows its own
        // flag, orange when on.
        click(R.id.loopButton);
        assertModes(true, false);
        click(R.id.shuffleButton);
        assertModes(false, true);
        click(R.id.loopButton);
        assertModes(true, false);
        click(R.id.loopButton);
        assertModes(false, false);
        click(R.id.shuffleButton);
        click(R.id.shuffleButton);
        assertModes(false, false);
    }

    @Test
    public void trackEndPlaysTheNextWrapsAndLoops() throws Exception {
        start("a.mp3", "b.mp3", "c.mp3");
        // Tapping position 1 plays b. One DURATION + 1 ms runs past its end, so c plays; the next
        // runs past c's end and wraps to a.
        tap(1);
        idleFor(DURATION + 1);
        assertEquals("c", text(R.id.downloadedSongName));
        assertTrue(activity.mp.isPlaying());
        idleFor(DURATION + 1);
        assertEquals("a", text(R.id.downloadedSongName));

        // With loop on, the end of a starts a again instead of moving on.
        click(R.id.loopButton);
        idleFor(DURATION + 1);
        assertEquals("a", text(R.id.downloadedSongName));
        assertTrue(activity.mp.isPlaying());
    }

    @Test
    public void seekBarSeeksAndAdvancesOnlyWhilePlaying() throws Exception {
        start("a.mp3");
        tap(0);
        SeekBar bar = activity.findViewById(R.id.playerSeekBarDownload);
        // Progress is a percentage of the song: 40 of 250000 ms is 100000 ms, the position
        // expected once the touch is handled.
        bar.setProgress(40);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleFor(0);
        assertEquals(100000, activity.mp.getCurrentPosition());

        // Ten seconds of play move the position to 110000 ms, shown as 1:50, and the bar to 110000
        // / 250000, which is 44.
        idleFor(10000);
        assertEquals("1:50", text(R.id.textTimeDownload));
        assertEquals(44, bar.getProgress());

        // While paused, five more seconds change neither the text nor the bar, so the updates
        // happen only during play.
        click(R.id.downloadPlayButton);
        idleFor(5000);
        assertEquals("1:50", text(R.id.textTimeDownload));
        assertEquals(44, bar.getProgress());
    }

    @Test
    public void longPressAsksThenDeletesOrKeepsTheSong() throws Exception {
        start("a.mp3", "b.mp3");
        ListView list = activity.findViewById(R.id.testList);
        // The long-click listener is called directly for the first row, without a row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure?", shadowOf(dialog).getTitle().toString());
        // Cancelling must keep both the file and the list's two rows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(new File(MUSIC, "a.mp3").exists());
        assertEquals(2, list.getAdapter().getCount());

        // Playing a first makes it the current song at the moment it is deleted.
        tap(0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertFalse(new File(MUSIC, "a.mp3").exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b", list.getAdapter().getItem(0));

        // The deleted song goes on playing; its controls and loop still work, and shuffle skips it.
        click(R.id.downloadPlayButton);
        assertFalse(activity.mp.isPlaying());
        click(R.id.loopButton);
        click(R.id.downloadPlayButton);
        // With loop on, the end of the deleted song starts it again under its own name.
        idleFor(DURATION + 1);
        assertEquals("a", text(R.id.downloadedSongName));
        // Previous from a reaches b, the only listed song; with shuffle on, Next also lands on b.
        click(R.id.leftButton);
        assertEquals("b", text(R.id.downloadedSongName));
        click(R.id.shuffleButton);
        click(R.id.rightButton);
        assertEquals("b", text(R.id.downloadedSongName));
    }

    @Test
    public void swipeRefreshRescansTheFolder() throws Exception {
        start("b.mp3");
        // Both files are added after start, so only the refresh can find them; the refresh is
        // expected to delete a.temp.
        File temp = addFile("a.temp");
        addFile("a.mp3");
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idleFor(100);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.refreshButton);
        // Robolectric draws no frames and its own animation runner skips the spinner's end, which
        // starts the refresh: the host draws the frames here, each at its own drawing time.
        ShadowView.setUseRealViewAnimations(true);
        long now = SystemClock.uptimeMillis();
        // The drag runs from y 10 to 400 in 30-pixel steps, all at one event time, which pulls the
        // spinner far enough to refresh on release.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        // An offscreen bitmap the size of the layout gives draw a canvas to paint on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            // draw takes its animation time from the attach info's drawing time. Setting it to the
            // advanced clock before each of the 20 frames, 50 ms apart, moves the spinner
            // animation forward.
            ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            swipe.draw(canvas);
        }
        assertEquals("[a, b]", activity.myList.toString());
        // Sorting a copy checks that the shuffled list holds the same songs as myList, whatever
        // its order.
        List<String> shuffled = new ArrayList<>(activity.myShuffledList);
        Collections.sort(shuffled);
        assertEquals(activity.myList, shuffled);
        assertFalse(temp.exists());
        assertFalse(swipe.isRefreshing());
    }

    /** The platform ignores a repeated registration; Robolectric delivers once per registration. */
    private void registerOnce() {
        // Removing first, then adding, leaves exactly one registration however many the activity
        // made at start.
        activity.unregisterReceiver(activity.broadcastReceiver);
        activity.registerReceiver(activity.broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    private void sendAction(int index) throws Exception {
        registerOnce();
        // Index 0 is Previous, 1 is Pause or Play, 2 is Next; idleFor(0) lets the resulting
        // broadcasts be delivered on the main looper.
        notification().actions[index].actionIntent.send();
        idleFor(0);
    }

    @Test
    public void notificationActionsReachThePlayer() throws Exception {
        start("a.mp3", "b.mp3", "c.mp3");
        tap(0);
        sendAction(2);
        assertEquals("b", text(R.id.downloadedSongName));
        sendAction(1);
        assertFalse(activity.mp.isPlaying());
        sendAction(1);
        assertTrue(activity.mp.isPlaying());
        sendAction(0);
        assertEquals("a", text(R.id.downloadedSongName));
    }

    @Test
    public void callPausesAndResumesOnlyWhatItPaused() throws Exception {
        start("a.mp3");
        tap(0);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(activity.mp.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(activity.mp.isPlaying());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(activity.mp.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(activity.mp.isPlaying());

        // When the user has paused before the call, the song stays paused after the call ends;
        // only a pause the call made is undone.
        click(R.id.downloadPlayButton);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(activity.mp.isPlaying());
    }
}
