package stubserver;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/**
 * Test runner for tests that use the stand-in server: Robolectric's runner, loading the
 * stand-in's classes (and Gson, whose objects its store hands to tests) from the JVM's own
 * class loader, so that every test class, whatever its Robolectric configuration, shares one
 * server and its store. Before Robolectric terminates
 * the application after a test, it lets the application's start-up thread finish, so that
 * onTerminate never meets a half-done start.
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
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.jh.news.NewsApplication$")) {
				try {
					thread.join(30000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		super.afterTest(method, bootstrappedMethod);
	}
}
