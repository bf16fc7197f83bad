package com.bratetor.mei.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.bratetor.mei.db.DateInfo;
import com.bratetor.mei.db.MyTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * The update check: asks the server for its newest version and downloads it to external storage,
 * then hands the file to the package installer.
 */
public class DownloadService extends Service {
	private final DownloadBinder binder = new DownloadBinder();
	private volatile boolean downloading;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {

		/**
		 * True while no download runs.
		 */
		public boolean isCancelled() {
			return !downloading;
		}

		/**
		 * 0 when the server's newest version is newer than the installed one, else 1.
		 */
		public int isNewVersion() {
			Map<?, ?> version = newest();
			try {
				int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				return version != null && installed < (Integer) version.get("version_code") ? 0 : 1;
			} catch (Exception e) {
				return 1;
			}
		}

		/**
		 * Downloads the newest version in the background and opens it with the installer.
		 */
		public void start() {
			if (downloading) {
				return;
			}
			downloading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File file = download();
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
					} catch (Exception e) {
						Log.e("DownloadService", "download failed: " + e);
					} finally {
						downloading = false;
					}
				}
			}).start();
		}
	}

	private Map<?, ?> newest() {
		Map<?, ?> reply = DateInfo.getDataFromSer(this, "version.json", null, null, null, null);
		return reply == null ? null : (Map<?, ?>) reply.get("data");
	}

	private File download() throws IOException {
		HttpURLConnection conn = MyTools.open(DateInfo.URL + newest().get("url"));
		File file = new File(Environment.getExternalStorageDirectory(), "faxin.apk");
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}
}
