/*
 * Static HTTP helpers: asynchronous GET with an optional in-memory cache, form POST, multipart
 * upload, a blocking image loader that subsamples to a target size, a streamed file download with
 * percent progress, and a download unzipped straight into a folder. Results reach the caller's
 * HttpResult or DataHandler as JsonResult objects; during downloads status 2 marks progress, 3 a
 * finished file and 1 a finished unzip.
 */
package com.brimevo.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brimevo.model.JsonResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
	/**
	 * Keyed by full URL and filled by HttpResult.onResponse; entries never expire, so cachetime
	 * only decides whether a response gets stored.
	 */
	public static HashMap<String, JsonResult> Caches ;
	/**
	 * Only loadimage reuses this client; the other OkHttp methods build a new OkHttpClient per
	 * call.
	 */
	private static OkHttpClient static_client;
	public static void get(String url, HttpResult hand)
	{
		get(url,hand,0);
	}
	public static void get(String url, HttpResult hand,int cachetime)
	{
		try {

			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().get().url(url).build();

			if (cachetime > 0)
			{
				hand.cachetime = cachetime ;
				// The first cached call only creates the map, so a hit needs an earlier stored
				// response for the same URL; a hit calls onCallback at once on the calling thread,
				// skipping the network and onResponse.
				if (Caches == null)
					Caches = new HashMap<>();
				else
				{
					JsonResult json = Caches.get(url);
					if (json != null)
					{
						LogUnit.i("http.cache",url);
						hand.onCallback(json);
						return ;
					}
				}
			}

			LogUnit.i("http.get",url);
			// OkHttp runs the request on its own threads and reports to hand's onResponse or
			// onFailure.
			client.newCall(request).enqueue(hand);
		} catch (Exception e) {
			// Errors while building the request, such as a malformed URL, are only logged and hand
			// is never called.
			LogUnit.i("http.get", "get fail " + (e.getMessage() != null ? e.getMessage() : ""));
		}
	}

	public static void post(String url, Map<String, String> params, HttpResult hand) {
		LogUnit.i("http.post",url);
		try {
			OkHttpClient client = new OkHttpClient();
			RequestBody requestbody = setRequestBody(params);
			Request request = new Request.Builder().post(requestbody).url(url).build();

			client.newCall(request).enqueue(hand);
		}catch (Exception e){
			LogUnit.printStackTrace(e);
		}
	}

	private static RequestBody setRequestBody(Map<String, String> BodyParams) {
		RequestBody body = null;
		try {
			okhttp3.FormBody.Builder formEncodingBuilder = new  okhttp3.FormBody.Builder();

			if(null != BodyParams) {
				for(String key : BodyParams.keySet()) {
					formEncodingBuilder.add(key, BodyParams.get(key));
					Log.d("post http", "&" + key + "=" + BodyParams.get(key));
				}
			}

			body = formEncodingBuilder.build();
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}

		return body;
	}

	public static void postfile(final String url, Map<String, String> param,
								String filepath, String postname, String mimetype,
								HttpResult hand) {
		try {
			LogUnit.i("post file",url);
			OkHttpClient client = new OkHttpClient();
			client = client.newBuilder().connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS).build();
			MultipartBody.Builder builder = new MultipartBody.Builder();
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					builder.addFormDataPart(entry.getKey(), entry.getValue());
				}
			}

			File file = new File(filepath);
			// A missing file sends only the form fields; postname falls back to file1 and mimetype
			// to application/octet-stream only when the file exists.
			if (file.exists()) {
				if (postname == null || postname.isEmpty()) {
					postname = "file1";
				}
				if (mimetype == null || mimetype.isEmpty()) {
					mimetype = "application/octet-stream";
				}

				RequestBody filebody = RequestBody.create(
						MediaType.parse(mimetype), file);

				builder.setType(MultipartBody.FORM).addFormDataPart(postname,
						file.getName(), filebody);
			} else {
				builder.setType(MultipartBody.FORM);
			}
			RequestBody requestBody = builder.build();
			Request request = new Request.Builder().url(url).post(requestBody)
					.build();

			client.newCall(request).enqueue(hand);
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}

	/**
	 * Blocks on execute(), so it has to run off the main thread; returns null on a non-success
	 * response or any exception.
	 */
	public static Bitmap loadimage(String url, int width, int height) {
		try {
			if (static_client == null) { static_client = new OkHttpClient(); }
			Request request = new Request.Builder().get().url(url).build();
			Response resp = static_client.newCall(request).execute();
			if (resp.isSuccessful()) {
				byte[] data = resp.body().bytes();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Two decodes: the first reads only the header so
				// ImageHelper.calculateInSampleSize can pick a factor, the second decodes at it;
				// an inSampleSize of 2 yields half the width and half the height.
				if (width > 0 && height > 0) {
					opts.inJustDecodeBounds=true;// 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					opts.inSampleSize = ImageHelper.calculateInSampleSize(opts, width, height);
				}

				opts.inJustDecodeBounds = false;// 真的解析图片
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				Log.i("loadimg", "压缩图片的大小" + (bitmap.getByteCount()/1024) + "KB 宽"
						+ bitmap.getWidth() + "高:" + bitmap.getHeight());

				resp.close();
				return bitmap;
			}

			resp.close();
		} catch (Exception e) {
			LogUnit.i("http.loadimage", "load fail " + (e.getMessage() != null ? e.getMessage() : ""));
		}
		return null;
	}

	public static void downloadFile(String url, final String path,final String filename, final HttpResult callback)
	{
		try {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(url).build();
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if(callback != null) {
						callback.onFailure(call,e);
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					InputStream is = null;
					byte[] buf = new byte[1024];
					int len = 0;
					FileOutputStream fos = null;
					try {
						is = response.body().byteStream();
						// contentLength is -1 when the server sends no length; the first
						// onCallback carries that length in count before any byte is written.
						long ct = response.body().contentLength();
						JsonResult json = new JsonResult(1, ct);
						json.count = (int) ct;
						callback.onCallback(json);

						long prog = 0;
						if (is != null) {
							File file = new File(path, filename);
							fos = new FileOutputStream(file);
							json.status = 2;
							while ((len = is.read(buf)) != -1) {
								fos.write(buf, 0, len);
								prog += len;
								// Setting callback.status below 0 from elsewhere stops the copy
								// after the current chunk and suppresses the final status-3
								// result.
								if (callback.status < 0) {
									break ;
								}

								json.data = prog;
								// Progress is sent only when the percent changes: with ct 2048 and
								// 1024-byte reads, the calls carry 50 then 100.
								int percent = (int)(((float)prog / ct) * 100);
								if (percent != json.count) {
									json.count = percent;
									callback.onCallback(json);
								}
							}
						}
						fos.flush();

						if (fos != null) {
							fos.close();
						}

						if (callback.status >= 0) {
							json.status = 3;
							// path and filename are joined here with no separator, unlike new
							// File(path, filename) above, so path needs a trailing separator to
							// name the written file.
							json.data = path +  filename;
							callback.onCallback(json);
						}
					} catch (Exception e) {
						LogUnit.e("http.downloadFile", e);
						// Any failure during the copy sends JsonResult(0, null) in place of the
						// final result.
						callback.onCallback(new JsonResult(0, null));
					} finally {
						try {
							if (is != null)
								is.close();
						} catch (IOException e) {
						}
						try {
							if (fos != null)
								fos.close();
						} catch (IOException e) {
						}
					}
				}
			});
		} catch (Exception e) {
			LogUnit.e("http.downloadFile", e);
		}
	}

	/**
	 * Sets isReCall on the DataHandler so each ReCallback reopens its stat, letting every progress
	 * update through rather than only the first.
	 */
	public static void downloadAndUnZip(final String url, final String path, final String prefile,final DataHandler dataCallback)
	{
		if(dataCallback != null) {
			dataCallback.isReCall = true;
		}

		try {
			// A plain thread with a blocking URLConnection; callbacks arrive on it unless the
			// DataHandler posts them to its main-thread Handler.
			Thread thd = new Thread() {
				public void run() {
					JsonResult json = new JsonResult();

					try {
						URLConnection connection = new URL(url).openConnection();
						ZipInputStream zis = new ZipInputStream(connection.getInputStream());

						// 读取总文件长度
						long ct = connection.getContentLength();
						LogUnit.i("loadSingerPictures", "model file length:" + ct);

						int size;
						byte[] buf = new byte[1024];
						//创建path路径
						if (!FileHelper.existsFile(path)) { FileHelper.mkdir(path); }

						// 自定义进度表示
						JsonResult progJson = new JsonResult();
						progJson.status = 2;
						progJson.count = 0;
						String mkDirOld = "";//记录上次创建的目录的名字

						// 当前读取的进度值
						long prog = 0;
						long lastProg = 0;
						ZipEntry ze;
						while ((ze = zis.getNextEntry()) != null) {
							String entryName = ze.getName();
							if (ze.isDirectory()) {
								//创建一个目录
								String directory = entryName.substring(0, entryName.length() - 1);
								new File(path + File.separator + directory).mkdirs();
							} else {
								//如果是文件,则解压到响应的路径下
								String fileName = path + File.separator + entryName + prefile ;
								// prefile is appended to every file name: entry a/b.png with
								// prefile .tmp becomes path/a/b.png.tmp.
								File newFile = new File(fileName);
								// 跳过解压路径在目标目录之外的条目
								if (!newFile.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
									zis.closeEntry();
									continue;
								}
								String newMkDir = newFile.getParent();
								// mkdir runs only when the parent differs from the previous
								// file's, sparing repeat calls for consecutive files in one
								// folder.
								if (!newMkDir.equals(mkDirOld)) {
									FileHelper.mkdir(newMkDir);
									mkDirOld = newMkDir;
								}
								newFile.createNewFile();
								FileOutputStream fos = new FileOutputStream(newFile);

								//循环读出内容,并写入
								while ((size = zis.read(buf)) > 0) {
									fos.write(buf, 0, size);
									prog += size;

									// prog counts uncompressed bytes while ct is the compressed
									// length, so percent can reach 100 early; values of 100 and
									// above are not reported, leaving completion to the final
									// status-1 result.
									int percent = (int) (((float) prog / ct) * 100);
									if (dataCallback != null && percent < 100 && percent != lastProg) {
										lastProg = percent;
										progJson.count = percent;
										dataCallback.ReCallback(progJson);
									}
								}

								fos.close();
							}
							zis.closeEntry();
						}
						zis.close();

						json.status = 1;
					} catch(IOException e) {
						LogUnit.printStackTrace(e);
					} catch (Exception e) {
						LogUnit.printStackTrace(e);
					} finally {
						// Always sends json: status 1 after a full unzip, otherwise whatever new
						// JsonResult() set.
						if (dataCallback != null) {
							dataCallback.ReCallback(json);
						}
					}
				}
			};
			thd.start();
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
	}
}
