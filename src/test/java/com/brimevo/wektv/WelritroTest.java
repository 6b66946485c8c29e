/*
 * Exercises the com.welritro parts directly, with no activity. Native graphics mode makes
 * OsdHelper's bitmaps hold real pixels, which drawn counts. Private fields are read by reflection
 * to reach the drawing thread, the MediaPlayer inside VideoMediaPlayer, the static MP3 recorder
 * and the MediaPlayer's surface holder. AudioRecorder is used through static calls, so each start,
 * cancel and stop acts on the state the previous call left.
 */
package com.brimevo.wektv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.czt.mp3recorder.MP3Recorder;
import com.welritro.AudioHelper;
import com.welritro.AudioRecorder;
import com.welritro.OsdHelper;
import com.welritro.VideoMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** com.welritro parts as callers use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelritroTest {
    /**
     * Gives a fresh directory for each test, which is removed afterwards. The recordings are
     * written there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts the pixels whose alpha is not zero. 0 means the bitmap is fully transparent, and a
     * 200×60 bitmap can reach 12000.
     */
    private static int drawn(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) != 0) n++;
        return n;
    }

    @Test
    public void osdItemShowsThenExpires() throws Exception {
        List<Integer> shown = new CopyOnWriteArrayList<>();
        // The handler runs on the main looper, so it only sees a message when waitFor idles the
        // looper. It records the pixel count of each bitmap sent with what == 1.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) shown.add(drawn((Bitmap) msg.obj));
            }
        };
        OsdHelper osd = new OsdHelper(200, 60, handler);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setTextSize(30);
        // The item is registered under the key "title", which getItem looks up below.
        osd.addItem(new OsdHelper.OsdItem("Now playing", paint, 5, 40, 190, 50, 1500, "title"), true);
        TestApp.waitFor(() -> shown.size() == 1);
        assertTrue(shown.get(0) > 0);
        assertNotNull(osd.getItem("title"));

        // The second bitmap arrives after the item has expired. It is blank, and the item is gone.
        TestApp.waitFor(() -> shown.size() == 2);
        assertEquals(0, (int) shown.get(1));
        assertNull(osd.getItem("title"));

        Field thd = OsdHelper.class.getDeclaredField("runthd");
        thd.setAccessible(true);
        osd.release();
        ((Thread) thd.get(osd)).join(2000);
        assertFalse(((Thread) thd.get(osd)).isAlive());
    }

    @Test
    public void videoPlayerVolumeAndRecorder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestApp.mediaLasts(60000);
        FrameLayout layout = new FrameLayout(context);
        SurfaceView surface = new SurfaceView(context);
        surface.setId(R.id.play_page);
        layout.addView(surface);
        VideoMediaPlayer player = new VideoMediaPlayer(layout, R.id.play_page);
        // The state is 0 before Play and 1 after Play plus a 100 ms idle. The 60000 ms duration
        // comes from mediaLasts.
        assertEquals(0, player.getState());
        player.Play("http://127.0.0.1/video/1.mp4");
        TestApp.idle(100);
        assertEquals(1, player.getState());
        assertEquals(60000, player.getDuration());
        Field mp = VideoMediaPlayer.class.getDeclaredField("player");
        mp.setAccessible(true);
        ShadowMediaPlayer sound = shadowOf((MediaPlayer) mp.get(player));
        // a call the state does not allow throws, as on a device
        sound.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.Pause();
        assertEquals(0, player.getState());
        player.Resume();
        assertEquals(1, player.getState());
        player.Mute(true);
        // MediaPlayer volumes run from 0.0 to 1.0, so a sum of 0 is silence and a sum of 2 is both
        // channels at full.
        assertEquals(0f, sound.getLeftVolume() + sound.getRightVolume(), 0f);
        assertTrue(player.getMute());
        player.Mute(false);
        assertEquals(2f, sound.getLeftVolume() + sound.getRightVolume(), 0f);
        assertFalse(player.getMute());

        // a new song while paused, on a surface that exists: the old player is released and the
        // new one shown
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Every registered callback is told the surface exists, as a device would report it.
        holder.getCallbacks().forEach(c -> c.surfaceCreated(holder));
        MediaPlayer first = (MediaPlayer) mp.get(player);
        player.Pause();
        player.Play("http://127.0.0.1/video/2.mp4");
        // The player in use before the second Play has been released, which leaves its shadow in
        // the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Exactly one callback remains after the switch.
        assertEquals(1, holder.getCallbacks().size());
        Field display = MediaPlayer.class.getDeclaredField("mSurfaceHolder");
        display.setAccessible(true);
        // The new MediaPlayer was handed the surface holder, so the new video is shown on it.
        assertEquals(holder, display.get(mp.get(player)));
        player.Stop();
        assertEquals(0, player.getState());
        assertEquals(0, player.getDuration());

        int level = AudioHelper.setVolume(context, 60);
        assertTrue(level > 0);
        // Setting the volume to the level read back returns the same level.
        assertEquals(level, AudioHelper.setVolume(context, AudioHelper.getVolume(context)));

        String dir = tmp.getRoot() + "/";
        assertTrue(AudioRecorder.init(dir));
        AudioRecorder.start("room1");
        // Right after start the status is 0. It becomes 1 once recording begins on another thread,
        // and the file is created by then.
        assertEquals(0, AudioRecorder.getStatus());
        TestApp.waitFor(() -> AudioRecorder.getStatus() == 1);
        assertTrue(new File(dir, "room1.mp3").exists());
        assertFalse(AudioRecorder.isRecordOk());

        // the next song's recording stops this one; a song started just after a cancel keeps its
        // recording while the cancelled one is deleted
        Field rec = AudioRecorder.class.getDeclaredField("mMp3Recorder");
        rec.setAccessible(true);
        // The recorder field is static, so it is read with a null target.
        MP3Recorder room1 = (MP3Recorder) rec.get(null);
        AudioRecorder.start("room2");
        // Starting room2 replaces the static recorder, and the one for room1 has stopped.
        TestApp.waitFor(() -> rec.get(null) != room1);
        assertFalse(room1.isRecording());
        AudioRecorder.cancel();
        // room3 starts right after the cancel. room2's file is deleted, room3's is kept, and stop
        // then returns true with the status back at 0.
        AudioRecorder.start("room3");
        TestApp.waitFor(() -> !new File(dir, "room2.mp3").exists());
        assertTrue(new File(dir, "room3.mp3").exists());
        assertTrue(AudioRecorder.stop());
        assertEquals(0, AudioRecorder.getStatus());
    }
}
