package com.jh.common.about.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jh.common.CoreTestSupport;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.UUID;

import stubserver.StubRunner;
import stubserver.StubServer;

/** J39 balance. */
@RunWith(StubRunner.class)
@Config(application = JHApplication.class)
public class GetGoldTaskTest {

	private Application app;
	private String balance;
	private String error;

	@Before
	public void setUp() throws Exception {
		StubServer.ensureStarted();
		app = CoreTestSupport.freshApp();
	}

	private void fetch() throws Exception {
		new GetGoldTask() {
			@Override
			public void success(String goldNum) {
				balance = goldNum;
			}

			@Override
			public void fail(String errorMessage) {
				error = errorMessage;
			}
		}.execute();
		CoreTestSupport.waitFor(() -> balance != null || error != null);
	}

	@Test
	public void theLoggedInUsersBalanceComesFromTheStandIn() throws Exception {
		ILoginService.getIntance().login(app, "13800000000", "123456");
		fetch();
		assertEquals("150", balance);
	}

	@Test
	public void aRefusalFailsWithTheServersMessage() throws Exception {
		ContextDTO.setContext("{\"IsSuccess\":true,\"ContextDTO\":{\"UserId\":\"" + UUID.randomUUID() + "\"}}");
		fetch();
		assertEquals("用户不存在", error);
		assertEquals(null, balance);
	}
}
