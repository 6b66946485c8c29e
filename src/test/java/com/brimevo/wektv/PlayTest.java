/*
 * Tests the song queue and playback by sending numbered KtvMsg commands through
 * KtvConfig.controler. Results are read from KtvConfig's static status, queue list and player.
 * setUp starts the server, makes media last 600 s so nothing ends unplanned, launches the activity
 * and loads 10 songs, which the tests pick by index. From the assertions: 6 appends, 7 moves a
 * song to the head, 9 removes, 8 plays at once without touching the queue, 0 skips to the next
 * song and 1 replays. Tests wait with a mix of real sleeps and looper idling, because some steps
 * are timed in real time.
 */
package com.brimevo.wektv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevo.base.comm.SupperPageView;

import com.brimevo.core.KtvConfig;
import com.brimevo.core.KtvData;
import com.brimevo.model.JsonResult;
import com.brimevo.model.KtvMsg;
import com.brimevo.model.SongInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Queue and playback: KtvControl keeps the queue, KtvPlayer plays it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Used as the media length in the first test. Idling the looper by the same amount ends one
     * song.
     */
    private static final int SONG_MS = 3000;
    private ActivityController<UIActivity> ui;
    private ArrayList<SongInfo> songs;

    @SuppressWarnings("unchecked")
    @Before
    public void setUp() throws Exception {
        TestApp.useServer();
        TestApp.mediaLasts(600000);
        ui = TestApp.launch();
        AtomicReference<JsonResult> answer = new AtomicReference<>();
        // Page 1, 10 rows, with no filters or keyword.
        KtvData.QuerySong(1, 10, "", "", "", "", "abc", DataTest.handler(answer));
        TestApp.waitFor(() -> answer.get() != null);
        songs = (ArrayList<SongInfo>) answer.get().data;
    }

    @After
    public void tearDown() {
        ui.pause().stop().destroy();
    }

    private static void send(int code, SongInfo song) throws Exception {
        KtvConfig.controler.Send(new KtvMsg(code, song), null);
        // The 100 ms real pause gives each command time to take effect before the next command or
        // assertion.
        Thread.sleep(100);
    }

    /** A song change locks the play bar's buttons and holds the next announcement for 3 s (real time). */
    private void waitUnlocked() throws Exception {
        View next = ui.get().findViewById(R.id.ctr_next);
        // Waits for the fade first and then for full alpha. Waiting only for full alpha could pass
        // before the lock began.
        TestApp.waitFor(() -> next.getAlpha() < 1);
        TestApp.waitFor(() -> next.getAlpha() == 1);
    }

    private static void waitPlaying(SongInfo song) throws Exception {
        // A song counts as playing when the status says playing (1) and its id matches the given
        // song.
        TestApp.waitFor(() -> KtvConfig.ktvStatus.isPlaying == 1 && song.SongId.equals(KtvConfig.ktvStatus.PlayingId));
    }

    @Test
    public void orderedSongsPlayOneAfterAnotherThenThePublicSongsInTurn() throws Exception {
        waitUnlocked(); // the public song started first
        // From here on, each new song lasts 3 s.
        TestApp.mediaLasts(SONG_MS);
        send(6, songs.get(0));
        send(6, songs.get(1));
        waitPlaying(songs.get(0));
        assertEquals(songs.get(0).Name, KtvConfig.ktvStatus.PlayingName);
        // a new song is announced; its replay is not a new song
        TextView toast = ui.get().findViewById(R.id.toast_text);
        // The expected text is playing_msg formatted with the song's name.
        String announced = ui.get().getString(R.string.playing_msg, songs.get(0).Name);
        TestApp.waitFor(() -> toast.getText().toString().equals(announced));
        // Clearing the toast makes any announcement caused by the replay visible.
        toast.setText("");
        MediaPlayer first = mediaPlayer();
        // The replay creates a new MediaPlayer. Once it has started, the toast must still be
        // empty.
        send(1, null);
        TestApp.waitFor(() -> mediaPlayer() != first && shadowOf(mediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
        Thread.sleep(300);
        TestApp.idle(300);
        assertEquals("", toast.getText().toString());
        // One song length of looper time ends songs.get(0), and songs.get(1) follows from the
        // queue.
        TestApp.idle(SONG_MS);
        waitPlaying(songs.get(1));
        TestApp.idle(SONG_MS);
        TestApp.waitFor(() -> KtvConfig.ktvStatus.isPlaying == 1 && KtvConfig.playingSong.isPlaying == 2);
        // The song reached after the queue empties is found in adsSongs.
        int ad = KtvConfig.adsSongs.indexOf(KtvConfig.playingSong);
        TestApp.idle(SONG_MS);
        // The next public song follows in list order and wraps with the modulo. With 3 songs and
        // index 2, the next is index 0.
        waitPlaying(KtvConfig.adsSongs.get((ad + 1) % KtvConfig.adsSongs.size()));
    }

    @Test
    public void queueCommandsPutFirstRemovePlayNowAndNext() throws Exception {
        send(6, songs.get(0));
        waitPlaying(songs.get(0));
        send(6, songs.get(1));
        send(6, songs.get(2));
        // After adding songs 1 and 2, put-first on song 2 gives "3,2".
        send(7, songs.get(2));
        assertEquals("3,2", queue());
        // Removing song 1 leaves "3".
        send(9, songs.get(1));
        assertEquals("3", queue());
        // "Backing" carries over to a new song, by its own rule (ATrack 3: the left channel)
        KtvConfig.ktvStatus.isMusic = 1;
        assertEquals(3, songs.get(3).ATrack);
        send(8, songs.get(3));
        waitPlaying(songs.get(3));
        // Left volume 1 and right 0 is the backing mix for ATrack 3.
        TestApp.waitFor(() -> shadowOf(mediaPlayer()).getLeftVolume() == 1f && shadowOf(mediaPlayer()).getRightVolume() == 0f);
        // Play-now leaves the queue as it was.
        assertEquals("3", queue());
        // Next then plays the head of the queue, songs.get(2).
        send(0, null);
        waitPlaying(songs.get(2));
    }

    @Test
    public void queueRules() throws Exception {
        send(6, songs.get(0));
        waitPlaying(songs.get(0));
        // A copy with id 999 is queued as a song the server has no video for.
        SongInfo missing = KtvData.CopySong(songs.get(1));
        missing.SongId = "999";
        send(6, missing);
        send(6, songs.get(1));
        send(6, songs.get(1));
        assertEquals("duplicate add ignored", "999,2", queue());
        send(7, songs.get(1));
        assertEquals("put first moves the entry", "2,999", queue());
        // Moving 999 back to the head gives "999,2". Next then fails to look up 999 and goes on to
        // song 2, which leaves the queue empty.
        send(7, missing);
        send(0, null);
        waitPlaying(songs.get(1));
        assertEquals("a failed video lookup moves on", "", queue());
    }

    @Test
    public void playPageDrivesThePlayerAndShowsTheQueue() throws Exception {
        UIActivity activity = ui.get();
        waitUnlocked(); // the public song's change
        send(6, songs.get(2));
        waitPlaying(songs.get(2));
        waitUnlocked();
        // The Home play box opens the play page with its control bar shown.
        activity.findViewById(R.id.home_playbox).performClick();
        TestApp.idle(1000);
        View bar = activity.findViewById(R.id.play_controlbox);
        TextView play = activity.findViewById(R.id.ctr_play), music = activity.findViewById(R.id.ctr_music);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The first click pauses. A second click within a second is ignored, so the player stays
        // paused.
        play.performClick();
        TestApp.waitFor(() -> shadowOf(mediaPlayer()).getState() == ShadowMediaPlayer.State.PAUSED);
        assertEquals(activity.getString(R.string.ctr_play), play.getText().toString());
        play.performClick();
        assertEquals("locked for a second", ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer()).getState());
        // queue changes leave the paused song where it is
        MediaPlayer paused = mediaPlayer();
        // Adding and removing songs while paused must neither replace nor restart the paused
        // player.
        send(6, songs.get(1));
        send(9, songs.get(1));
        send(6, songs.get(0));
        TestApp.idle(500);
        assertEquals(paused, mediaPlayer());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(paused).getState());
        assertEquals(songs.get(2).SongId, KtvConfig.ktvStatus.PlayingId);
        // Waits past the one-second lock so the next click resumes play.
        Thread.sleep(1100);
        play.performClick();
        TestApp.waitFor(() -> shadowOf(mediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(activity.getString(R.string.ctr_pause), play.getText().toString());

        // The music button switches the mix to left volume 0 and right 1.
        music.performClick();
        TestApp.waitFor(() -> shadowOf(mediaPlayer()).getLeftVolume() == 0f && shadowOf(mediaPlayer()).getRightVolume() == 1f);
        assertEquals(activity.getString(R.string.ctr_music), music.getText().toString());

        send(6, songs.get(0));
        // The duplicate add of songs.get(0) is ignored, so the queue is songs 0 and 1. The panel
        // lists selecteds in order, and already_num shows 2 because the playing song heading the
        // list is not counted.
        send(6, songs.get(1));
        activity.findViewById(R.id.ctr_already).performClick();
        TestApp.idle(500);
        View panel = activity.findViewById(R.id.play_already_page);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup rows = panel.findViewById(R.id.already_list_page_0);
        for (int i = 0; i < 3; i++) {
            assertEquals(KtvConfig.selecteds.get(i).Name, ((TextView) rows.getChildAt(i).findViewById(R.id.song_name)).getText().toString());
        }
        assertEquals("2", ((TextView) activity.findViewById(R.id.already_num)).getText().toString());
        // the count stays readable on the focused Queue button
        View queueButton = activity.findViewById(R.id.ctr_already);
        activity.getPageObject(SupperPageView.CommPages.Play).setFocusClickView(queueButton);
        assertNotEquals(((GradientDrawable) queueButton.getBackground()).getColor().getDefaultColor(),
                ((TextView) activity.findViewById(R.id.already_num)).getCurrentTextColor());

        // This socket listens but never answers, so the lookup for the next song hangs and the
        // loading box shows. Once the try block closes the socket, that lookup fails and playback
        // goes on to songs.get(1), as in queueRules.
        try (ServerSocket silent = new ServerSocket(0)) {
            String server = KtvConfig.song_server;
            KtvConfig.song_server = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            activity.findViewById(R.id.ctr_next).performClick();
            TestApp.waitFor(() -> activity.findViewById(R.id.osd_loading_box).getVisibility() == View.VISIBLE);
            KtvConfig.song_server = server;
        }
        waitPlaying(songs.get(1));
        TestApp.waitFor(() -> activity.findViewById(R.id.osd_loading_box).getVisibility() == View.GONE);

        // A key shows the control bar. A touch then restarts its countdown, so the bar is still
        // shown 7.5 s after the touch and is gone only after a further 15.1 s.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        TestApp.idle(10000);
        // a touch restarts the countdown (the idle time is counted in real seconds)
        Thread.sleep(3000);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(1500);
        TestApp.idle(6000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TestApp.idle(15100);
        assertEquals("the bar hides after 15 s", View.GONE, bar.getVisibility());
        // Back on the play page asks for confirm_play_exit, and OK returns focus to Home.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle(700);
        View dialog = activity.findViewById(R.id.dialog_box);
        assertEquals(activity.getString(R.string.confirm_play_exit), ((TextView) dialog.findViewWithTag("msgtxt")).getText().toString());
        dialog.findViewWithTag("msgbtn1").performClick();
        TestApp.idle(500);
        assertEquals(SupperPageView.CommPages.Home.ordinal(), activity.focus_page_id);
    }

    /**
     * Reads the private "player" field declared on the runtime class of KtvConfig.player. A replay
     * replaces this instance. HomePagesTest also uses it.
     */
    static MediaPlayer mediaPlayer() throws Exception {
        Field field = KtvConfig.player.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(KtvConfig.player);
    }

    /** The queued song ids, without the song playing now that heads it for display. */
    private static String queue() {
        StringBuilder ids = new StringBuilder();
        // Iterates over a copy, so that a change made to the queue during the loop does not
        // disturb it. The playing song is excluded by identity, and commas go only between ids.
        for (SongInfo s : new ArrayList<>(KtvConfig.selecteds)) {
            if (s != KtvConfig.playingSong) ids.append(ids.length() > 0 ? "," : "").append(s.SongId);
        }
        return ids.toString();
    }
}
