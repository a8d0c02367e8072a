/*
 * Loads a drawable for an image URL from a soft-reference map in memory, then from a PNG file in
 * the icon folder on external storage, and last from an HTTP download on a new thread. Memory and
 * disk hits return at once. Otherwise loadDrawable returns null and later passes the result, which
 * may be null, to the ImageCallback through a Handler. Each downloaded bitmap is saved to the icon
 * folder so later calls can read it from disk.
 */
package com.Bralatro.iMeter.sketch.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	/**
	 * The map is synchronized because the worker thread puts entries while the caller's thread
	 * reads them. Soft references let the garbage collector reclaim drawables when memory is low.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public Drawable loadDrawable(final String imageUrl, final Context context,
			final boolean isSaveIcon, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A failed download caches a reference to null, and a reclaimed drawable also reads as
			// null, so both cases fall through to the disk and network paths.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		if (ServerNetTools.checkSDCard()) {
			// The file name is the text after the last slash, so a/b/c.png maps to icon/c.png
			// under Constant.SDCARD.
			File file = new File(Constant.SDCARD + "icon/"
					+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
							imageUrl.length()));
			// A disk hit is not added to imageCache, so the file is decoded again on every call.
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				BitmapDrawable product_icon = new BitmapDrawable(bitmap);
				return product_icon;
			}
		}
		// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must run
		// on a thread that has one, and the callback then runs back on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callback.imageLoaded((Drawable) msg.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, context,
						isSaveIcon);
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	protected Drawable loadImageFromUrl(String url, Context context,
			boolean isSaveIcon) {

		try {
			BitmapDrawable product_icon = null;
			// The literal string "null" and the empty string mean no image and return null without
			// any request.
			if (!url.equals("null") && !url.equals("")) {
				Bitmap bufB = downloadBitmap(url);
				if (bufB != null) {
					try {
						File file = new File(Constant.SDCARD + "icon/"
								+ url.substring(url.lastIndexOf("/") + 1,
										url.length()));
						file.getParentFile().mkdirs();
						OutputStream outStream = new FileOutputStream(file);
						try {
							// PNG is lossless, so the quality value of 100 has no effect on the
							// output.
							bufB.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							Trace.i("图标下载成功++++++++++++++++++++++");
							outStream.flush();
						} finally {
							outStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Trace.e("XX2异常+++++" + e.getMessage());
						return null;
					}
					product_icon = new BitmapDrawable(bufB);
				}
			}
			return product_icon;
		} catch (Exception e) {
			e.printStackTrace();
			Trace.e("XX3异常+++++" + e.getMessage());
			try {
				return null;
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private Bitmap downloadBitmap(String photo_path) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(photo_path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Trace.e("XX3异常+++++" + e.getMessage());
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// The connection waits up to 5 seconds to connect and 15 seconds between reads. A
			// timeout raises an IOException and the method returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// decodeStream returns null when the response is not a decodable image, and that null
			// becomes a failed load.
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			Trace.e("XX4异常+++++" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
