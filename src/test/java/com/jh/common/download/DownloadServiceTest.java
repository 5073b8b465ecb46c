/*
 * Runs DownloadService against the stub server. A served file must land on disk byte for byte and
 * report success, and an unserved path must report failure and leave no file behind. A listener
 * writes the outcome into a two-slot array that each case polls.
 */
package com.jh.common.download;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** The download service that article images, update check and app centre use. */
@RunWith(StubRunner.class)
public class DownloadServiceTest {

	private static final String PATH = "/Android/componentvoice/xfyy1.apk";

	private Application app;
	/**
	 * Slot 0 holds the source URL on success, or "failed " plus the URL on failure, and slot 1
	 * holds the save location. JUnit builds a new instance for each case, so both slots start
	 * null.
	 */
	private final String[] outcome = new String[2];

	private final DownloadListener listener = new DownloadListener() {
		@Override
		public void setDownAllSize(float downLoadAllSize) {
		}

		@Override
		public void setDownloadedSize(float downloadedSize) {
		}

		@Override
		public void success(String srcUrl, String saveLocation) {
			// The location is written before slot 0 because the cases wait only on slot 0, so slot
			// 1 is already filled once slot 0 is set.
			outcome[1] = saveLocation;
			outcome[0] = srcUrl;
		}

		@Override
		public void failed(String srcUrl, Exception e) {
			outcome[0] = "failed " + srcUrl;
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/** The bytes the stand-in serves at a path, asked directly. */
	private static byte[] served(String path) throws Exception {
		// The port comes from ensureStarted, and Proxy.NO_PROXY sends the request straight to the
		// local server, so the expected bytes do not depend on DownloadService.
		URL url = new URL("http://127.0.0.1:" + StubServer.ensureStarted() + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		InputStream in = connection.getInputStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void aDownloadWritesTheServedBytesAndCallsSuccess() throws Exception {
		String url = "http://update.example" + PATH;
		File file = new File(app.getCacheDir(), "downloads/xfyy1.apk");
		DownloadService.getInstance().executeDownloadTask(url, file.getPath(), listener);
		waitFor(() -> outcome[0] != null);
		// The URL names another host, yet the file must match what the stub server serves at the
		// same path.
		assertArrayEquals(new String[] { url, file.getPath() }, outcome);
		assertArrayEquals(served(PATH), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aMissingFileCallsFailedAndLeavesNoFile() throws Exception {
		String url = "http://update.example/Android/componentvoice/none.apk";
		File file = new File(app.getCacheDir(), "downloads/none.apk");
		DownloadService.getInstance().executeDownloadTask(url, file.getPath(), listener);
		waitFor(() -> outcome[0] != null);
		assertEquals("failed " + url, outcome[0]);
		// A failed download must not leave even a partial file.
		assertFalse(file.exists());
	}
}
