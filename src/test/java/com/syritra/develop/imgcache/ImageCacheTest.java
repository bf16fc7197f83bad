/*
 * Drives one ImageCache through each source an image can come from. It first downloads from the
 * local test server, then shows the same URL again from memory, then loads from the disk cache
 * after the server stops. It then loads a copied cache file by path, and finally passes an empty
 * URL that leaves the placeholder. The order matters because each step relies on what the steps
 * before it cached.
 */
package com.syritra.develop.imgcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.example.myfaxin.R;
import com.bratetor.faxinslidenmenu.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void showsImagesFromTheNetTheDiskCacheTheMemoryAndLocalFiles() throws Exception {
		// External storage is marked mounted and given block counts through StatFs, so the disk
		// cache has a volume it can write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		StubServer server = TestServer.start();
		String url = "http://127.0.0.1:" + server.port() + "/api/images/law.png";
		ImageCache cache = ImageCache.from(RuntimeEnvironment.getApplication());

		final ImageView fromNet = new ImageView(RuntimeEnvironment.getApplication());
		cache.displayImage(fromNet, url, 10000, R.drawable.ic_launcher);
		// A download ends in a TransitionDrawable, and waitFor polls until that drawable is set.
		TestServer.waitFor(() -> fromNet.getDrawable() instanceof TransitionDrawable);

		ImageView fromMemory = new ImageView(RuntimeEnvironment.getApplication());
		cache.displayImage(fromMemory, url, 10000, R.drawable.ic_launcher);
		// There is no wait here, because a memory hit is expected to be shown at once.
		assertTrue(loaded(fromMemory));

		server.stop();
		final ImageView fromDisk = new ImageView(RuntimeEnvironment.getApplication());
		// With the server stopped, this image cannot come from the network. The view must end with
		// a plain BitmapDrawable rather than a transition.
		cache.displayImage(fromDisk, url, 64, R.drawable.ic_launcher);
		TestServer.waitFor(() -> loaded(fromDisk));
		assertTrue(fromDisk.getDrawable() instanceof BitmapDrawable);

		File local = new File(Environment.getExternalStorageDirectory(), "local.png");
		// After one download the disk cache folder holds the image, so its first file serves as a
		// local PNG.
		Files.copy(cache.getImageDiskCacheDir().listFiles()[0].toPath(), local.toPath());
		final ImageView fromFile = new ImageView(RuntimeEnvironment.getApplication());
		cache.displayDiskImage(fromFile, local.getPath(), 10000, R.drawable.ic_launcher);
		TestServer.waitFor(() -> loaded(fromFile));

		ImageView none = new ImageView(RuntimeEnvironment.getApplication());
		cache.displayImage(none, "", 10000, R.drawable.ic_launcher);
		// An empty URL leaves the placeholder resource set right away.
		assertEquals(R.drawable.ic_launcher, shadowOf(none.getDrawable()).getCreatedFromResId());
	}

	/**
	 * True once the view has a drawable that was not created from the placeholder resource.
	 */
	static boolean loaded(ImageView view) {
		return view.getDrawable() != null
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher;
	}
}
