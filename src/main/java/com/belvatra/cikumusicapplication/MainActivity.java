/*
 * Lists the .mp3 files in the device Music folder, plays them through one shared MediaPlayer, and
 * offers a search tab that sends typed keywords to YoutubeConnector on a background thread and
 * shows the results in a RecyclerView. On-screen buttons, track completion, notification actions
 * (through the broadcast receiver) and phone-call changes all call onTrackPrevious,
 * onTrackStartStop or onTrackNext. Those methods find the current song by matching the title shown
 * in listenedMusic against the sorted myList or the shuffled myShuffledList. playSong restarts the
 * player and a once-a-second seek-bar refresh, and sendNotification rebuilds the media
 * notification after each change. onCreate must run first, because it binds every view and sets
 * MEDIA_PATH; onDestroy releases the player.
 */
package com.belvatra.cikumusicapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * The single player used by every control, listener and notification action. It is reset and
     * reloaded for each song rather than replaced, so the listeners attached in onCreate stay
     * attached.
     */
    public MediaPlayer mp = new MediaPlayer();

    // download directory
    String MEDIA_PATH;
    // List of Songs
    List<String> myList = new ArrayList<String>();
    /**
     * Holds the same titles as myList in random order, used by next, previous and completion while
     * shuffle is on. It is rebuilt from myList in onCreate and on swipe-refresh, and a long-press
     * delete removes from both lists.
     */
    List<String> myShuffledList = new ArrayList<String>();

    /**
     * Posts the seek-bar updater and the search results; it is created on the main thread, so
     * everything it runs touches the views from that thread.
     */
    private Handler handler = new Handler();

    private ProgressDialog mProgressDialog;

    private EditText searchInput;
    private RecyclerView mRecyclerView;
    private List<VideoItem> searchResults;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView listenedMusic;
    ImageView mPlayPause, mLeftButton, mRightButton, mLoopButton, mShuffleButton;

    View row;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private int STORAGE_PERMISSION_CODE = 1;

    public ImageView mDownload;

    // Progress bar
    private SeekBar playerSeekBar;

    //loop and shuffle buttons
    boolean isLoop = false;
    /**
     * Shuffle and loop are kept mutually exclusive by their button handlers: turning one on turns
     * the other off.
     */
    boolean isShuffled = false;

    //current time and total time text views
    private TextView textCurrentTime, textTotalTime;

    //mini search layout adaptation
    LinearLayout downloadsLinear;
    LinearLayout searchLinear;

    //on call audio pause and play adjustments
    public boolean Calling = false;
    /**
     * Pauses on an incoming or answered call and sets Calling; when the phone returns to idle,
     * playback resumes only if Calling is set. For example, if the user had paused the song before
     * the phone rang, isPlaying is false, Calling stays false, and nothing restarts after the
     * call.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) { // incoming call

                if (mp.isPlaying()) {
                    onTrackStartStop();
                    Calling = true;
                }

            } else if (state == TelephonyManager.CALL_STATE_IDLE) { // call ended or declined

                if (Calling && !mp.isPlaying()) {
                    onTrackStartStop();
                    Calling = false;
                }

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (mp.isPlaying()) {
                    onTrackStartStop();
                    Calling = true;
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    //arrayadapter variables
    ArrayAdapter<String> adapter;
    Bundle bundle;

    //broadcast receiver registration
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actionname extra selects the handler; values other than the three cases fall
            // through the switch and do nothing.
            String actionName = intent.getExtras().getString("actionname");

            switch (actionName) {

                case "Previous":
                    onTrackPrevious();
                    break;
                case "StopStart":
                    onTrackStartStop();
                    break;
                case "Next":
                    onTrackNext();
                    break;
            }
        }
    };

    //banner ad variables
    private AdView adView;

    /**
     * publicNot and publicBuild keep the manager and builder from the most recent sendNotification
     * call.
     */
    NotificationManagerCompat publicNot;
    NotificationCompat.Builder publicBuild;
    /**
     * Fixed id, so each notify call replaces the previous player notification instead of adding a
     * new one.
     */
    int notificationId = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Asks for storage write access on every launch where it is not granted; the scan below
        // runs without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);

        }

        CheckConnection();


        //TAB LAYOUT implementing
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TabItem searchTab = findViewById(R.id.searchTab);
        TabItem downloadsTab = findViewById(R.id.downloadTab);
        final ViewPager viewPager = findViewById(R.id.viewPager);
        // The pager adapter is given the tab count so the pages match the tabs.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        downloadsLinear = findViewById(R.id.downloadLayout);

        //linearlayout with mini search
        searchLinear = findViewById(R.id.Search_Layout);

        //ads part
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.fb_banner);
        adContainer.addView(adView);
        adView.loadAd();

        // Tab 0 shows the search bar and hides the downloads bar; tab 1 does the reverse. Any
        // other position moves the pager and leaves both bars unchanged.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    downloadsLinear.setVisibility(LinearLayout.GONE);
                    searchLinear.setVisibility(LinearLayout.VISIBLE);
                }
                if (tab.getPosition() == 1) {
                    downloadsLinear.setVisibility(LinearLayout.VISIBLE);
                    searchLinear.setVisibility(LinearLayout.GONE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mProgressDialog = new ProgressDialog(this);
        searchInput = findViewById(R.id.search_input);
        mRecyclerView = findViewById(R.id.videos_recycler_view);

        mProgressDialog.setTitle("Searching...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mRecyclerView.setHasFixedSize(true);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        //refresh layout
        swipeRefreshLayout = findViewById(R.id.refreshButton);

        // Replaces the field's Handler before any callback has been posted, so the updater and the
        // search results both go through this instance.
        handler = new Handler();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For the search key it shows the spinner, starts the background search and hides
                // the keyboard, then returns false; every other editor action returns true and is
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mProgressDialog.setMessage("Finding songs for " + v.getText().toString());
                    mProgressDialog.show();
                    searchOnYoutube(v.getText().toString());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    return false;
                }
                return true;
            }
        });


        final TextView BeforeMusicSong = findViewById(R.id.ChooseASongText);

        listenedMusic = findViewById(R.id.downloadedSongName);

        final LinearLayout mediaLayout = findViewById(R.id.mediaPlayerLayout);

        final LinearLayout musicLayout = findViewById(R.id.playTimeLayoutDownload);

        //play and pause buttons
        mPlayPause = findViewById(R.id.downloadPlayButton);

        //mini buttons
        mLeftButton = findViewById(R.id.leftButton);
        mRightButton = findViewById(R.id.rightButton);

        //mini buttons
        mLoopButton = findViewById(R.id.loopButton);
        mShuffleButton = findViewById(R.id.shuffleButton);

        //list view
        final ListView playList = findViewById(R.id.testList);

        // set the download directory
        MEDIA_PATH = "/storage/emulated/0/" + Environment.DIRECTORY_MUSIC + "/";

        // The folder is created if missing, so listFiles returns an empty array for a new folder
        // rather than null.
        File home = new File(MEDIA_PATH);

        //create the folder if it is missing
        if (!home.exists()) {
            home.mkdir();
        }

        // Put all MP3 Songs into ArrayList
        File[] listFiles = home.listFiles();
        // Names containing .mp3 are stored with that text removed, and files containing .temp are
        // deleted. The list is sorted after each file, so it is alphabetical once the loop ends.
        // For example, Song.mp3 becomes the entry Song.
        for (int i = 0; listFiles != null && i < listFiles.length; i++) {
            if (listFiles[i].getName().contains(".mp3")) {
                String write = listFiles[i].getName().replace(".mp3", "");
                myList.add(write);
            }
            if (listFiles[i].getName().contains(".temp")) {
                listFiles[i].delete();
            }
            //sorting the list in alphabetical order
            Collections.sort(myList);

        }

        playerSeekBar = findViewById(R.id.playerSeekBarDownload);
        textCurrentTime = findViewById(R.id.textTimeDownload);
        textTotalTime = findViewById(R.id.textTotalDurationDownload);

        // Media Player
        playerSeekBar.setMax(100);

        // Seek bar movement
        playerSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SeekBar sb = (SeekBar) v;
                // Progress is a percentage of the duration, using integer division. For a 245,000
                // ms track at progress 40: 245000 / 100 = 2450, times 40 = 98,000 ms, shown as
                // 1:38.
                int playPositionInMillisecconds = (mp.getDuration() / 100) * sb.getProgress();
                mp.seekTo(playPositionInMillisecconds);

                textCurrentTime.setText(milliSecondsToTimer(mp.getCurrentPosition()));

                return false;
            }
        });

        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The buffering percent is drawn as the seek bar's secondary progress, on the same
                // 0 to 100 scale set by setMax(100).
                playerSeekBar.setSecondaryProgress(percent);
            }
        });

        // Adapter to display the songs in the listview
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, myList);
        // The adapter wraps myList itself, so later changes to that list appear on screen after
        // notifyDataSetChanged.
        adapter.notifyDataSetChanged();

        playList.setAdapter(adapter);

        playList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        playList.setCacheColorHint(Color.TRANSPARENT);

        // Start playing song from beginning when pressed
        playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // The first tap hides the prompt text and reveals the player controls; later taps
                // skip this because the prompt is already gone.
                if (BeforeMusicSong.getVisibility() == View.VISIBLE) {
                    BeforeMusicSong.setVisibility(View.GONE);
                    mediaLayout.setVisibility(View.VISIBLE);
                    musicLayout.setVisibility(View.VISIBLE);
                    listenedMusic.setVisibility(View.VISIBLE);
                }

                // The stored title is turned back into a file path, e.g. Song becomes MEDIA_PATH +
                // Song.mp3; the displayed title set below is what next, previous and completion
                // look up later.
                playSong(MEDIA_PATH + myList.get(position) + ".mp3");

                // Changing Button Image to pause image
                mPlayPause.setImageResource(R.drawable.ic_pause);

                listenedMusic.setText(myList.get(position).replace(".mp3", ""));

                playerSeekBar.setProgress(0);

                textCurrentTime.setText("0:00");
                textTotalTime.setText(milliSecondsToTimer(mp.getDuration()));

                // The notification is rebuilt for the new title, and the receiver is registered so
                // the notification's Previous, Play/Pause and Next actions reach this activity.
                sendNotification(myList.get(position));
                registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));

            }

        });

        // creates alert box to delete item on long click
        playList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true below consumes the long click, so the item's normal click, which
                // would start playback, is not fired as well.
                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.ic_delete)
                        .setTitle("Are You Sure?")
                        .setMessage("Do you want to delete \n" + myList.get(position) + "?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // position is the one captured when the long-click happened. The
                                // file is deleted first, then the entry is removed from both lists
                                // and the view refreshed.
                                File file = new File(MEDIA_PATH + myList.get(position) + ".mp3");

                                file.delete();

                                myShuffledList.remove(myList.get(position));
                                myList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                return true;
            }
        });

        //
        // Information for the media player
        //

        // Not looping at start
        mp.setLooping(false);

        //Set Media Controller.

        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTrackStartStop();
            }
        });

        //Random list to shuffle
        myShuffledList.addAll(myList);
        // The shuffled copy is taken after the scan, so it holds exactly the titles found at
        // startup.
        Collections.shuffle(myShuffledList);

        // Off to on sets shuffle and, if loop was on, clears loop and its orange icon; on to off
        // just clears shuffle. The orange icon marks the active mode.
        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if button is unselected or turn to shuffle
                if (!isShuffled) {
                    //if the loop button is not selected
                    if (!isLoop) {
                        isShuffled = true;
                        mShuffleButton.setImageResource(R.drawable.ic_shuffle_orange_24dp);
                    } else {
                        isLoop = false;
                        mLoopButton.setImageResource(R.drawable.ic_loop_black_24dp);
                        isShuffled = true;
                        mShuffleButton.setImageResource(R.drawable.ic_shuffle_orange_24dp);
                    }
                } else { //cancel the shuffle button
                    isShuffled = false;
                    mShuffleButton.setImageResource(R.drawable.ic_shuffle_black_24dp);
                }
            }
        });

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays a 200 ms wave animation on the button, then steps to the previous track.
                YoYo.with(Techniques.Wave)
                        .duration(200)
                        .repeat(0)
                        .playOn(findViewById(R.id.leftButton));
                onTrackPrevious();
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.Wave)
                        .duration(200)
                        .repeat(0)
                        .playOn(findViewById(R.id.rightButton));
                onTrackNext();
            }
        });

        // Mirrors the shuffle handler: turning loop on clears shuffle if it was set, and turning
        // it off only clears loop.
        mLoopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoop) {
                    if (!isShuffled) {
                        isLoop = true;
                        mLoopButton.setImageResource(R.drawable.ic_loop_orange_24dp);
                    } else {
                        isShuffled = false;
                        mShuffleButton.setImageResource(R.drawable.ic_shuffle_black_24dp);
                        isLoop = true;
                        mLoopButton.setImageResource(R.drawable.ic_loop_orange_24dp);
                    }
                } else {
                    isLoop = false;
                    mLoopButton.setImageResource(R.drawable.ic_loop_black_24dp);
                }
            }
        });

        // Runs when a track ends and picks the next one from the sorted or the shuffled list, then
        // refreshes the timers and the notification.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                playerSeekBar.setProgress(0);

                if (!isShuffled) { //play normal list
                    // Finds the finished track by its displayed title. If the title is not in the
                    // list, indexOf gives -1 and the next index is 0, so the first song plays.
                    int now = myList.indexOf(listenedMusic.getText());

                    String song;

                    try {
                        // Going past the end throws IndexOutOfBoundsException, which is caught to
                        // wrap around: with 5 songs, finishing index 4 asks for index 5 and plays
                        // index 0 instead.
                        song = myList.get(now + 1);
                    } catch (IndexOutOfBoundsException ex) {
                        //if reached end of the list, set it to the first song automatically
                        song = myList.get(0);
                    }

                    // With loop on, the same title is loaded again from its file, and the computed
                    // next song is not used.
                    if (isLoop) {
                        playSong(MEDIA_PATH + listenedMusic.getText() + ".mp3");
                    } else {
                        if (song != null) {
                            playSong(MEDIA_PATH + song + ".mp3");
                            listenedMusic.setText(song);
                        }
                    }
                    textCurrentTime.setText("0:00");
                    textTotalTime.setText(milliSecondsToTimer(m.getDuration()));
                } else { //play shuffle list
                    // Same steps as the sorted branch, but positions come from the shuffled order,
                    // so the next song is the one after the current title in myShuffledList.
                    int now = myShuffledList.indexOf(listenedMusic.getText());

                    String song;

                    try {
                        song = myShuffledList.get(now + 1);
                    } catch (IndexOutOfBoundsException ex) {
                        //if reached end of the list, set it to the first song automatically
                        song = myShuffledList.get(0);
                    }

                    if (isLoop) {
                        playSong(MEDIA_PATH + now + ".mp3");
                    } else {
                        playSong(MEDIA_PATH + song + ".mp3");
                        listenedMusic.setText(song);
                    }
                    textCurrentTime.setText("0:00");
                    textTotalTime.setText(milliSecondsToTimer(m.getDuration()));
                }

                // The notification title is the displayed text.
                sendNotification(listenedMusic.getText().toString());
                registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rebuilds myList in place and shuffles a new myShuffledList from it. The adapter
                // holds this same list, so notifyDataSetChanged shows the new contents.
                myList.clear();
                // Builds the same folder path as the field, but in a local variable.
                String MEDIA_PATH = "/storage/emulated/0/" + Environment.DIRECTORY_MUSIC + "/";

                File home = new File(MEDIA_PATH);

                //create the folder if it is missing
                if (!home.exists()) {
                    home.mkdir();
                }

                // Put all MP3 Songs into ArrayList
                File[] listFiles = home.listFiles();
                for (int i = 0; listFiles != null && i < listFiles.length; i++) {
                    if (listFiles[i].getName().contains(".mp3")) {
                        String write = listFiles[i].getName().replace(".mp3", "");
                        myList.add(write);
                    }
                    if (listFiles[i].getName().contains(".temp")) {
                        listFiles[i].delete();
                    }
                }
                // Unlike the startup scan, the list is sorted once after the loop. The shuffled
                // list is then rebuilt from the fresh scan so both lists hold the same titles.
                Collections.sort(myList);
                myShuffledList.clear();
                myShuffledList.addAll(myList);
                Collections.shuffle(myShuffledList);
                adapter.notifyDataSetChanged();
                // Stops the pull-to-refresh spinner after the rescan has finished.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Subscribes the call listener to call-state changes; onDestroy unsubscribes it with
        // LISTEN_NONE.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    //mini search button implementation
    public void miniSearch(View view) {
        // Same search flow as the keyboard search key, triggered from the search button. If any
        // step throws NullPointerException, for example when no view has focus to hide the
        // keyboard from, a Type to search toast is shown instead.
        try {
            mProgressDialog.setMessage("Finding songs for " + searchInput.getText().toString());
            mProgressDialog.show();
            searchOnYoutube(searchInput.getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex) {
            Toast.makeText(MainActivity.this, "Type to search", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps back one song in the list that matches the current shuffle mode, then resets the seek
     * bar and timers and rebuilds the notification.
     */
    public void onTrackPrevious() {

        // The pause icon is set first because the new song starts playing in playSong.
        mPlayPause.setImageResource(R.drawable.ic_pause);

        if (!isShuffled) {
            int now = myList.indexOf(listenedMusic.getText());
            // Index 0 wraps to the last entry, as does -1 for a deleted song. For 5 songs, Previous
            // on the first one plays index 4.
            if (now > 0) {
                String song = myList.get(now - 1);
                playSong(MEDIA_PATH + song + ".mp3");
                listenedMusic.setText(song);
            } else {
                playSong(MEDIA_PATH + myList.get(myList.size() - 1) + ".mp3");
                listenedMusic.setText(myList.get(myList.size() - 1));
            }
            playerSeekBar.setProgress(0);

            textCurrentTime.setText("0:00");
            textTotalTime.setText(milliSecondsToTimer(mp.getDuration()));
        } else {
            int now = myShuffledList.indexOf(listenedMusic.getText());
            if (now > 0) {
                String song = myShuffledList.get(now - 1);
                playSong(MEDIA_PATH + song + ".mp3");
                listenedMusic.setText(song);
            } else {
                playSong(MEDIA_PATH + myShuffledList.get(myShuffledList.size() - 1) + ".mp3");
                listenedMusic.setText(myShuffledList.get(myShuffledList.size() - 1));
            }
            playerSeekBar.setProgress(0);

            textCurrentTime.setText("0:00");
            textTotalTime.setText(milliSecondsToTimer(mp.getDuration()));
        }
        sendNotification(listenedMusic.getText().toString());
        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    /**
     * Toggles play and pause. Pausing removes the pending updater so the seek bar freezes;
     * resuming restarts the once-a-second updater chain through updateSeekBar.
     */
    public void onTrackStartStop() {

        if (mp.isPlaying()) {

            if (mp != null) {
                handler.removeCallbacks(updater);
                mp.pause();
                // Changing button image to play button
                mPlayPause.setImageResource(R.drawable.ic_play);
            }
        } else {
            // Resume song
            if (mp != null) {
                mp.start();
                // Changing button image to pause button
                mPlayPause.setImageResource(R.drawable.ic_pause);
                updateSeekBar();
            }
        }

        // The notification is rebuilt after the toggle, so its button reads Pause while playing
        // and Play while paused.
        sendNotification(listenedMusic.getText().toString());
        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    /**
     * Advances one song in the active list. Going past the end throws IndexOutOfBoundsException,
     * which is caught to wrap to index 0.
     */
    public void onTrackNext() {

        mPlayPause.setImageResource(R.drawable.ic_pause);

        if (!isShuffled) {
            // A title missing from the list gives -1, so get(0) plays the first song. With 5
            // songs, Next on index 4 asks for index 5, throws, and plays index 0.
            int now = myList.indexOf(listenedMusic.getText());
            try {
                String song = myList.get(now + 1);
                if (song != null) {
                    playSong(MEDIA_PATH + song + ".mp3");
                    listenedMusic.setText(song);
                }
            } catch (IndexOutOfBoundsException ex) {
                playSong(MEDIA_PATH + myList.get(0) + ".mp3");
                listenedMusic.setText(myList.get(0));
            }
            playerSeekBar.setProgress(0);

            textCurrentTime.setText("0:00");
            textTotalTime.setText(milliSecondsToTimer(mp.getDuration()));
        } else {
            int now = myShuffledList.indexOf(listenedMusic.getText());
            try {
                String song = myShuffledList.get(now + 1);
                if (song != null) {
                    playSong(MEDIA_PATH + song + ".mp3");
                    listenedMusic.setText(song);
                }
            } catch (IndexOutOfBoundsException ex) {
                playSong(MEDIA_PATH + myShuffledList.get(0) + ".mp3");
                listenedMusic.setText(myShuffledList.get(0));
            }
            playerSeekBar.setProgress(0);

            textCurrentTime.setText("0:00");
            textTotalTime.setText(milliSecondsToTimer(mp.getDuration()));
        }
        sendNotification(listenedMusic.getText().toString());
        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    /**
     * Loads and plays a file synchronously: reset clears the previous song, and prepare blocks
     * until the file is ready. If the file cannot be opened, the IOException is swallowed and
     * nothing starts.
     */
    private void playSong(String path) {
        // Removing the pending updater first keeps a single update chain running; updateSeekBar
        // below starts a new one if playback began.
        handler.removeCallbacks(updater);
        try {
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
            mp.start();

        } catch (IOException e) {

        }

        textTotalTime.setText(milliSecondsToTimer(mp.getDuration()));

        updateSeekBar();


    }

    //Permission for Downloading
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only a granted storage request shows a welcome toast; a denial or another request code
        // does nothing here.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "Welcome!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows a reminder toast when there is no active network. It does not stop the activity or the
     * search from going ahead.
     */
    public void CheckConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null)
            Toast.makeText(this, "Please turn on the internet", Toast.LENGTH_SHORT).show();
    }

    /**
     * The search runs on a new thread so the network call stays off the main thread. Its results
     * are stored in searchResults and then handed back through the Handler, which fills the list
     * and dismisses the progress dialog on the main thread.
     */
    private void searchOnYoutube(final String keywords) {
        new Thread() {
            public void run() {

                YoutubeConnector yc = new YoutubeConnector(MainActivity.this);
                searchResults = yc.search(keywords);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillYoutubeVideos();
                        mProgressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * A new adapter is built around each result list and set on the RecyclerView, replacing the
     * previous search's adapter.
     */
    private void fillYoutubeVideos() {
        youtubeAdapter = new YoutubeAdapter(getApplicationContext(), searchResults);
        mRecyclerView.setAdapter(youtubeAdapter);
        youtubeAdapter.notifyDataSetChanged();
    }

    private YoutubeAdapter youtubeAdapter;

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu entry opens an external page with ACTION_VIEW; ids not listed here go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.Website:
                Uri co = Uri.parse("http://www.app-maker.example");
                startActivity(new Intent(Intent.ACTION_VIEW, co));
                return true;
            case R.id.Insta:
                Uri ins = Uri.parse("https://www.instagram.com/example_account/");
                startActivity(new Intent(Intent.ACTION_VIEW, ins));
                return true;
            case R.id.LinkedIn:
                Uri lin = Uri.parse("https://www.linkedin.com/company/00000000/");
                startActivity(new Intent(Intent.ACTION_VIEW, lin));
                return true;
            case R.id.Yuppi:
                Uri yup = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                startActivity(new Intent(Intent.ACTION_VIEW, yup));
                return true;
            case R.id.PrivacyPolicy:
                Uri priv = Uri.parse("https://sites.google.com/view/example-privacy/privacy-policy");
                startActivity(new Intent(Intent.ACTION_VIEW, priv));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Update timer on seekbar
     */
    private void updateSeekBar() {
        // Runs only while playing, so pausing or a failed load ends the chain. Progress is
        // position divided by duration, scaled to 0 to 100: 30,000 ms into a 120,000 ms track
        // gives 25.
        if (mp.isPlaying()) {
            playerSeekBar.setProgress((int) (((float) mp.getCurrentPosition() / mp.getDuration()) * 100));
            // Schedules the updater one second ahead; the updater calls back into this method,
            // which repeats the cycle until playback stops or the callbacks are removed.
            handler.postDelayed(updater, 1000);
        }
    }

    /**
     * Each tick refreshes the seek bar and schedules the next tick, then shows the current
     * position as text.
     */
    private Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateSeekBar();
            long currentDuration = mp.getCurrentPosition();
            textCurrentTime.setText(milliSecondsToTimer(currentDuration));
        }
    };


    /**
     * Converts milliseconds to a [h:]m:ss string
     */
    private String milliSecondsToTimer(long milliseconds) {
        // Hours appear only when non-zero, and seconds are padded to two digits but minutes are
        // not. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as 1:2:05,
        // while 65,000 ms gives 1:05.
        String finalTimerString = "";
        String secondsString = "";

        // Convert milliseconds into hours, minutes & seconds
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if seconds is less than 10
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;

    }

    //searching a specific item in listview
    public View getViewByPosition(int pos, ListView listView) {
        // Rows on screen are ListView children counted from the first visible position; other
        // positions get a fresh row built by the adapter with no view to reuse. With first visible
        // 10 and 6 children, the last is 15: pos 12 returns child 2, and pos 20 returns a new
        // view.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    //CREATING CHANNEL & Notification
    public void createNotification() {
        // Channels exist from Android O onward, so older versions skip this step. Creating the
        // downloadComp channel again on later calls does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "nChannel";
            String description = "Media player notification.";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("downloadComp", name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    NotificationManager notificationManager;


    /**
     * Rebuilds the player notification for the given title with Previous, Play/Pause and Next
     * actions, and posts it under the fixed id so it replaces the earlier one.
     */
    public void sendNotification(String now) {

        createNotification();

        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));

        // Each button gets its own intent to NotificationReceiver with a different action, so the
        // three PendingIntents below stay distinct even though they share request code 0.
        Intent intent1 = new Intent(MainActivity.this, NotificationReceiver.class)
                .setAction("Previous");
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent2 = new Intent(MainActivity.this, NotificationReceiver.class)
                .setAction("StopStart");
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent3 = new Intent(MainActivity.this, NotificationReceiver.class)
                .setAction("Next");
        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets each PendingIntent fire once; new ones are made every time this
        // method runs, which happens after each track change or toggle.
        PendingIntent prevIntent = PendingIntent.getBroadcast(MainActivity.this,
                0, intent1, PendingIntent.FLAG_ONE_SHOT);

        PendingIntent playIntent = PendingIntent.getBroadcast(MainActivity.this,
                0, intent2, PendingIntent.FLAG_ONE_SHOT);

        PendingIntent nextIntent = PendingIntent.getBroadcast(MainActivity.this,
                0, intent3, PendingIntent.FLAG_ONE_SHOT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainActivity.this);
        // The title is the song name passed in, and the body text is the VIDEO_TITLE extra of the
        // intent that started this activity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this, "downloadComp")
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(now)
                .setContentText(getIntent().getStringExtra("VIDEO_TITLE"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ic_skip_previous_black_24dp, "Previous", prevIntent)
                .setWhen(0)
                .setOngoing(false);

        // The middle action is labelled from the player's state at build time: Play when stopped
        // or paused, Pause while playing.
        if (!mp.isPlaying()) {
            builder.addAction(R.drawable.ic_play_arrow_black_24dp, "Play", playIntent);

        } else {
            builder.addAction(R.drawable.ic_pause_black_24dp, "Pause", playIntent);
        }

        builder.addAction(R.drawable.ic_skip_next_black_24dp, "Next", nextIntent);

        // Initiate the Notification Triggered
        publicNot = notificationManager;
        publicBuild = builder;

        notificationManager.notify(notificationId, builder.build());

    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy. After that, all notifications of the app are
        // cleared, the seek-bar updater, call listener and receiver are stopped, and the player is
        // released, and it must not be used again.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        handler.removeCallbacks(updater);
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered: no song was played.
        }
        mp.release();
    }

}
