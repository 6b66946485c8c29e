package com.brimevo.wektv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brimevo.core.KtvConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: the song server stand-in, the app's settings pointing at it, the start. */
public class TestApp {
    private static int port;
    private static Process server;

    /** Starts stubs/song_server.py once for all tests, on a free port. */
    public static synchronized int serverPort() throws Exception {
        if (server == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            server = new ProcessBuilder("python3", "stubs/song_server.py", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/song_server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (i > 100) throw e;
                    Thread.sleep(100);
                }
            }
        }
        return port;
    }

    /** Writes the settings file the app reads, pointing at the stand-in, and clears the shared state. */
    public static void useServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + serverPort();
        String ini = "[Setting]\r\nSongServer=" + base + "/\r\nNetServer=" + base + "\r\nSingerImgServer=" + base
                + "/singer\r\nSignKey=test-sign-key\r\nClientId=TEST01\r\nCompanyName=Test Company\r\nContact=Desk\r\nPhone=123\r\n";
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), KtvConfig.CONFIG_FILE))) {
            out.write(ini.getBytes(StandardCharsets.UTF_8));
        }
        KtvConfig.ktvStatus = new KtvConfig.KtvStatus();
        KtvConfig.selecteds.clear();
        KtvConfig.playeds.clear();
        KtvConfig.adsSongs.clear();
        KtvConfig.selected_count = 0;
        KtvConfig.ads_index = 0;
        KtvConfig.playingSong = null;
    }

    /** The host's part: every media lasts mediaMs. */
    public static void mediaLasts(int mediaMs) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(mediaMs, 10));
    }

    /** Launches MainActivity as the launcher does and follows the activity it starts. */
    public static ActivityController<UIActivity> launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<UIActivity> ui = Robolectric.buildActivity(UIActivity.class, next).setup();
        idle(1000);
        return ui;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (answers come on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle(50);
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }
}
