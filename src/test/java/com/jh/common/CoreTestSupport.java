package com.jh.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.CollectDataOrmUtil;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.CheckAndBind;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.common.messagecenter.MessageClient;
import com.jh.socketc.jni_socket_api;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
/**
 * Test support for the common core: a fresh app state per test (the singletons of the login,
 * collection and message code keep the context of the test that made them), and a wait that
 * runs the main looper while workers finish. The core's tests run under its own base
 * application, JHApplication, so the news app's start-up work (message registration and an
 * anonymous login on a thread of its own) doesn't race them.
 */
public final class CoreTestSupport {

	private CoreTestSupport() {
	}

	/** Gives the app a fresh state without a session. */
	public static Application freshApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppSystem.getInstance().setContext(app);
		setStatic(ILoginService.class, "service", ILoginService.class.getDeclaredConstructor().newInstance());
		setStatic(SharedPreferencesUtil.class, "instance", null);
		setStatic(CheckAndBind.class, "instance", null);
		setStatic(DBCollectOperation.class, "instance", null);
		setStatic(CollectDataOrmUtil.class, "instance", null);
		setStatic(MessageClient.class, "instance", null);
		ContextDTO.setContext(null);
		MessageCenter.appLists.clear();
		jni_socket_api.CloseSocket();
		return app;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
