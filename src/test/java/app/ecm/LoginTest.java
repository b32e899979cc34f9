/*
 * Exercises LoginActivity before any session exists. Blank fields are refused locally with a
 * toast. A wrong password and a stopped server each show a dialog and leave the user on the login
 * screen. The forgot-password link opens a page at the http_forgot_password address.
 */
package app.ecm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen's checks and failures, the forgot-password page. */
public class LoginTest extends AppTestBase {

	@Test
	public void emptyFieldsAreRefusedBeforeSending() {
		LoginActivity screen = loginScreen();
		submit(screen, "", PASS);
		assertEquals("Please enter email.", ShadowToast.getTextOfLatestToast());
		submit(screen, EMAIL, "");
		assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
		// No dialog appeared, so neither blank field led to a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusedLoginAndServerDownKeepTheLoginScreen() {
		LoginActivity screen = loginScreen();
		submit(screen, EMAIL, "wrong");
		assertEquals(screen.getString(R.string.msg_login_content), waitForDialog());
		// A refused login leaves no session on the server.
		assertEquals(0, server.sessionCount());

		// With the server stopped the request fails, giving the time-out dialog, and no next
		// screen starts.
		server.stop();
		submit(screen, EMAIL, PASS);
		assertEquals(screen.getString(R.string.msg_time_out_content), waitForDialog());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void forgotPasswordOpensTheResetPage() {
		loginScreen().findViewById(R.id.txtForgotPass).performClick();
		ForgotPassActivity forgot = next(ForgotPassActivity.class);
		assertEquals(forgot.getString(R.string.http_forgot_password), url(forgot));
	}
}
