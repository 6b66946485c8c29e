package com.welritro;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brimevo.comm.LogUnit;

// 视频播放控件
public class  VideoMediaPlayer implements VideoPlayer {

	MediaPlayer player;

	SurfaceView mVideoPlayer;

	SurfaceHolder holder;

	final View layout;

	boolean mute;

	boolean created;
	
	/**
	 * rid is the id of a SurfaceView inside layout, whose Context also opens the url.
	 */
	public VideoMediaPlayer(View layout, int rid) {
		this.layout = layout;
		mVideoPlayer = (SurfaceView) layout.findViewById(rid);
	}

	@Override
	public int getState() {
		return player != null && player.isPlaying() ? 1 : 0;
	}

	@Override
	public void Play(String url) {
		try {
			if (player != null) {
				// The old player, playing, paused or finished, is released before the field is
				// replaced with a new one.
				Stop();
			}
			player = new MediaPlayer();
			player.setDataSource(layout.getContext(), Uri.parse(url));
			if (holder == null) {
				holder = mVideoPlayer.getHolder();
				// Added once: the callback reads the player field when the surface appears, so the
				// display is bound to whichever player is current at that moment.
				holder.addCallback(new MyCallBack());
			}
			// A surface that already exists fires no callback, so it is bound here.
			if (created) player.setDisplay(holder);
			player.prepare();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					VideoMediaPlayer.this.player.start();
					VideoMediaPlayer.this.player.setLooping(true);// 循环播放
				}
			});

		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}

	@Override
	public void Resume() {
		try {
			// A paused or finished player starts again without a new prepare.
			if (!player.isPlaying()) {
				player.start();
			}
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}

	@Override
	public void Pause() {
		try {
			if (player.isPlaying())
				player.pause();
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}

	@Override
	public void Mute(boolean is) {
		mute = is;
		try {
			player.setVolume(is ? 0 : 1, is ? 0 : 1);
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}

	@Override
	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	@Override
	public int getPostion() {
		try {
			return player.getCurrentPosition();
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
		// Also returned when no player exists, since the resulting exception is caught.
		return 0;
	}

	@Override
	public int setPostion(int Msec) {
		try {
			player.seekTo(Msec);
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
		// Always 0; the seek result is not reported.
		return 0;
	}

	@Override
	public void Stop() {
		try {

			if (player != null) {
				player.stop();
				player.reset();
				player.release();
			}
			// Cleared so that Play builds a fresh player; a released MediaPlayer cannot be reused.
			player = null;
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}

	}

	private class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			created = true;
			if (player != null) player.setDisplay(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			created = false;
		}
	}

	@Override
	public boolean getMute() {
		return mute;
	}

}
