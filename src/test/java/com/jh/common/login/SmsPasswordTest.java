/*
 * Checks that registering and finding a password both send the chosen password as an SMS to the
 * message-centre number the app fetches. The sent message is read back from Robolectric's shadow
 * SmsManager. Each case first waits for the screen's asynchronous setup, then checks that the send
 * button is enabled before pressing it.
 */
package com.jh.common.login;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jh.common.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;

/** J17 register and J18 find password: the password goes by SMS to the stand-in's SMS centre. */
@RunWith(StubRunner.class)
public class SmsPasswordTest {

	/** The stand-in's SMS-centre number (its seed), not the app's built-in 1069000000000000. */
	private static final String SMS_CENTRE = "1069000000000001";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the parameters of the most recent text sent through the default SmsManager.
	 */
	private ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void registeringTextsThePasswordToTheSmsCentreOnceTheAgreementIsTicked() throws Exception {
		RegistActivity screen = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The number is fetched after the screen starts, so the case waits until the saved code
		// equals the expected one.
		waitFor(() -> SMS_CENTRE.equals(SharedPreferencesUtil.getInstance().getMessageCenterCode()));
		((EditText) screen.findViewById(R.id.register_password)).setText("abc12345");
		// With a password entered, send stays disabled until the agreement is ticked.
		assertFalse(screen.findViewById(R.id.register_send).isEnabled());
		((CheckBox) screen.findViewById(R.id.agreement)).setChecked(true);
		assertTrue(screen.findViewById(R.id.register_send).isEnabled());
		screen.findViewById(R.id.register_send).performClick();
		assertEquals(SMS_CENTRE, lastSms().getDestinationAddress());
		assertEquals("abc12345", lastSms().getText());
	}

	@Test
	public void findingThePasswordTextsTheNewOneToTheSmsCentre() throws Exception {
		// The SIM is set ready before the screen is built, so the screen sees a ready SIM when it
		// is created.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		final FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// The private field requestNumber is read by reflection, and its becoming non-null is the
		// only sign here that the screen's lookup has finished.
		final Field number = FindPasswordActivity.class.getDeclaredField("requestNumber");
		number.setAccessible(true);
		waitFor(() -> number.get(screen) != null);
		((EditText) screen.findViewById(R.id.find_new_password)).setText("newpass88");
		assertTrue(screen.findViewById(R.id.findback_password_send).isEnabled());
		screen.findViewById(R.id.findback_password_send).performClick();
		assertEquals(SMS_CENTRE, lastSms().getDestinationAddress());
		assertEquals("newpass88", lastSms().getText());
	}
}
