package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMStore;

import gateway.PaymentGateway;

import java.nio.file.Path;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app through its own screens, as a user would, against the gateway stand-in of
 * stubs/servers, which listens where res/raw/emobile points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "0912345678";
	protected static final String PIN = "123456";
	protected static PaymentGateway gateway;

	@Before
	public void freshDevice() throws Exception {
		if (gateway == null) {
			gateway = new PaymentGateway(Path.of("res/raw/emobile"),
					Path.of("stubs/servers/gateway/gateway-data.txt")).start();
		}
		gateway.reset();
		// Each test gets a new data folder; the store's cached lists and the saved password go too.
		java.lang.reflect.Field store = EMStore.class.getDeclaredField("_singleton");
		store.setAccessible(true);
		store.set(null, null);
		MainApplication.getInstance().setSavedPassword("");
		// A phone always has an ANDROID_ID, which the forms send as the device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "android-id-1");
	}

	protected static MainActivity main() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Starts the screen that the activity started last, as Android would. */
	protected static <T extends Activity> T next(Activity from) {
		return AppTest.<T>controller(from).get();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> controller(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen as Android makes it again after a rotation: a new one, from the old one's saved state. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T rotated(T on) {
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(on, state);
		return Robolectric.buildActivity((Class<T>) on.getClass(), on.getIntent()).setup(state).get();
	}

	protected static <T extends Activity> T click(Activity on, int buttonId) {
		on.findViewById(buttonId).performClick();
		idle();
		return next(on);
	}

	protected static void press(Activity on, int buttonId) {
		on.findViewById(buttonId).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the gateway's answer to reach the screen that sent the request. */
	protected static <T extends Activity> T answer(Activity from) throws InterruptedException {
		for (int i = 0; i < 500 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		return next(from);
	}

	protected static void type(Activity on, int id, String text) {
		((EditText) on.findViewById(id)).setText(text);
	}

	protected static void select(Activity on, int spinnerId, int position) {
		((Spinner) on.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	protected static String text(Activity on, int id) {
		return ((TextView) on.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog on, int id) {
		return ((TextView) on.findViewById(id)).getText().toString();
	}

	/** The message of the alert the screen showed last. */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert was shown", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a button of the dialog the screen showed last (a confirmation, say). */
	protected static void pressInDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog was shown", dialog);
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	protected static String shown(ShowResponseActivity response) {
		return text(response, R.id.txt_message);
	}

	/** Activates the app from the main screen: Bank, Account management, Activation. */
	protected static void activate() throws InterruptedException {
		Activity form = click(click(click(main(), R.id.btnMainBank), R.id.btn_bank_management), R.id.btn_activation);
		type(form, R.id.edtMobileNumber, PHONE);
		type(form, R.id.edtPassword, PIN);
		ShowResponseActivity response = answer(clickSend(form));
		assertEquals(response.getString(R.string.msg_active_successfully), shown(response));
		assertEquals(PHONE, EMConfig.shareInstance().getCurrentPhoneNumber());
	}

	protected static Activity clickSend(Activity form) {
		press(form, R.id.btnSend);
		return form;
	}
}
