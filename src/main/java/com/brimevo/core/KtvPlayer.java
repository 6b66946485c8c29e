/*
 * Drives one MediaPlayer at a time and mirrors its state into KtvConfig.ktvStatus. play posts its
 * work to the main looper, releases any previous player and prepares the new URL asynchronously.
 * The prepared, completion and error callbacks then update the status and push it through
 * KtvConfig.controler. pause and resume may arrive before preparation ends, so the paused flag is
 * read in onPrepared and a paused request is never started. The surface holder is kept so that
 * each new player is attached to the current display.
 */
package com.brimevo.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.brimevo.comm.LogUnit;
import com.brimevo.model.KtvMsg;

/**
 * Plays the songs KtvControl hands it and reports the playing state: isPlaying 1 with the song's
 * id and name when it starts, 0 when it ends or fails, each broadcast as a type 11 status. While
 * paused it reads 2 (set, not broadcast).
 */
public class KtvPlayer {
    private Context context;
    private MediaPlayer player;
    private SurfaceHolder holder;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only between onPrepared and the next stop or release; pause and resume check it because
     * MediaPlayer rejects start and pause before it is prepared.
     */
    private boolean prepared = false;
    private boolean paused = false;

    public KtvPlayer(Context context) {
        this.context = context;
    }

    public void play(final String url) {
        // Posted so the player is created on the main thread, whose looper then delivers the
        // player's callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    release();
                    // Cleared so that a pause made during the previous song does not hold the new
                    // one.
                    paused = false;
                    player = new MediaPlayer();
                    setDisplay(holder);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            prepared = true;
                            if (!paused) mp.start();
                            KtvConfig.ktvStatus.isPlaying = paused ? 2 : 1;
                            // KtvConfig.playingSong must already be set; it is read when
                            // preparation finishes, not when play was called.
                            KtvConfig.ktvStatus.PlayingId = KtvConfig.playingSong.SongId;
                            KtvConfig.ktvStatus.PlayingName = KtvConfig.playingSong.Name;
                            sendStatus();
                            // the original/accompaniment choice carries over, by this song's track rule
                            KtvConfig.controler.Send(new KtvMsg(KtvConfig.ktvStatus.isMusic == 1 ? 3 : 2, KtvConfig.ktvStatus.isMusic), null);
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopped();
                        }
                    });
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            stopped();
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call onCompletion and stopped runs once.
                            return true;
                        }
                    });
                    player.setDataSource(context, android.net.Uri.parse(url));
                    player.prepareAsync();
                } catch (Exception e) {
                    LogUnit.printStackTrace(e);
                    // A bad URL or a failing data source is reported like the end of a song, as
                    // isPlaying 0.
                    stopped();
                }
            }
        });
    }

    private void stopped() {
        prepared = false;
        KtvConfig.ktvStatus.isPlaying = 0;
        sendStatus();
    }

    private void sendStatus() {
        // Skipped while no controller exists, so the player can run without one.
        if (KtvConfig.controler != null) KtvConfig.controler.setKtvStatus();
    }

    public void pause() {
        paused = true;
        // The status changes only once the song is prepared; before that, onPrepared turns the
        // paused flag into state 2.
        if (prepared) KtvConfig.ktvStatus.isPlaying = 2;
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    public void resume() {
        paused = false;
        if (prepared) KtvConfig.ktvStatus.isPlaying = 1;
        // The prepared check keeps start from being called on a player that is still preparing;
        // onPrepared starts it instead.
        if (player != null && prepared && !player.isPlaying()) player.start();
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Selects the index-th audio track of the song; false when it has no such track.
     */
    public boolean setTrack(int index) {
        try {
            MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
            for (int i = 0; i < tracks.length; i++) {
                // index counts only audio tracks, through the post-decrement. For example, with
                // tracks [video, audio, audio] and index 1, i=1 fails the test and leaves index at
                // 0, and i=2 matches, so selectTrack(2) runs. With no player, the exception is
                // caught and the result is false.
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO && index-- == 0) {
                    player.selectTrack(i);
                    return true;
                }
            }
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return false;
    }

    /**
     * Plays only the chosen stereo sides.
     */
    public boolean setChannel(boolean left, boolean right) {
        try {
            // For example, (true, false) gives volumes 1 and 0, so only the left side is heard.
            // Without a player, the thrown exception makes the result false.
            player.setVolume(left ? 1f : 0f, right ? 1f : 0f);
            return true;
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return false;
    }

    public void setDisplay(SurfaceHolder holder) {
        // Stored before the check, so that a holder given while no player exists is still attached
        // by the next play.
        this.holder = holder;
        try {
            if (player != null && holder != null) player.setDisplay(holder);
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
    }
}
