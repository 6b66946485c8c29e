/*
 * Static helpers that query the song server's api.php over HTTP and shape the answers for the
 * player and the UI. Each query builds its URL from KtvConfig.song_server. When isHttp is set, the
 * data string of a successful response is parsed again into a JsonResult, and gson's LinkedTreeMap
 * rows are then turned into SongInfo objects or singer maps. setAlreadyData rebuilds
 * KtvConfig.selecteds from saved ids and downloads, fills in missing titles through loadSongids,
 * and calls checkPlayingToAlready. updatePlayed keeps the playing song at the front of
 * KtvConfig.playeds. All results arrive through DataHandler callbacks.
 */
package com.brimevo.core;

import android.os.Handler;
import android.os.Message;

import com.brimevo.comm.DataHandler;
import com.brimevo.comm.HttpHelper;
import com.brimevo.comm.JSONHelper;
import com.brimevo.comm.LogUnit;
import com.brimevo.model.JsonResult;
import com.brimevo.model.ResultEnum;
import com.brimevo.model.SongInfo;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class KtvData
{
	/**
	 * When true, a successful HttpHelper result holds the raw body, and the JsonResult parsed from
	 * it replaces that result. getVideo parses the body whatever this flag says.
	 */
	public static boolean isHttp = true;

	/**
	 * Returns null for null input, for an empty row list, or for any failure such as a missing key
	 * or a Sex that is not an integer, so callers must read null as no songs.
	 */
	public static ArrayList<SongInfo> changeSongDataModel(Object Data)
	{
		try
		{
			ArrayList<SongInfo> allData = new ArrayList<SongInfo>();
			if (Data != null)
			{
				// Data must be the list of maps gson builds for an untyped JSON array. Any other
				// shape fails here and the method returns null.
				ArrayList<LinkedTreeMap<String, Object>> songs = (ArrayList<LinkedTreeMap<String, Object>>) Data;
				int len = songs.size();
				for (int i = 0; i < len; i++)
				{
					LinkedTreeMap<String, Object> song = songs.get(i);
					SongInfo s = new SongInfo();
					s.SongId = song.get("ID").toString();
					s.Name = song.get("Name").toString();
					Object Actor2 = song.get("Actor2");
					// Example: Actor "A B" with Actor2 "C" gives "A B/C". An empty or missing
					// Actor2 leaves just "A B".
					s.Actor = song.get("Actor").toString() + (Actor2 != null && !Actor2.toString().isEmpty() ? "/" + Actor2.toString() : "");

					s.Mv = song.get("Mv").toString();
					s.Type = song.get("Type").toString();
					s.Tags = song.get("Tags").toString();
					// ATrack is read from the Sex field. KtvControl uses it to choose tracks or
					// channels.
					s.ATrack = Integer.valueOf(song.get("Sex").toString());
					String actor = song.get("Actor").toString();
					// Only the first actor is used for the image. "A B" gives singer_img_server +
					// "/A+B.jpg".
					s.ActorImg = String.format("%s/%s.jpg", KtvConfig.singer_img_server, URLEncoder.encode(actor, "utf-8"));
					allData.add(s);
				}
				if (allData.size() > 0)
				{
					return allData;
				}
			}
		}
		catch (Exception e)
		{
			LogUnit.i("KtvData", "changeDataModel Error");
		}
		return null;
	}

	public static SongInfo CopySong(SongInfo s)
	{
		String json = JSONHelper.ToJSONString(s);
		// The result is a new object rebuilt from JSON, so setting fields on it, as updatePlayed
		// does with isPlaying, leaves s unchanged.
		return JSONHelper.ToObject(json, new SongInfo().getClass());
	}

	public static void loadSongids(String ids, DataHandler callback)
	{
		// Looks the ids up with no type first. The private overload retries with type 7 when
		// nothing comes back.
		loadSongids(ids, "", callback);
	}

	private static void loadSongids(final String ids, final String type, final DataHandler callback)
	{
		// ids goes into the URL unencoded, and at most 100 rows are returned from page 1. The type
		// argument fills type_val, while the type parameter is the literal text "type".
		String url = String.format("%sapi.php?t=songs&page=1&pagesize=100&stat=-1&type=type&type_val=%s&ids=%s", KtvConfig.song_server, type, ids);
		HttpHelper.get(url, new DataHandler()
		{
			@Override
			public void onCallback(JsonResult result)
			{
				try
				{
					ArrayList<SongInfo> list = null;
					if (isHttp && result.status == ResultEnum.Success.ordinal())
					{
						result = JSONHelper.ToObject((String) result.data, result.getClass());
					}
					if (result.status == ResultEnum.Success.ordinal())
					{
						if (result.data != null)
						{
							list = changeSongDataModel(result.data);
						}
						else
						{
							list = new ArrayList<SongInfo>();
						}
						// The retry happens only on the first pass. The second call passes "7",
						// which is not empty, so one lookup makes at most two requests and the
						// callback fires once, from the last one. A failed status is passed on
						// unchanged.
						if ((list == null || list.size() == 0) && (type == null || type.isEmpty()))
						{
							loadSongids(ids, "7", callback);
							return;
						}
					}
				}
				catch (Exception e)
				{
					// A body that fails to parse or convert reaches the callback as a failure.
					result = new JsonResult(ResultEnum.Fail.ordinal(), null);
				}
				callback.Callback(result);
			}
		}, 0);
	}

	public static void QuerySong(int page, int size, String type, String val, String sort, String kwd, String qt, DataHandler callback)
	{
		// These overloads take downSong from KtvConfig.allowDownSong when it is not given, and
		// pass alreadyData false and ids null.
		QuerySong(page, size, type, val, sort, kwd, qt, KtvConfig.allowDownSong, false, null, callback);
	}

	public static void QuerySong(int page, int size, String type, String val, String sort, String kwd, String qt, boolean downSong, DataHandler callback)
	{
		QuerySong(page, size, type, val, sort, kwd, qt, downSong, false, null, callback);
	}

	public static void QuerySong(final int page, final int size, String type, String val, String sort, String kwd, final String qt, final boolean downSong,
			boolean alreadyData, String ids, final DataHandler callback1)
	{
		try
		{
			// stat is -1 when downSong is set and 1 otherwise. ids is appended raw right after the
			// stat number, so it has to start with its own & to form a separate parameter.
			String UrlFormat = "%sapi.php?t=songs&page=%d&pagesize=%d&type=%s&val=%s&sort=%s&kwd=%s&qt=%s&stat=%d%s";
			// Only val and kwd are encoded. A null val or kwd makes encode throw, and the outer
			// catch logs it without calling back.
			val = URLEncoder.encode(val, "utf-8");// 传递中文参数要进行编码
			kwd = URLEncoder.encode(kwd, "utf-8");
			String url = String.format(UrlFormat, KtvConfig.song_server, page, size, type, val, sort, kwd, qt, downSong ? -1 : 1, ids == null ? "" : ids);
			HttpHelper.get(url, new DataHandler()
			{
				@Override
				public void onCallback(JsonResult result)
				{
					try
					{
						if (isHttp && result.status == ResultEnum.Success.ordinal())
						{
							result = JSONHelper.ToObject((String) result.data, result.getClass());
						}
						// data becomes the SongInfo list or null. If anything here throws,
						// callback1 is never called.
						result.data = changeSongDataModel(result.data);
						callback1.Callback(result);
					}
					catch (Exception e)
					{
						LogUnit.printStackTrace(e);
					}
				}
			}, 0);
		}
		catch (Exception e)
		{
			LogUnit.printStackTrace(e);
		}
	}

	public static void QuerySongTotal(boolean downSong, DataHandler callback)
	{
		try
		{
			if (callback != null)
			{
				// The callback gets timeout 0 and is then called with a newly constructed
				// JsonResult. The SQL built for song or disco is only written to the log.
				callback.SetTimeout(0);
			}
			String table = " song ";
			if (downSong)
			{
				table = " disco as song ";
			}
			String sql = "select temp,count(1) sl from " + table + " where 1=1 group by temp";
			LogUnit.i("querySql", sql);
			try
			{
				callback.Callback(new JsonResult());
			}
			catch (Exception e)
			{
				LogUnit.printStackTrace(e);
			}
		}
		catch (Exception e)
		{
			LogUnit.printStackTrace(e);
		}
	}

	public static void QuerySinger(final int page, final int size, String sex, String sort, String kwd, String qt, DataHandler callback)
	{
		// topSinger is true only when there is no keyword and the page is below 3.
		QuerySinger(page, size, sex, sort, kwd, qt, (kwd == null || kwd.isEmpty()) && page < 3, callback);
	}

	public static void QuerySinger(final int page, final int size, String sex, String sort, String kwd, final String qt, final boolean topSinger, final DataHandler callback1)
	{
		try
		{
			// A sex of "0" becomes an empty val. A null sex or kwd throws and is logged, and no
			// callback follows.
			sex = sex.equals("0") ? "" : sex;
			String UrlFormat = "%sapi.php?t=stars&page=%d&pagesize=%d&type=sex&val=%s&sort=%s&kwd=%s&qt=%s";
			kwd = URLEncoder.encode(kwd, "utf-8");// 传递中文参数要进行编码
			String url = String.format(UrlFormat, KtvConfig.song_server, page, size, sex, sort, kwd, qt);
			HttpHelper.get(url, new DataHandler()
			{
				@Override
				public void onCallback(JsonResult result)
				{
					try
					{
						if (isHttp && result.status == ResultEnum.Success.ordinal())
						{
							result = JSONHelper.ToObject((String) result.data, result.getClass());
						}
						result.data = changeSingerDataModel(result.data);
						callback1.Callback(result);
					}
					catch (Exception e)
					{
						LogUnit.printStackTrace(e);
					}
				}
			}, 0);
		}
		catch (Exception e)
		{
			LogUnit.printStackTrace(e);
		}
	}

	public static void getVideo(String songId, String ext, final DataHandler callback1)
	{
		try
		{
			String UrlFormat = "%sapi.php?t=getvideo&id=%s&cid=%s%s";
			// ext is appended raw; PlaySong passes "&isads=1" for ads. A successful body is always
			// parsed, and PlaySong casts its data to the video URL.
			String url = String.format(UrlFormat, KtvConfig.song_server, songId, KtvConfig.client_id, ext);
			HttpHelper.get(url, new DataHandler()
			{
				@Override
				public void onCallback(JsonResult result)
				{
					try
					{
						if (result.status == ResultEnum.Success.ordinal())
						{
							result = JSONHelper.ToObject((String) result.data, result.getClass());
						}
						callback1.Callback(result);
					}
					catch (Exception e)
					{
						LogUnit.printStackTrace(e);
					}
				}
			}, 0);
		}
		catch (Exception e)
		{
			LogUnit.printStackTrace(e);
		}
	}

	/**
	 * Unlike changeSongDataModel, an empty row list gives an empty list. Null comes back only for
	 * null input or for a failure such as a row without Actor. "name" keeps the Actor value as it
	 * was found.
	 */
	public static ArrayList<HashMap<String, Object>> changeSingerDataModel(Object Data)
	{
		if (Data != null)
		{
			try
			{
				ArrayList<LinkedTreeMap<String, Object>> singeDatas = (ArrayList<LinkedTreeMap<String, Object>>) Data;
				ArrayList<HashMap<String, Object>> singerList = new ArrayList<HashMap<String, Object>>();
				int len = singeDatas.size();
				for (int i = 0; i < len; i++)
				{
					LinkedTreeMap<String, Object> single = singeDatas.get(i);
					HashMap<String, Object> singer = new HashMap<String, Object>();
					singer.put("name", single.get("Actor"));
					String src = String.format("%s/%s.jpg", KtvConfig.singer_img_server, URLEncoder.encode(single.get("Actor").toString(), "utf-8"));
					singer.put("imgsrc", src);
					singerList.add(singer);
				}
				return singerList;
			}
			catch (Exception e)
			{
				LogUnit.printStackTrace(e);
			}
		}
		return null;
	}

	// 合并断线电源重启已点列表
	public static void setAlreadyData(String lastids, int status, final DataHandler callbackhandler)
	{
		try
		{
			ArrayList<SongInfo> newlist = new ArrayList<SongInfo>();
			String searchdata = "";
			// A null lastids, or an empty one with no downloads, skips the rebuild, so selecteds
			// is replaced by an empty list.
			if (lastids != null && (!lastids.isEmpty() || KtvConfig.downloads.size() > 0))
			{
				// 先加入缓存数据
				for (SongInfo s : KtvConfig.downloads)
				{
					// Example: lastids "12,34" plus one download with SongId 56 becomes
					// "12,34,56", giving three entries in that order.
					lastids += (lastids.length() > 0 ? "," : "") + s.SongId;
				}
				String[] ls;
				if (lastids.contains(","))
				{
					ls = lastids.split(",");
				}
				else
				{
					ls = new String[] { lastids };
				}

				if (ls != null)
				{
					for (int i = 0; i < ls.length; i++)
					{
						try
						{
							String id = ls[i];
							// Empty pieces from stray commas are skipped. Duplicate ids stay as
							// separate entries.
							if (!id.isEmpty())
							{
								SongInfo s = new SongInfo();
								s.SongId = id;
								for (int k = 0; k < KtvConfig.selecteds.size(); k++)
								{
									SongInfo ss = KtvConfig.selecteds.get(k);
									// If several queued entries share the id, the last match
									// supplies Name, Actor and Mv.
									if (id.equals(ss.SongId))
									{
										s.Name = ss.Name;
										s.Actor = ss.Actor;
										s.Mv = ss.Mv;
									}
								}
								if (s.Name == null || s.Name.isEmpty())
								{
									// An id with no known title shows the id as its name until the
									// lookup below fills it in.
									s.Name = s.SongId;
									searchdata += ((searchdata.length() > 0 ? "," : "") + id);// 重启需要查询的歌曲ID
								}
								newlist.add(s);
							}
						}
						catch (Exception ex)
						{
							LogUnit.printStackTrace(ex);
						}
					}
				}
			}
			// The list is swapped in before the lookup returns, so the callback updates whatever
			// selecteds holds by then, matching by SongId.
			KtvConfig.selecteds = newlist;
			KtvConfig.selected_count = KtvConfig.selecteds.size();
			checkPlayingToAlready();// 当前播放歌曲放到已点第一个
			if (searchdata.length() > 0)
			{
				KtvData.loadSongids(searchdata, new DataHandler()
				{

					@Override
					public void onCallback(JsonResult data)
					{
						try
						{
							if (data.status == ResultEnum.Success.ordinal())
							{
								ArrayList<SongInfo> songlist = KtvData.changeSongDataModel(data.data);
								if (songlist != null && songlist.size() > 0)
								{
									for (int i = 0; i < songlist.size(); i++)
									{
										SongInfo songInfo = songlist.get(i);
										for (int k = 0; k < KtvConfig.selecteds.size(); k++)
										{
											if (KtvConfig.selecteds.get(k).SongId.equals(songInfo.SongId))
											{
												// The fetched SongInfo replaces each entry with the
												// same id and takes over its isPlaying, so a playing
												// mark is kept.
												songInfo.isPlaying = KtvConfig.selecteds.get(k).isPlaying;
												KtvConfig.selecteds.set(k, songInfo);// 恢复歌曲状态，如果正在点歌，更新状态为“正在点歌”
											}
										}
									}
								}
							}
						}
						catch (Exception ex)
						{
							LogUnit.printStackTrace(ex);
						}
						// callbackhandler receives status 1 once, after the lookup. It is called
						// even when the lookup fails or its parsing throws.
						if (callbackhandler != null)
						{
							callbackhandler.Callback(new JsonResult(1, null));
						}
					}
				});
			}
			else
			{
				if (callbackhandler != null)
				{
					callbackhandler.Callback(new JsonResult(1, null));
				}
			}
		}
		catch (Exception ex)
		{
			LogUnit.printStackTrace(ex);
		}
	}

	// 检查当前播放的是否是已点歌曲，如果是，则放到已点第一个
	public static boolean checkPlayingToAlready()
	{
		// Removes every entry with isPlaying 1, then puts playingSong back at the head only if it is
		// a requested song and the status reports a non-empty PlayingId. selected_count is taken
		// before that insert, so it excludes the head.
		String playingId = KtvConfig.ktvStatus.isPlaying != 0 && KtvConfig.ktvStatus.PlayingId != null && !KtvConfig.ktvStatus.PlayingId.isEmpty() ? KtvConfig.ktvStatus.PlayingId : "";

		// 如果点播歌单有正在播放的
		if (KtvConfig.selecteds.size() > 0)
		{
			for (int i = 0; i < KtvConfig.selecteds.size(); i++)
			{
				if (KtvConfig.selecteds.get(i).isPlaying == 1)
				{
					KtvConfig.selecteds.remove(i);
					i--;
				}
			}
		}
		KtvConfig.selected_count = KtvConfig.selecteds.size();
		// True only when the head was inserted. Callers can use it to tell whether selecteds holds
		// one more entry than selected_count.
		if (!playingId.isEmpty() && KtvConfig.playingSong != null && KtvConfig.playingSong.isPlaying == 1)
		{
			KtvConfig.selecteds.add(0, KtvConfig.playingSong);
			return true;
		}
		return false;
	}

	/**
	 * msgHandler must be non-null, since every path ends by sending it an empty Message.
	 */
	public static void updatePlayed(final Handler msgHandler)
	{
		if (KtvConfig.ktvStatus.isPlaying != 0 && KtvConfig.ktvStatus.PlayingId != null && !KtvConfig.ktvStatus.PlayingId.isEmpty())
		{
			// 首先查看内存中是否存在此歌曲
			boolean isExist = false;
			for (int i = 0; i < KtvConfig.playeds.size(); i++)
			{
				// A known id moves to the head. For example, playeds [X, Y, Z] with Y playing
				// becomes [Y, X, Z].
				if (KtvConfig.playeds.get(i).SongId.equals(KtvConfig.ktvStatus.PlayingId))
				{
					isExist = true;
					SongInfo song = KtvConfig.playeds.get(i);
					KtvConfig.playeds.remove(i);
					KtvConfig.playeds.add(0, song);
					// The handler is notified on every path, also when the lookup callback
					// throws.
					msgHandler.sendMessage(new Message());
					break;
				}
			}

			// 如果内存中不存在，则查询歌曲信息
			if (!isExist)
			{
				KtvData.loadSongids(KtvConfig.ktvStatus.PlayingId, new DataHandler()
				{
					@Override
					public void onCallback(JsonResult result)
					{
						try
						{
							if (result.status == ResultEnum.Success.ordinal())
							{
								ArrayList<SongInfo> list = KtvData.changeSongDataModel(result.data);
								if (list != null && list.size() > 0)
								{
									// The fetched list only confirms that the id exists. The entry
									// stored is a copy of KtvConfig.playingSong, marked with
									// isPlaying 2.
									SongInfo song = KtvData.CopySong(KtvConfig.playingSong);
									song.isPlaying = 2;
									KtvConfig.playeds.add(0, song);
								}
							}
							msgHandler.sendMessage(new Message());
						}
						catch (Exception e)
						{
							msgHandler.sendMessage(new Message());
						}
					}
				});
			}
		}
		else
		{
			// Only a stopped status clears the id and name. A playing status with an empty
			// PlayingId is left as it is.
			if (KtvConfig.ktvStatus.isPlaying == 0)
			{
				KtvConfig.ktvStatus.PlayingId = "";
				KtvConfig.ktvStatus.PlayingName = "";
			}
			msgHandler.sendMessage(new Message());
		}
	}

	public static void addOrderSong(String songId)
	{
	}

}
