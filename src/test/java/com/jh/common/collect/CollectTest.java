package com.jh.common.collect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.jh.common.CoreTestSupport;
import com.jh.common.app.application.JHApplication;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.common.app.application.AppSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** J34 usage collection: a screen's visit is kept in jhcs.db, then uploaded and dropped. */
@RunWith(StubRunner.class)
@Config(application = JHApplication.class)
public class CollectTest {

	@Test
	public void aScreensUsageRowReachesTheStandInDecodedAndLeavesTheDatabase() throws Exception {
		StubServer.ensureStarted();
		final Application app = CoreTestSupport.freshApp();
		Robolectric.buildActivity(UserLicenseAgreementActivity.class).setup().pause().stop().destroy();
		assertEquals(1, DBCollectOperation.getInstance(app).getOperationList().size());

		final int before = StubServer.store().collected("operation").size();
		CollectService.startCollectService(app, DBCollectOperation.UploadInfoType.operation);
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CollectService.class, start).create().startCommand(0, 1);
		CoreTestSupport.waitFor(() -> DBCollectOperation.getInstance(app).getOperationList().isEmpty());

		List<JsonObject> rows = StubServer.store().collected("operation");
		assertEquals(before + 1, rows.size());
		JsonObject row = rows.get(rows.size() - 1);
		assertEquals(UserLicenseAgreementActivity.class.getName(), row.get("InterfaceName").getAsString());
		assertEquals(AppSystem.getInstance().getAppId(), row.get("AppId").getAsString());
	}
}
