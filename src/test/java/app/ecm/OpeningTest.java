package app.ecm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.ecm.tab.TabWidgetActivity;
import app.ecm.util.GlobalVariable;
import app.ecm.util.UserDefaultData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The opening screen, automatic login, the create-account page. */
public class OpeningTest extends AppTestBase {

	@Test
	public void firstRunSetsCameraAndOffersBothWays() {
		OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
		assertEquals("ON", UserDefaultData.getValueKeyString(opening, UserDefaultData.KEY_CAMERA));
		assertEquals(View.VISIBLE, opening.findViewById(R.id.menu_open).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		opening.findViewById(R.id.btnNewUser).performClick();
		CreateAccountActivity create = next(CreateAccountActivity.class);
		assertEquals(create.getString(R.string.http_create_account), url(create));

		opening.findViewById(R.id.btnAlreadyUser).performClick();
		next(LoginActivity.class);
		assertTrue(opening.isFinishing());
	}

	@Test
	public void savedLoginLogsInAutomatically() {
		login();
		GlobalVariable.ClearData();
		OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
		assertEquals(View.GONE, opening.findViewById(R.id.menu_open).getVisibility());
		TabWidgetActivity tabs = waitForNext(TabWidgetActivity.class);
		assertEquals(root, GlobalVariable.getParentId());
		assertEquals(EMAIL, GlobalVariable.getEmail());
		assertTrue(tabs.getTabHost().getTabWidget().getTabCount() == 5);
	}

	@Test
	public void refusedAutomaticLoginIsNotRepeatedOnReturn() {
		login();
		GlobalVariable.ClearData();
		UserDefaultData.setUserDefaultData(RuntimeEnvironment.getApplication(), UserDefaultData.KEY_PASS, "changed");
		ActivityController<OpeningActivity> opening = Robolectric.buildActivity(OpeningActivity.class).setup();
		waitForNext(LoginActivity.class);
		opening.pause().resume();
		assertEquals(View.VISIBLE, opening.get().findViewById(R.id.menu_open).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
