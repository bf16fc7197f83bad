/*
 * Loads bitmaps into ImageViews in the background, using a memory LRU cache and a disk cache of
 * downloaded files. Display calls on the UI thread tag the view with a cache key, then either show
 * a memory hit at once or show a placeholder and queue an ImageRef in a FIFO queue or a LIFO
 * stack. sendRequest hands one ref at a time to a HandlerThread, which reads from disk or
 * downloads, decodes and stores the bitmap in memory. It then posts LOAD_OVER to a UI-thread
 * handler, which shows the bitmap only if the view's tag still matches, marks the loader idle and
 * dispatches the next request.
 */
package com.syritra.develop.imgcache;

import Decoder.BASE64Decoder;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syritra.develop.encode.MD5;
import com.syritra.develop.init.FrameManager;
import com.syritra.develop.manage.PhoneManage;
import com.syritra.develop.utils.BitmapUtil;
import com.syritra.develop.utils.DesUntil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

/**
 * Asynchronous loading
 */
public class ImageCache {

	/**
	 * Sentinel for defaultImageId: when passed, the view is cleared with a null bitmap instead of
	 * getting a placeholder resource.
	 */
	public static int NULL = -1;

	// ①最后显示的图片最先加载 ②先进先显示
	public static int LAST_IN_FIRST_OUT = 1;
	/**
	 * setQueueType ignores any value other than these two.
	 */
	public static int FIRST_IN_FIRST_OUT = 2;

	/**
	 * Used as the Message.what sent to the loader thread; ImageLoaderHandler switches on it to
	 * choose a network or a local-file load.
	 */
	private static final int TYPE_FROM_NET = 101;
	private static final int TYPE_FROM_LOCAL = 102;

	private static ImageCache cacheManager;
	private File cacheDir;

	/**
	 * Pending requests; queueType decides which container is used, and sendRequest falls back to
	 * the queue when the stack is empty.
	 */
	private Stack<ImageRef> mImageStack = new Stack<ImageRef>();
	private Queue<ImageRef> mImageQueue = new LinkedList<ImageRef>();

	private LruCache<String, Bitmap> mMemoryCache;
	private Handler mImageLoaderHandler;
	/**
	 * Only one load is in flight at a time: sendRequest sets this to false and the LOAD_OVER
	 * handler sets it back to true.
	 */
	private boolean mImageLoaderIdle = true;
	private int queueType;

	// 复用引用
	private ImageRef mLoadRef;
	/**
	 * Written on the loader thread and read by the UI handler to decide whether the image fades
	 * in.
	 */
	private boolean isFromNet = true;

