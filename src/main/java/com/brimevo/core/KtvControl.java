/*
 * Plays a karaoke queue and sends status to UI handlers. Send runs each command on a new thread
 * against static state in KtvConfig (the selecteds queue, playingSong, ktvStatus and player), then
 * posts message 1 to the caller's handler. Playback goes through PlaySong, which asks
 * KtvData.getVideo for a URL. Each status change goes out through setKtvStatus and DoCallback as
 * message 2 to statHandler and to every handler added by OnMessage. A status that reports
 * isPlaying 0 issues command 0, so a failed URL lookup moves on to the next song.
 */
package com.brimevo.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brimevo.comm.DataHandler;
import com.brimevo.comm.JSONHelper;
import com.brimevo.comm.LogUnit;
import com.brimevo.model.JsonResult;
import com.brimevo.model.KtvMsg;
import com.brimevo.model.SongInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class KtvControl
{
	private final String TAG = "KtvControl";
	private String ip;

	private int port;
	private ArrayList<Handler> handlers;
	public boolean isClose = false;

	public Handler statHandler;

	/**
	 * CallBackHandler may be null; DoCallback then notifies only the handlers added through
	 * OnMessage.
	 */
	public KtvControl(String IP, int Port, Handler CallBackHandler)
	{
		try
		{
			this.ip = IP;
			this.port = Port;
			this.handlers = new ArrayList<Handler>();
			this.statHandler = CallBackHandler;
		}
		catch (Exception e)
		{
			LogUnit.printStackTrace(e);
		}
	}

	public void Start()
	{
		isClose = false;
	}

	public void DoCallback(KtvMsg msg)
	{
		// Type 11 carries the status JSON from setKtvStatus. When that status reports isPlaying 0,
		// command 0 (PlayNext) is queued before the broadcast, so a stop or a failed load moves
		// the queue forward.
		if (msg.type == 11 && KtvConfig.ktvStatus.isPlaying == 0)
		{
			Send(new KtvMsg(0, 0), null);
		}
		JSONObject jobj = JSONHelper.ToJSONObject(JSONHelper.ToJSONString(msg));
		DoCallback(jobj);
	}

	public void DoCallback(final JSONObject data)
	{
		// Each broadcast runs on its own thread, so this method does not fix the order in which
		// two quick broadcasts reach a handler.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					String dataStr = JSONHelper.ToJSONString(data);
					Bundle b = new Bundle();
					// Receivers get the JSONObject in obj and its string form under the key
					// "message" in the Bundle, always with what set to 2.
					b.putString("message", dataStr);
					if (statHandler != null)
					{
						Message msg = statHandler.obtainMessage();
						msg.what = 2;
						msg.obj = data;
						msg.setData(b);
						statHandler.sendMessage(msg);
					}
					if (handlers != null)
					{

						for (int i = 0; i < handlers.size(); i++)
						{
							Message msg = handlers.get(i).obtainMessage();
							msg.what = 2;
							msg.obj = data;
							msg.setData(b);
							handlers.get(i).sendMessage(msg);
						}
					}
				}
				catch (Exception e)
				{
					// An exception ends the loop, so any handler after the failing one gets
					// nothing. Only the message, or "connect fail", is logged.
					LogUnit.i(TAG, e.getMessage() != null ? e.getMessage() : "connect fail");
				}
			}
		}.start();
	}

	public void Close()
	{
		this.isClose = true;
	}

	public void OnMessage(Handler handler)
	{
		handlers.add(handler);
	}

	private void PlaySong(final SongInfo song, final boolean isAds)
	{
		// A null song does nothing. Otherwise status 3 is broadcast before the asynchronous URL
		// lookup starts.
		if (song != null)
		{
			KtvConfig.ktvStatus.isPlaying = 3;
			setKtvStatus();
			KtvData.getVideo(song.SongId, isAds ? "&isads=1" : "", new DataHandler()
			{

				@Override
				public void onCallback(JsonResult result)
				{
					// On a missing result or URL the status drops to 0. That broadcast passes
					// through DoCallback and issues command 0, so the next song is tried.
					if (result == null || result.data == null)
					{
						KtvConfig.ktvStatus.isPlaying = 0;
						setKtvStatus();
					}
					else
					{
						song.Url = (String) result.data;
						// The song's isPlaying is 2 for an ad and 1 for a requested song. Send
						// cases 6 and 7 and checkPlayingToAlready use the value 1 to tell the two
						// apart.
						song.isPlaying = isAds ? 2 : 1;
						KtvConfig.playingSong = song;
						KtvConfig.player.play(KtvConfig.playingSong.Url);
					}
				}
			});
		}
	}

	private void PlayNext()
	{
		// The song playing now is shown at the head of the queue (KtvData.checkPlayingToAlready)
		// but is not the next one.
		KtvConfig.selecteds.remove(KtvConfig.playingSong);
		if (KtvConfig.selecteds.size() > 0)
		{
			SongInfo playing = KtvConfig.selecteds.get(0);
			PlaySong(playing, false);
			// The head is removed by index right after PlaySong starts its asynchronous lookup, so
			// it leaves the queue whether or not the fetch succeeds.
			KtvConfig.selecteds.remove(0);
		}
		else if (KtvConfig.adsSongs.size() > 0)// 没有已点歌曲插播广告
		{
			// Ads play in turn. With 3 ads and ads_index 3, the index wraps to 0, ad 0 plays and
			// the index becomes 1.
			if (KtvConfig.adsSongs.size() <= KtvConfig.ads_index)
			{
				KtvConfig.ads_index = 0;
			}
			SongInfo playing = KtvConfig.adsSongs.get(KtvConfig.ads_index);
			PlaySong(playing, true);
			KtvConfig.ads_index++;
		}
	}

	/**
	 * Any exception inside a case is printed, and callbackHandler still receives what 1 afterward.
	 */
	public void Send(final KtvMsg msg, final Handler callbackHandler)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					LogUnit.i(TAG, JSONHelper.ToJSONString(msg));
					command: switch (msg.type)
					{
						case 0:// 播放下一首
							PlayNext();
							break;
						case 1:// 重新播放
							if (KtvConfig.ktvStatus.isPlaying > 0 && KtvConfig.playingSong != null)
							{
								KtvConfig.player.play(KtvConfig.playingSong.Url);
							}
							break;
						case 2:// 原唱
							// ATrack chooses the player call: below 2 it selects audio track 0 or
							// 1, and 2 or more switches setChannel's two flags. For example,
							// ATrack 2 calls setChannel(true, false) here and setChannel(false,
							// true) in case 3. isMusic changes only when the player returns true.
							int track = KtvConfig.playingSong.ATrack;
							if (track < 2)
							{
								if (KtvConfig.player.setTrack(track == 0 ? 0 : 1))
								{
									KtvConfig.ktvStatus.isMusic = 0;
									setKtvStatus();
								}
							}
							else
							{
								if (KtvConfig.player.setChannel(track == 2, track != 2))
								{
									KtvConfig.ktvStatus.isMusic = 0;
									setKtvStatus();
								}
							}
							break;
						case 3:// 伴唱
							track = KtvConfig.playingSong.ATrack;
							if (track < 2)
							{
								if (KtvConfig.player.setTrack(track == 0 ? 1 : 0))
								{
									KtvConfig.ktvStatus.isMusic = 1;
									setKtvStatus();
								}
							}
							else
							{
								if (KtvConfig.player.setChannel(track != 2, track == 2))
								{
									KtvConfig.ktvStatus.isMusic = 1;
									setKtvStatus();
								}
							}
							break;
						case 4:// 暂停播放
							KtvConfig.player.pause();
							break;
						case 5:// 恢复播放
							KtvConfig.player.resume();
							break;
						case 7:// 第一个插播
						case 6:// 已点歌曲
							// Both cases match entries by SongId. Case 6 leaves the queue alone if
							// the id is already there, while case 7 removes every copy and inserts
							// the song at the head.
							if (msg.song != null)
							{
								for (int i = 0; i < KtvConfig.selecteds.size(); i++)
								{
									if (KtvConfig.selecteds.get(i).SongId.equals(msg.song.SongId))
									{
										if (msg.type == 6)// 如果是添加歌曲，则已存在，直接返回
										{
											// Leaves the switch, so the callbackHandler is
											// still notified at the end.
											break command;
										}
										KtvConfig.selecteds.remove(i);// 如果是第一个插播，则把已存在的删除，继续向后移
										// Stepping back keeps the index on the element that
										// shifted into the removed slot.
										i--;
									}
								}
								if (msg.type == 7)// 如果是第一个插播
								{
									KtvConfig.selecteds.add(0, msg.song);
								}
								else
								// 正常添加到后面
								{
									KtvConfig.selecteds.add(msg.song);
								}
								// The new song starts at once only when nothing is playing, or
								// when playingSong is set but is not a requested song (for example
								// an ad with isPlaying 2). Otherwise the change is only broadcast.
								if (KtvConfig.ktvStatus.isPlaying != 0
										&& (KtvConfig.playingSong == null || KtvConfig.playingSong.isPlaying == 1))
								{
									setKtvStatus();
								}
								else
								{
									PlayNext();
								}
							}
							break;
						case 8:// 点播
							if (msg.song != null)
							{
								// Plays the song directly and leaves selecteds unchanged.
								PlaySong(msg.song, false);
							}
							break;
						case 9:// 删除已点歌曲
							if (msg.song != null)
							{
								for (int i = 0; i < KtvConfig.selecteds.size(); i++)
								{
									if (KtvConfig.selecteds.get(i).SongId.equals(msg.song.SongId))
									{
										KtvConfig.selecteds.remove(i);
										i--;
									}
								}
								// The status is broadcast even when no entry matched.
								setKtvStatus();
							}
							break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (callbackHandler != null)
				{
					callbackHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	void setKtvStatus()
	{
		// Serializes the whole ktvStatus into a type-11 message for KtvConfig.controler's
		// DoCallback. That call may also queue command 0.
		KtvConfig.controler.DoCallback(new KtvMsg(11, JSONHelper.ToJSONString(KtvConfig.ktvStatus)));
	}

}
