/*
 * A SupperPageView page whose Show ignores its Bundle and, through the handler inherited from
 * SupperPageView, runs reflash 400 ms later on that handler's thread.
 */
package com.brimevo.base.page;

import android.os.Bundle;
import android.view.View;

import com.brimevo.base.comm.SupperPageView;
import com.brimevo.model.AudioRecord;
import com.brimevo.model.SongInfo;

public class SupperAudioPage extends SupperPageView
{
	/**
	 * Song id kept as text, "0" until a caller assigns one.
	 */
	public String Recording_SongId = "0";

	public SupperAudioPage(int id, View view) {
		super(id,view,0);
	}

	@Override
	public void Show(Bundle bd) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reflash();
			}
		},400);
	}

	public void reflash() {
	}

	public void start(SongInfo song) {
	}
	public void stop() {
	}
	public void cancel() {
	}

	private void showShareQr(AudioRecord ar) {

	}

	private void share_audio(AudioRecord ar) {
	}
}
