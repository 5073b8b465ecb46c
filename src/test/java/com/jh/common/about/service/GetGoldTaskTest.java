/*
 * Runs GetGoldTask against the stub server and records whichever callback fires, success in
 * balance or fail in error. fetch waits until one of them is set. A logged-in test user gets a
 * balance of 150, and a context naming an unknown user gets the server's refusal message and no
 * balance.
 */
package com.jh.common.about.service;

import static com.jh.news.TestApp.login;
import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;

import com.jh.common.bean.ContextDTO;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.UUID;

import stubserver.StubRunner;

/** J39 balance. */
@RunWith(StubRunner.class)
public class GetGoldTaskTest {

	private String balance;
	private String error;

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
		waitFor(() -> balance != null || error != null);
	}

	@Test
	public void theLoggedInUsersBalanceComesFromTheStandIn() throws Exception {
		login("13800000000", "123456");
		fetch();
		assertEquals("150", balance);
	}

	@Test
	public void aRefusalFailsWithTheServersMessage() throws Exception {
		// A random UUID as UserId names a user the server does not hold, so the request must be
		// refused.
		ContextDTO.setContext("{\"IsSuccess\":true,\"ContextDTO\":{\"UserId\":\"" + UUID.randomUUID() + "\"}}");
		fetch();
		assertEquals("用户不存在", error);
		// fail alone must fire; success is never called.
		assertEquals(null, balance);
	}
}
