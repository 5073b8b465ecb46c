package scratchscreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.jh.common.app.application.JHApplication.class)
public class PortProbeTest {
	@Test
	public void probe() throws Exception {
		System.out.println("PROBE proxyPort=" + System.getProperty("http.proxyPort") + " started=" + System.getProperty("stubserver.started"));
		System.out.println("PROBE ensure=" + stubserver.StubServer.ensureStarted());
		System.out.println("PROBE started=" + System.getProperty("stubserver.started"));
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", Integer.getInteger("http.proxyPort"))) { System.out.println("PROBE connect ok"); }
	}
}
