/*
 * Runs the EVN customer look-up and bill payment screens against a separate EVN service, started
 * once and reset before each test, next to AppTest's gateway. lookUp fills the customer code on
 * the bank EVN form and sends it. send then waits in 20 ms steps, at most 500 of them, until its
 * condition holds or a new alert appears, because the screen does its work off the main thread.
 * row builds a list row straight from the adapter so its fields can be read.
 */
package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.form.bank.BankEvnCustomerActivity;
import com.caltatec.emobile.form.bank.BankEvnListPayActivity;

import evn.EvnService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class EvnJobsTest extends AppTest {
	private static EvnService evn;

	@Before
	public void freshEvn() throws Exception {
		if (evn == null) {
			evn = new EvnService(Path.of("res/raw/emobile"), Path.of("stubs/servers/evn/evn-data.txt")).start();
		}
		evn.reset();
	}

	private static Activity lookUp(String customer) throws InterruptedException {
		Activity form = click(click(main(), R.id.btnMainBank), R.id.btn_bank_evn);
		type(form, R.id.txtAccountEvn, customer);
		// The look-up is done once the form starts the next screen; a failed look-up shows an
		// alert instead.
		send(form, () -> shadowOf(form).peekNextStartedActivity() != null);
		return form;
	}

	/** Sends and waits, as the screen does off its thread, until it is done or shows an alert. */
	private static void send(Activity form, BooleanSupplier done) throws InterruptedException {
		// Remembers the alert shown before sending, so a new one can be told apart from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		press(form, R.id.btnSend);
		for (int i = 0; i < 500 && !done.getAsBoolean() && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private static String row(Activity list, int position, int id) {
		ListView rows = list.findViewById(R.id.listview);
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void lookUpListsTheCustomersUnpaidBills() throws Exception {
		activate();
		// PE0001 has two unpaid bills; their rows are read by building each row view.
		Activity list = next(lookUp("PE0001"));
		assertTrue(text(list, R.id.ma).endsWith("PE0001"));
		assertTrue(text(list, R.id.ten).endsWith("Nguyen Van An"));
		assertEquals(2, list.<ListView>findViewById(R.id.listview).getAdapter().getCount());
		assertTrue(row(list, 0, R.id.hdkh).endsWith("HD1001"));
		assertTrue(row(list, 1, R.id.sotienkh).contains("420000"));
		assertTrue(row(list, 1, R.id.thanghd).endsWith("12/20"));

		Activity form = lookUp("PE0002");
		// An unknown code and an empty code each end in their own alert.
		assertEquals(form.getString(R.string.msg_not_foundevn), alert());
		form = lookUp("");
		assertEquals(form.getString(R.string.err_empty_account_evn), alert());
	}

	@Test
	public void paymentPaysTheBillWithTheRightPassword() throws Exception {
		activate();
		Activity list = next(lookUp("PE0001"));
		type(list, R.id.edtPassword, "wrong");
		// A wrong password leaves the list open with an alert. The right one finishes the list and
		// opens the response screen, and a new look-up then lists one bill fewer.
		send(list, list::isFinishing);
		assertEquals(list.getString(R.string.msg_err_pass_evn), alert());

		type(list, R.id.edtPassword, "evn123");
		send(list, list::isFinishing);
		assertTrue(list.isFinishing());
		ShowResponseActivity paid = next(list);
		assertEquals(list.getString(R.string.msg_pay_evn), shown(paid));
		assertEquals(1, next(lookUp("PE0001")).<ListView>findViewById(R.id.listview).getAdapter().getCount());
	}

	@Test
	public void payScreenWithNothingLookedUpCloses() {
		// An empty static result list makes the pay screen finish at once.
		BankEvnListPayActivity.listRslt = new ArrayList<>();
		assertTrue(Robolectric.setupActivity(BankEvnListPayActivity.class).isFinishing());
	}

	@Test
	public void customerScreenShowsTheLookedUpAddress() throws Exception {
		activate();
		lookUp("PE0001");
		// Started with no extras, the customer screen still shows the last look-up's code and
		// address.
		Activity customer = Robolectric.setupActivity(BankEvnCustomerActivity.class);
		assertTrue(text(customer, R.id.ma).endsWith("PE0001"));
		assertTrue(text(customer, R.id.diachi).endsWith("12 Le Loi, Hoan Kiem, Ha Noi"));
	}

	@Test
	public void beforeActivationTheScreenSaysSoAndStillAnswers() throws Exception {
		// Before activation the form shows the must-activate alert, and Back still closes it.
		Activity form = lookUp("PE0001");
		assertEquals(form.getString(R.string.err_must_active), alert());
		press(form, R.id.btnBack);
		assertTrue(form.isFinishing());
	}
}
