/*
 * Runs UpLoadService against the stub file server. A file uploaded through UploadAndroidService
 * must report progress in pieces and come back byte for byte from the returned URL. A missing
 * file, an empty file and an offline network must each end in failed. The listener stores
 * progress, the URL and the failure in fields that each case reads, and setUp gives every case a
 * user context first.
 */
package com.jh.common.upload;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jh.common.bean.ContextDTO;
import com.jh.net.NoNetWorkException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.Store;
import stubserver.StubRunner;

/** J38 file upload. */
@RunWith(StubRunner.class)
public class UpLoadServiceTest {

	private Application app;
	/**
	 * Holds every setUploadedSize report in order, and starts empty because JUnit builds a new
	 * instance for each case.
	 */
	private final List<Long> progress = new ArrayList<Long>();
	private String url;
	private Exception failure;

	private final UploadListener listener = new UploadListener() {
		@Override
		public void setUploadedSize(long uploadedSize) {
			progress.add(uploadedSize);
		}

		@Override
		public void setUpAllSize(long allSize) {
		}

		@Override
		public void success(String filePath, String uploadPath) {
			url = uploadPath;
		}

		@Override
		public void failed(String filePath, Exception e) {
			failure = e;
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Sets a context that carries the seeded user's id, so every upload finds a user id in it.
		ContextDTO.setContext("{\"IsSuccess\":true,\"ContextDTO\":{\"UserId\":\"" + Store.USER_1 + "\"}}");
	}

	private File file(int size) throws Exception {
		byte[] data = new byte[size];
		// A fixed seed gives the same bytes on every run, and every call rewrites the file under
		// the same name.
		new Random(7).nextBytes(data);
		File file = new File(app.getCacheDir(), "upload.bin");
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void aFileGoesUpInPiecesAndItsUrlServesItsBytes() throws Exception {
		// 250 KiB is 256000 bytes. The expected reports are 102400 and 204800, two full 100 KiB
		// pieces, and no report covers the full size.
		final File file = file(250 * 1024);
		shadowOf(app).clearStartedServices(); // the start-up's message-centre starts are done with
		UpLoadService.getInstance().executeUploadTask(file.getPath(), "photo.jpg", listener);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UploadAndroidService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(UploadAndroidService.class, started).create().startCommand(0, 1);
		// Waiting on either outcome lets a failure also end the wait, and the URL check below then
		// shows the value that came back.
		waitFor(() -> url != null || failure != null);

		assertEquals(List.of(100 * 1024L, 200 * 1024L), progress);
		assertTrue(url, url.startsWith("http://fileserver.example/BaseApp.FileServer.UI/FileManage/GetFile?fileURL="));
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = get.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		assertArrayEquals(Files.readAllBytes(file.toPath()), bytes.toByteArray());
		// done, it is no longer uploading
		waitFor(() -> !UpLoadService.getInstance().hasTask(file.getPath()));
	}

	@Test
	public void aMissingOrEmptyFileFails() throws Exception {
		File missing = new File(app.getCacheDir(), "missing.bin");
		UpLoadService.getInstance().synExecuteUploadTask(missing.getPath(), "missing.bin", listener);
		// Idling the main looper runs the callbacks posted there, so the listener has already been
		// called when the check runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(failure instanceof FileNotFoundException);

		failure = null;
		// A zero-byte file fails the same way as a missing one.
		UpLoadService.getInstance().synExecuteUploadTask(file(0).getPath(), "empty.bin", listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(failure instanceof FileNotFoundException);
		assertEquals(null, url);
	}

	@Test
	public void offlineTheUploadFails() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		UpLoadService.getInstance().synExecuteUploadTask(file(1000).getPath(), "a.txt", listener);
		shadowOf(Looper.getMainLooper()).idle();
		// With no active network, the failure is a NoNetWorkException.
		assertTrue(failure instanceof NoNetWorkException);
		assertEquals(null, url);
	}
}
