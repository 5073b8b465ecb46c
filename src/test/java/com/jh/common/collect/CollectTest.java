/*
 * Checks that usage collection runs end to end. An activity run through its whole lifecycle leaves
 * one operation row in the local collect table. CollectService, started with the intent that
 * startCollectService queues, uploads that row to the stub server and then removes it locally. A
 * second case takes away the network, the session and the context, and expects the row to remain.
 */
package com.jh.common.collect;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;

import java.util.List;

import stubserver.StubServer;

/** J34 usage collection: a screen's visit is kept in jhcs.db, then uploaded and dropped. */
@RunWith(StubRunner.class)
public class CollectTest {

	@Test
	public void aScreensUsageRowReachesTheStandInDecodedAndLeavesTheDatabase() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Running the screen from setup through destroy records the visit, and the next line
		// expects exactly one row from it.
		Robolectric.buildActivity(UserLicenseAgreementActivity.class).setup().pause().stop().destroy();
		assertEquals(1, DBCollectOperation.getInstance(app).getOperationList().size());

		// The store is counted first, so the later check looks for one added row and not for a
		// total that earlier uploads could already exceed.
		final int before = StubServer.store().collected("operation").size();
		shadowOf(app).clearStartedServices(); // the start-up's message-centre starts are done with
		CollectService.startCollectService(app, DBCollectOperation.UploadInfoType.operation);
		// Without the clear above, this would return an older pending start instead of the collect
		// start just queued.
		Intent start = shadowOf(app).getNextStartedService();
		// The service is built from the captured intent, so it sees the upload type given to
		// startCollectService.
		Robolectric.buildService(CollectService.class, start).create().startCommand(0, 1);
		// The local table emptying is taken as the end of the upload, so the server rows are read
		// only after it.
		waitFor(() -> DBCollectOperation.getInstance(app).getOperationList().isEmpty());

		List<JsonObject> rows = StubServer.store().collected("operation");
		assertEquals(before + 1, rows.size());
		JsonObject row = rows.get(rows.size() - 1);
		assertEquals(UserLicenseAgreementActivity.class.getName(), row.get("InterfaceName").getAsString());
		assertEquals(AppSystem.getInstance().getAppId(), row.get("AppId").getAsString());
	}

	/** Offline and without a session the upload cannot be made, and the rows stay for a later one. */
	@Test
	public void withoutASessionTheRowsStay() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(UserLicenseAgreementActivity.class).setup().pause().stop().destroy();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SharedPreferencesUtil.getInstance().saveSession("");
		// After these three steps, the service has no network, an empty saved session and a null
		// context.
		ContextDTO.setContext(null);

		shadowOf(app).clearStartedServices();
		CollectService.startCollectService(app, DBCollectOperation.UploadInfoType.operation);
		Robolectric.buildService(CollectService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// No event signals a skipped upload, so the case waits a fixed second for background work
		// before it checks the row.
		final long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, DBCollectOperation.getInstance(app).getOperationList().size());
	}
}