	/**
	 * The first call builds the singleton. Later calls drop all pending requests and reset to
	 * FIFO, so a caller wanting LIFO must call setLoadQueueType after this.
	 */
	public static ImageCache from(Context context) {
		// Check we are already on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (cacheManager == null) {
			cacheManager = new ImageCache(context);
		} else {
			cacheManager.stop();
			cacheManager.setQueueType(FIRST_IN_FIRST_OUT);
		}
		return cacheManager;
	}

	/**
	 * Does nothing before the first from() call.
	 */
	public static void setLoadQueueType(int queueType) {
		if (cacheManager != null) {
			cacheManager.setQueueType(queueType);
		}
	}

	private ImageCache(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = manager.getMemoryClass();
		// Worked numbers: a memory class of 64 is capped to 32, giving 32*1024*1024/8 = 4,194,304
		// bytes; a class of 16 gives 2,097,152 bytes.
		memoryClass = memoryClass > 32 ? 32 : memoryClass;
		final int cacheSize = 1024 * 1024 * memoryClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The size is counted in bytes, so the limit above is a byte budget.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		queueType = FIRST_IN_FIRST_OUT;

		String pathRoot = FrameManager.getCacheDirPath();
		// Plain string concatenation, so this is a subdirectory only if the root path ends with a
		// separator.
		pathRoot = pathRoot + "images/";
		cacheDir = new File(pathRoot);
	}

	/**
	 * Checks memory under the raw url, then the disk cache with maxPixels -1. A disk hit is
	 * returned but not added to memory.
	 */
	public Bitmap getBimtapFromCache(String url) {
		// 先对内存进行搜索
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// 对本地存储进行搜索
		bitmap = getDiskCache(url, -1);
		return bitmap;
	}

	// 获取图片
	public Bitmap getBitmapFromMemory(String url) {
		Bitmap bmp = mMemoryCache.get(url);
		return bmp;
	}

	/**
	 * Uses the url itself as the cache key. myhander receives an empty message with what 1 only
	 * after a fresh download decodes.
	 */
	public void displayImage(ImageView imageView, String url,
			int defaultImageId, Handler myhander) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.equals("")) {
			if (defaultImageId != NULL) {
				imageView.setImageResource(defaultImageId);
			} else {
				imageView.setImageBitmap(null);
			}
			return;
		}
		// The tag is set before loading starts so that LOAD_OVER can tell whether this view was
		// reused for another url in the meantime.
		imageView.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (defaultImageId != NULL) {
				imageView.setImageResource(defaultImageId);
			} else {
				imageView.setImageBitmap(null);
			}
			queueImage(new ImageRef(imageView, url, TYPE_FROM_NET, myhander));
		}
	}

	public void displayImage(ImageView imageView, String url,
			int maxPixels, int defaultImageId) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.equals("")) {
			if (defaultImageId != NULL) {
				imageView.setImageResource(defaultImageId);
			} else {
				imageView.setImageBitmap(null);
			}
			return;
		}
		// Each size gets its own entry: url "a.png" with maxPixels 200 gives key "a.png200".
		String cacheKey = url + maxPixels;
		imageView.setTag(cacheKey);
		Bitmap bitmap = mMemoryCache.get(cacheKey);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (defaultImageId != NULL) {
				imageView.setImageResource(defaultImageId);
			} else {
				imageView.setImageBitmap(null);
			}
			queueImage(new ImageRef(imageView, url, cacheKey, maxPixels,
					TYPE_FROM_NET));
		}
	}
	
	/**
	 * Here url is a local file path. The key is its MD5.md5Encode value, and the load takes the
	 * TYPE_FROM_LOCAL branch, so there is no network access.
	 */
	public void displayDiskImage(ImageView imageView, String url,int maxPixels,
		int defaultImageId) {
	if (imageView == null) {
		return;
	}
	if (url == null || url.equals("")) {
		if (defaultImageId != NULL) {
			imageView.setImageResource(defaultImageId);
		} else {
			imageView.setImageBitmap(null);
		}
		return;
	}
	String cacheKey = MD5.md5Encode(url);
	imageView.setTag(cacheKey);
	Bitmap bitmap = mMemoryCache.get(cacheKey);
	if (bitmap != null) {
		imageView.setImageBitmap(bitmap);
	} else {
		if (defaultImageId != NULL) {
			imageView.setImageResource(defaultImageId);
		} else {
			imageView.setImageBitmap(null);
		}
		queueImage(new ImageRef(imageView, url, cacheKey, maxPixels,
				TYPE_FROM_LOCAL));
	}
}

	/**
	 * When isTrans is true, the image cross-fades in from transparent over 200 ms.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap,
			boolean isTrans) {
		if (isTrans) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(bitmap) });
			td.setCrossFadeEnabled(true);
			imageView.setImageDrawable(td);
			td.startTransition(200);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Earlier pending requests for the same ImageView object are removed, so a recycled view loads
	 * only its latest url.
	 */
	private void queueImage(ImageRef imageRef) {
		// 删除老的请求
		if (queueType == LAST_IN_FIRST_OUT) {
			Iterator<ImageRef> iterator = mImageStack.iterator();
			while (iterator.hasNext()) {
				ImageRef ref = iterator.next();
				if (ref.imageView == imageRef.imageView) {
					iterator.remove();
				}
			}
			mImageStack.push(imageRef);
		} else {
			Iterator<ImageRef> iterator = mImageQueue.iterator();
			while (iterator.hasNext()) {
				ImageRef ref = iterator.next();
				if (ref.imageView == imageRef.imageView) {
					iterator.remove();
				}
			}
			// 添加还未完成的请求
			mImageQueue.add(imageRef);
		}
		// This has no effect while a load is in flight; the next request is then dispatched from
		// the LOAD_OVER handler.
		sendRequest();
	}

	/**
	 * Switching type clears the pending requests, which sit in the container that is no longer
	 * read.
	 */
	private void setQueueType(int type) {
		if (queueType != type
				&& (type == LAST_IN_FIRST_OUT || type == FIRST_IN_FIRST_OUT)) {
			stop();
			this.queueType = type;
		}
	}

	/**
	 * Starts the image_loader thread lazily, on the first request.
	 */
	private void sendRequest() {
		if (mImageLoaderHandler == null) {
			final HandlerThread imageLoaderThread = new HandlerThread(
					"image_loader");
			imageLoaderThread.start();
			mImageLoaderHandler = new ImageLoaderHandler(
					imageLoaderThread.getLooper());
		}

		// 当没有网络加载任务时，进行图片的加载
		if (mImageLoaderIdle) {
			ImageRef imageRef = null;
			if (queueType == LAST_IN_FIRST_OUT && mImageStack.size() > 0) {
				imageRef = mImageStack.pop();
			} else if (mImageQueue.size() > 0) {
				imageRef = mImageQueue.remove();
			}

			if(imageRef == null){
				return;
			}
			// loadType becomes message.what and selects the branch in ImageLoaderHandler.
			Message message = mImageLoaderHandler.obtainMessage(imageRef.loadType
					, imageRef);
			mImageLoaderHandler.sendMessage(message);
			mImageLoaderIdle = false;
			mLoadRef = imageRef;
		}
	}

	/**
	 * Runs on the loader thread. Returns null when checkDir fails or the PhoneManage space check
	 * with 20 fails. Otherwise it tries the disk cache first and downloads only on a miss.
	 */
	private Bitmap loadImageFromNet(ImageRef imageRef) throws Exception {
		File file = null;
		Bitmap bitmap = null;
		if (!checkDir() || !PhoneManage.isSdCardAvailableSizeEnough(20)) {
			return bitmap;
		}

		// 从本地读取文件
		bitmap = getDiskCache(imageRef.url, imageRef.maxPixels);
		if (bitmap != null) {
			isFromNet = false;
		} else {
			isFromNet = true;
			// 从网络上加载文件
			file = loadImageFromUrl(imageRef.url);
			if (file != null) {
				bitmap = BitmapUtil.getBitmapFromFile(file, imageRef.maxPixels);
				if (bitmap != null) {
					// Records the url-to-path mapping so that later disk lookups can skip the
					// file-name computation.
					addDiskCache(imageRef.url, file.getAbsolutePath());
					if (imageRef.myhander != null) {
						imageRef.myhander.sendEmptyMessage(1);
					}
				}
			}

		}
		return bitmap;

	}

	/**
	 * Downloads into a .temp file and renames it to the MD5-named cache file only after the whole
	 * body is decoded and written. On any exception it closes the streams, disconnects, deletes
	 * the temp file and returns null.
	 */
	private File loadImageFromUrl(String imgurl) {
		File temp = createDiskTempFile(imgurl);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			if (temp.exists()) {
				temp.delete();
			}
			URL url = new URL(imgurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			is = conn.getInputStream();
			fos = new FileOutputStream(temp);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// 文件解密密钥
			// base64解码
			BASE64Decoder decoder = new BASE64Decoder();
			byte keybuffer[] = decoder
					.decodeBuffer("BASE64_3DES_KEY_PLACEHOLDER");

			byte keyiv[] = new byte[8];
			keyiv[0] = (byte) 0x02;
			keyiv[2] = (byte) 0x01;
			keyiv[3] = (byte) 0x04;
			keyiv[5] = (byte) 0x09;
			keyiv[6] = (byte) 0x01;
			keyiv[7] = (byte) 0x09;

			// The whole body is buffered in memory because the decode step below takes the
			// complete byte array.
			byte tmpbuffer[] = new byte[1024];
			while (true) {
				int readnum = is.read(tmpbuffer);
				if (readnum == -1) {
					break;
				}
				bos.write(tmpbuffer, 0, readnum);
			}
			byte buffer[] = bos.toByteArray();
			// 文件解密
			buffer = DesUntil.des3DecodeCBC(keybuffer, keyiv, buffer);
			fos.write(buffer);
			conn.getContentType();
			fos.flush();
			fos.close();
			is.close();
			conn.disconnect();
			File source = createDiskCacheFile(imgurl);

			temp.renameTo(source);
			// Stamps the file with the current time.
			source.setLastModified(System.currentTimeMillis());
			return source;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e1) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (temp.exists()) {
				temp.delete();
			}
		}
		return null;
	}

	/**
	 * Clears only pending requests; a load already on the loader thread still finishes and is
	 * displayed if its tag matches.
	 */
	public void stop() {
		mImageQueue.clear();
		mImageStack.clear();
	}

	/**
	 * Runs on the image_loader thread. LOAD_OVER is posted after every message, even when the load
	 * failed, because the UI side relies on it to reset the idle flag.
	 */
	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			ImageRef imageRef = (ImageRef) message.obj;
			Bitmap bmp = null;
			if (imageRef != null) {
				switch (message.what) {
				case TYPE_FROM_NET:
					try {
						bmp = loadImageFromNet(imageRef);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case TYPE_FROM_LOCAL:
					// Local images never fade in.
					isFromNet = false;
					String path = imageRef.url;

					// 获取sdcard是否存在
					boolean isSdcardExit = PhoneManage.isSdCardExists();
					if (isSdcardExit) {
						// 读到本地
						File f = new File(path);
						if (f.exists()) {
							bmp = BitmapUtil.getBitmapFromFile(f,
									imageRef.maxPixels);
						}
					}

					break;
				}
				if (bmp != null) {
					// 存入到内存
					mMemoryCache.put(imageRef.cacheKey, bmp);
				}
			}
			if (mImageLoaderHandler != null) {
				mImageManagerHandler.sendEmptyMessage(LOAD_OVER);
			}
		}
	}

	/**
	 * Created with the no-argument constructor during construction, which from() forces onto the
	 * main thread, so this handler runs on the UI thread.
	 */
	private Handler mImageManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case LOAD_OVER:
				ImageRef loadRef = mLoadRef;
				// A mismatch means the view was re-tagged for another image, so the stale bitmap
				// is not shown.
				if (loadRef != null && loadRef.cacheKey.equals(loadRef.imageView.getTag())) {
					Bitmap bitmap = mMemoryCache.get(loadRef.cacheKey);
					if (bitmap != null) {
						setImageBitmap(loadRef.imageView, bitmap, isFromNet);
					}
				}
				break;
			}
			// Reset on every message so that the queue keeps draining after failed or stale loads.
			mLoadRef = null;
			mImageLoaderIdle = true;
			// 发送下一个请求
			if (mImageLoaderHandler != null) {
				sendRequest();
			}
		}
	};

	// 图片获取数据引用类
	class ImageRef {
		ImageView imageView;
		String url;
		String cacheKey;
		int maxPixels;
		int loadType;
		Handler myhander;

		// 实例化地址
		ImageRef(ImageView imageView, String url, int loadType, Handler myhander) {
			this.imageView = imageView;
			this.url = url;
			this.cacheKey = url;
			this.maxPixels = -1;
			this.loadType = loadType;
			this.myhander = myhander;
		}

		ImageRef(ImageView imageView, String url, int loadType) {
			this.imageView = imageView;
			this.url = url;
			this.cacheKey = url;
			this.maxPixels = -1;
			this.loadType = loadType;
		}

		ImageRef(ImageView imageView, String url, String cacheKey,
				int maxPixels, int loadType) {
			this.imageView = imageView;
			this.url = url;
			this.cacheKey = cacheKey;
			this.maxPixels = maxPixels;
			this.loadType = loadType;
		}

	}

	// ------------------------------------cache file
	// operation------------------------------------------------------//
	private final static float LOAD_FACTOR = 0.75f;
	private final static int INITIAL_CAPACITY = 32;
	private final static int LOAD_OVER = 20; // 加载结束
	/**
	 * Access-ordered map (the true flag) from a url key to the absolute path of its cache file. It
	 * is in memory only and is shared between the loader thread and UI-thread callers.
	 */
	private final Map<String, String> mLinkedHashMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(
					INITIAL_CAPACITY, LOAD_FACTOR, true));

	public File getImageDiskCacheDir() {
		return cacheDir;
	}

	/**
	 * Returns whether the SD card exists and creates the cache directory when it is missing.
	 */
	private boolean checkDir() {
		boolean isExit = PhoneManage.isSdCardExists();
		if (isExit) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

		} else {
			return isExit;
		}
		return isExit;
	}

	/**
	 * The first path recorded for a key is kept; later adds for the same key are ignored.
	 */
	private void addDiskCache(String key, String filepath) {
		synchronized (mLinkedHashMap) {
			String cacheFileName = mLinkedHashMap.get(key);
			if (cacheFileName == null) {
				mLinkedHashMap.put(key, filepath);
			}
		}
	}

	private File createDiskCacheFile(String url) {
		return url == null || url.equals("") ? null : new File(cacheDir,
				MD5.md5Encode(url));
	}

	private File createDiskTempFile(String url) {
		return url == null || url.equals("") ? null : new File(cacheDir,
				MD5.md5Encode(url) + ".temp");
	}

	/**
	 * The whole lookup holds the map lock, so cacheExist's check-and-put and the read that follows
	 * happen together. An OutOfMemoryError during decoding yields null.
	 */
	private Bitmap getDiskCache(String key, int maxPixel) {
		Bitmap bitmap = null;
		synchronized (mLinkedHashMap) {
			try {
				boolean cache = cacheExist(key);
				if (cache) {
					String cacheFileName = mLinkedHashMap.get(key);
					bitmap = getDiskCacheFileBitmap(cacheFileName, maxPixel);
				} else {
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * A map entry whose file has been deleted is removed. The method then falls back to the
	 * MD5-named file in cacheDir, which finds files written before this map was filled.
	 */
	private boolean cacheExist(String key) {
		boolean bRet = true;
		if (mLinkedHashMap.containsKey(key)) {
			String cacheFileName = mLinkedHashMap.get(key);
			File tmpSource = new File(cacheFileName);
			if (tmpSource.exists()) {
				return bRet;
			} else {
				mLinkedHashMap.remove(key);
			}
		}

		File source = getDiskCacheFile(cacheDir, key);
		if (source != null && source.exists()) {
			mLinkedHashMap.put(key, source.getAbsolutePath());
		} else {
			bRet = false;
		}

		return bRet;
	}

	private Bitmap getDiskCacheFileBitmap(String filepath, int maxPixel) {
		Bitmap bitmap = filepath == null || filepath.equals("") ? null : BitmapUtil
				.getBitmapFromFile(new File(filepath), maxPixel);
		return bitmap;
	}

	private File getDiskCacheFile(File cacheDir, String key) {
		return cacheDir == null || key == null || key.equals("") ? null
				: new File(cacheDir, MD5.md5Encode(key));
	}

}
