// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows "assets/..." images, local files and http(s) images (downloaded off the main thread
 * into a disk cache under the cache dir).
 */
public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/** The uri each view last asked for, so a late image does not land on a reused view. */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	private final Context ctx;
	private int loadingRes;

	public BitmapUtils(Context context) {
		ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingRes = resId;
	}

	/** The file that holds the image: the local file or the cached download; null if none. */
	public File getBitmapFileFromDiskCache(String uri) {
		if (uri == null || uri.startsWith("assets/"))
			return null;
		File f = isHttp(uri) ? cacheFile(uri) : new File(uri);
		return f.exists() ? f : null;
	}

	/** A null view only fills the disk cache. */
	public void display(final ImageView view, final String uri) {
		if (view != null) {
			WANTED.put(view, uri);
			if (loadingRes != 0)
				view.setImageResource(loadingRes);
		}
		if (uri == null || view == null && !isHttp(uri))
			return;
		final Handler main = new Handler(Looper.getMainLooper());
		// Each display decodes the file again, since this stub has no memory cache, while xUtils 2
		// keeps recent bitmaps in an LRU memory cache.
		POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bm;
				try {
					bm = load(uri, view != null);
				} catch (IOException e) {
					// A failed load leaves the loading image in place, since this stub has no
					// load-failed image, while xUtils 2 shows the one set by
					// configDefaultLoadFailedImage.
					return;
				}
				if (bm == null)
					return;
				main.post(new Runnable() {
					public void run() {
						if (uri.equals(WANTED.get(view)))
							view.setImageBitmap(bm);
					}
				});
			}
		});
	}

	private Bitmap load(String uri, boolean decode) throws IOException {
		if (uri.startsWith("assets/")) {
			InputStream in = ctx.getAssets().open(uri.substring(7));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}
		File f = new File(uri);
		if (isHttp(uri)) {
			f = cacheFile(uri);
			if (!f.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() >= 300)
						return null;
					File tmp = File.createTempFile("img", ".tmp", ctx.getCacheDir());
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						HttpUtils.copy(conn.getInputStream(), out);
					} finally {
						out.close();
					}
					if (!tmp.renameTo(f))
						tmp.delete();
				} finally {
					conn.disconnect();
				}
			}
		}
		if (!decode || !f.exists())
			return null;
		// Sample big pictures down to at most about 1024 px a side.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / sample > 1024)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	private static boolean isHttp(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	private File cacheFile(String uri) {
		return new File(ctx.getCacheDir(), "img_" + Integer.toHexString(uri.hashCode()));
	}
}
