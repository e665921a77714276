/*
 * Checks the search tab from end to end. MainActivity's search runs YoutubeConnector off the main
 * thread against a local HTTP server that answers from a catalogue, shows a dialog while waiting,
 * and then fills the RecyclerView with the returned titles. Each test gets its own server, and the
 * root URL property is set before the activity starts.
 */
package com.belvatra.cikumusicapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.YoutubeSearchStub;

public class SearchTest extends MusicFolderTestBase {

    private YoutubeSearchStub stub;

    @Before
    public void startStub() throws Exception {
        // Port 0 lets the system choose a free port. The property is set before start() so a
        // connector built afterwards sends its requests to this server.
        stub = new YoutubeSearchStub(0);
        System.setProperty(YoutubeConnector.ROOT_URL_PROPERTY, stub.rootUrl());
    }

    @After
    public void stopStub() {
        stub.stop();
        // Clearing the property keeps later tests from reaching a stopped server.
        System.clearProperty(YoutubeConnector.ROOT_URL_PROPERTY);
    }

    /** Idles the main looper until the worker has handed its results over and the dialog is gone. */
    private List<String> shownTitles() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The search does real network I/O off the main thread, so the test waits in wall time, up
        // to 200 × 50 ms = 10 s. After each sleep it runs main-thread work the worker has posted.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            idleFor(0);
        }
        assertFalse(dialog.isShowing());
        // Gives the RecyclerView time to lay out its new rows.
        idleFor(100);
        RecyclerView results = activity.findViewById(R.id.videos_recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i)).getText().toString());
        }
        // Equal counts show that every result has a visible row, so none was missed by reading
        // only attached children.
        assertEquals(results.getAdapter().getItemCount(), titles.size());
        return titles;
    }

    @Test
    public void keyboardSearchListsSongsMatchingEveryWord() throws Exception {
        start();
        EditText input = activity.findViewById(R.id.search_input);
        // Robolectric's getCurrentFocus answers only what the test sets.
        shadowOf(activity).setCurrentFocus(input);
        input.setText("lantern TRIO");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Every word must match, with case ignored; the titles appear in the order the server
        // returned them.
        assertEquals(List.of("Blue River Morning", "Night Train Blues"), shownTitles());
    }

    @Test
    public void miniSearchRunsWithoutFocusAndAsksToType() throws Exception {
        start();
        ((EditText) activity.findViewById(R.id.search_input)).setText("city lights");
        // Called with a null view and no focused view set, it is expected to toast and still run
        // the search.
        activity.miniSearch(null);
        assertEquals("Type to search", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Neon Night Drive", "City Lights Remix"), shownTitles());
    }

    @Test
    public void noMatchOrNoServiceLeavesTheListEmpty() throws Exception {
        start();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("polka");
        activity.miniSearch(null);
        assertEquals(List.of(), shownTitles());

        // With the server stopped, the request fails; the connector's caught IOException yields an
        // empty list, and the activity must keep running.
        stub.stop();
        input.setText("rain");
        activity.miniSearch(null);
        assertEquals(List.of(), shownTitles());
        assertFalse(activity.isFinishing());
    }
}
