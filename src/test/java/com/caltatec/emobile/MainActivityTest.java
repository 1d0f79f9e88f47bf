/*
 * Checks that the app starts through its manifest and that every screen opens. The first test
 * confirms that the application instance is the one Robolectric created, reads the main title,
 * presses each of four main buttons and checks which screen each one starts, printing the labels.
 * The second test asks the package manager for every declared activity, expects 37 of them, and
 * starts each one with a packed balance response in its response extra, so screens that read a
 * response find one.
 */
package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.caltatec.emobile.entity.MessageHeader;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.form.PreferencesActivity;
import com.caltatec.emobile.form.bank.BankEvnListPayActivity;
import com.caltatec.emobile.form.inbox.InboxActivity;
import com.caltatec.emobile.menu.BankActivity;
import com.caltatec.emobile.menu.TopupActivity;
import com.caltatec.emobile.util.ClientEVN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsThroughManifestAndOpensEachMenu() {
		assertSame(RuntimeEnvironment.getApplication(), MainApplication.getInstance());
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(main.getString(R.string.mtitle_main),
				((TextView) main.findViewById(R.id.txt_title)).getText().toString());

		int[] buttons = {R.id.btnMainBank, R.id.btnMainTopup, R.id.btnMainInbox, R.id.btnMainSetting};
		Class<?>[] screens = {BankActivity.class, TopupActivity.class, InboxActivity.class, PreferencesActivity.class};
		System.out.println("Main screen: " + main.getString(R.string.mtitle_main));
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) main.findViewById(buttons[i]);
			System.out.println("  [" + button.getText() + "]");
			button.performClick();
			// getNextStartedActivity consumes the intent, so each pass sees only the screen its
			// own button started.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo("com.caltatec.emobile", PackageManager.GET_ACTIVITIES).activities;
		// This count has to follow the manifest whenever an activity is added or removed.
		assertEquals(37, activities.length);
		ResponseMessage info = new ResponseMessage();
		info.setHeader(new MessageHeader());
		info.setServiceCode("BAL");
		info.setResponseType("INFO");
		info.setResponseMsg("Balance 100");
		// The EVN list screen opens after a look-up, which leaves its result here.
		BankEvnListPayActivity.listRslt.add(new ClientEVN("HD1", "1000", "01/2026"));
		for (ActivityInfo activity : activities) {
			Class<? extends Activity> cls = Class.forName(activity.name).asSubclass(Activity.class);
			// A start that throws fails the test; nothing else is asserted per screen.
			Robolectric.buildActivity(cls, new Intent().putExtra("response", info.pack(0))).setup();
		}
	}
}
