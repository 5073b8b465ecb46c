/*
 * Wraps Robolectric's per-test hooks: beforeTest starts the shared server and resets the app
 * before Robolectric's own set-up, and both hooks wait up to 30 seconds on each running thread
 * whose class is nested in NewsApplication.
 */
package stubserver;

import com.jh.news.TestApp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * The runner of every test: Robolectric's runner, loading the stand-in's classes (and Gson, whose
 * objects its store hands to tests) from the JVM's own class loader, so that every test class
 * shares one server and its store. Before each test it starts the server and gives the app a
 * fresh process (TestApp.forgetEarlierTests, in Robolectric's class loader); once Robolectric has
 * created the application from the manifest, it lets the application's start-up thread finish,
 * so that each test meets the app fully started, and again before Robolectric terminates the
 * application, so that onTerminate never meets a half-done start.
 */
public class StubRunner extends RobolectricTestRunner {

	public StubRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.").doNotAcquirePackage("com.google.gson.").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		StubServer.ensureStarted();
		sandbox.bootstrappedClass(TestApp.class).getMethod("forgetEarlierTests").invoke(null);
		super.beforeTest(sandbox, method, bootstrappedMethod);
		joinStartUp();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		joinStartUp();
		super.afterTest(method, bootstrappedMethod);
	}

	private static void joinStartUp() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.jh.news.NewsApplication$")) {
				try {
					thread.join(30000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
