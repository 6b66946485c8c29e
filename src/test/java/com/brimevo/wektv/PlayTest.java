package com.brimevo.wektv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.brimevo.comm.DataHandler;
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
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Queue and playback: KtvControl keeps the queue, KtvPlayer plays it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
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
        KtvData.QuerySong(1, 10, "", "", "", "", "abc", new DataHandler() {
            @Override
            public void onCallback(JsonResult result) {
                answer.set(result);
            }
        });
        TestApp.waitFor(() -> answer.get() != null);
        songs = (ArrayList<SongInfo>) answer.get().data;
    }

    @After
    public void tearDown() {
        ui.pause().stop().destroy();
    }

    private static void send(int code, SongInfo song) throws Exception {
        KtvConfig.controler.Send(new KtvMsg(code, song), null);
        Thread.sleep(100);
    }

    private static void waitPlaying(SongInfo song) throws Exception {
        TestApp.waitFor(() -> KtvConfig.ktvStatus.isPlaying == 1 && song.SongId.equals(KtvConfig.ktvStatus.PlayingId));
    }

    @Test
    public void orderedSongsPlayOneAfterAnotherThenThePublicSongsInTurn() throws Exception {
        TestApp.mediaLasts(SONG_MS);
        send(6, songs.get(0));
        send(6, songs.get(1));
        waitPlaying(songs.get(0));
        assertEquals(songs.get(0).Name, KtvConfig.ktvStatus.PlayingName);
        TestApp.idle(SONG_MS);
        waitPlaying(songs.get(1));
        TestApp.idle(SONG_MS);
        TestApp.waitFor(() -> KtvConfig.ktvStatus.isPlaying == 1 && KtvConfig.playingSong.isPlaying == 2);
        int ad = KtvConfig.adsSongs.indexOf(KtvConfig.playingSong);
        TestApp.idle(SONG_MS);
        waitPlaying(KtvConfig.adsSongs.get((ad + 1) % KtvConfig.adsSongs.size()));
    }

    @Test
    public void queueCommandsPutFirstRemovePlayNowAndNext() throws Exception {
        send(6, songs.get(0));
        waitPlaying(songs.get(0));
        send(6, songs.get(1));
        send(6, songs.get(2));
        send(7, songs.get(2));
        assertEquals("3,2", queue());
        send(9, songs.get(1));
        assertEquals("3", queue());
        send(8, songs.get(3));
        waitPlaying(songs.get(3));
        assertEquals("3", queue());
        send(0, null);
        waitPlaying(songs.get(2));
    }

    @Test
    public void queueRules() throws Exception {
        send(6, songs.get(0));
        waitPlaying(songs.get(0));
        SongInfo missing = KtvData.CopySong(songs.get(1));
        missing.SongId = "999";
        send(6, missing);
        send(6, songs.get(1));
        send(6, songs.get(1));
        assertEquals("duplicate add ignored", "999,2", queue());
        send(7, songs.get(1));
        assertEquals("put first moves the entry", "2,999", queue());
        send(7, missing);
        send(0, null);
        waitPlaying(songs.get(1));
        assertEquals("a failed video lookup moves on", "", queue());
    }

    /** The queued song ids, without the song playing now that heads it for display. */
    private static String queue() {
        StringBuilder ids = new StringBuilder();
        for (SongInfo s : new ArrayList<>(KtvConfig.selecteds)) {
            if (s != KtvConfig.playingSong) ids.append(ids.length() > 0 ? "," : "").append(s.SongId);
        }
        return ids.toString();
    }
}
