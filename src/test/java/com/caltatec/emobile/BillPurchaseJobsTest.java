/*
 * Runs the bill, purchase and function-setting jobs through their screens against the gateway. The
 * helpers open a bill sub-menu, query a provider by spinner position with an optional typed code,
 * count the rows of a list screen, and tap a row and then a button in the dialog it opens. The
 * tests cover saving queried bills to the waiting inbox, paying a selected bill or another bill, a
 * one-time purchase code that pays only once, and how function settings choose the command code
 * each group sends.
 */
package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.form.bill.BillItemsActivity;
import com.caltatec.emobile.menu.BillActivity;
import com.caltatec.emobile.menu.FunctionSettingsActivity;
import com.caltatec.emobile.menu.MegaActivity;
import com.caltatec.emobile.menu.PurchaseActivity;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.ServiceFunction;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BillPurchaseJobsTest extends AppTest {

	private static Activity billMenu(int button) {
		return click(Robolectric.setupActivity(BillActivity.class), button);
	}

	/**
	 * Returns whichever screen the answer opened: a bill list when bills come back, or a response
	 * screen when there are none. Callers cast the result to the one they expect.
	 */
	private static Activity query(int provider, String typed) throws InterruptedException {
		Activity form = billMenu(R.id.btnBillQuery);
		select(form, R.id.spinProvider, provider);
		if (typed != null) type(form, R.id.edtProviderCode, typed);
		return answer(clickSend(form));
	}

	private static int rows(Activity list) {
		return list.<ListView>findViewById(R.id.ltv_list_msg).getAdapter().getCount();
	}

	private static void pick(Activity list, int row, int dialogButton) {
		shadowOf(list.<ListView>findViewById(R.id.ltv_list_msg)).performItemClick(row);
		idle();
		pressInDialog(dialogButton);
	}

	private static ArrayList<String> ids(ArrayList<BillItem> bills) {
		ArrayList<String> ids = new ArrayList<>();
		for (BillItem b : bills) ids.add(b.getId());
		return ids;
	}

	@Test
	public void queryListsTheUnpaidBillsOfAProvider() throws Exception {
		activate();
		BillItemsActivity list = (BillItemsActivity) query(0, null);
		assertEquals(2, rows(list));
		// Field 13 of the query carries the provider code for spinner position 0.
		assertEquals("ELEC", gateway.lastRequest().fields.get(13));

		ShowResponseActivity none = (ShowResponseActivity) query(2, "GAS");
		assertEquals("No unpaid bill of GAS.", shown(none));
	}

	@Test
	public void waitBillInboxKeepsSavedBillsUntilDeleted() throws Exception {
		activate();
		Activity queried = query(0, null);
		// Saving one row moves it to the waiting inbox and off the list, so 1 of the 2 rows is
		// left. Save all then moves the other, so the inbox holds 2.
		pick(queried, 0, R.id.btnDialogSave);
		assertEquals(1, rows(queried));
		press(queried, R.id.btnSaveAll);

		Activity inbox = billMenu(R.id.btnBillWaitInbox);
		assertEquals(2, rows(inbox));
		pick(inbox, 0, R.id.btnDialogDelete);
		// Deleting one row through the dialog leaves one saved bill; Delete all then empties the
		// waiting inbox.
		assertEquals(1, EMStore.shareInstance().getWaitBillItems().size());
		press(inbox, R.id.btnDeleteAll);
		assertEquals(0, billMenu(R.id.btnBillWaitInbox).<ListView>findViewById(R.id.ltv_list_msg).getAdapter().getCount());
	}

	@Test
	public void payingASelectedBillRemovesItFromTheListsAndFilesIt() throws Exception {
		activate();
		Activity queried = query(0, null);
		pick(queried, 0, R.id.btnDialogSave);
		// A second query lists both bills again. Paying its first row pays the bill that was
		// already saved to the waiting inbox.
		Activity list = query(0, null);
		pick(list, 0, R.id.btnDialogPay);
		Activity pay = next(list);
		type(pay, R.id.edtPassword, PIN);
		press(pay, R.id.btnSend);
		pressInDialog(R.id.btnOkDlg);
		assertEquals("Paid bill PE0001 11/2026: 350,000", shown(answer(pay)));
		assertTrue(gateway.isPaid("B100"));
		// 5,000,000 less the 350,000 bill.
		assertEquals(4650000, gateway.balance("1001"));
		// Paying removes the bill from the waiting inbox and from the queried list, which keeps
		// only B101.
		assertEquals(0, EMStore.shareInstance().getWaitBillItems().size());
		assertEquals("[B101]", ids(MainApplication.getInstance().getCurrentQueriedBills()).toString());
		assertEquals(1, rows(billMenu(R.id.btnBillPaidInbox)));
	}

	private static Activity otherPayment(Activity form, String code, String bill, String amount) {
		type(form, R.id.edtProviderCode, code);
		type(form, R.id.edtBillCode, bill);
		type(form, R.id.edtAmount, amount);
		type(form, R.id.edtPassword, PIN);
		press(form, R.id.btnSend);
		return form;
	}

	@Test
	public void payingAnotherBillFilesItInThePaidInbox() throws Exception {
		activate();
		Activity form = billMenu(R.id.btnBillOtherPayment);
		// An empty bill code is caught before sending. The retry with a code goes through the OK
		// dialog.
		otherPayment(form, "WATER", "", "120,000");
		assertEquals(form.getString(R.string.err_empty_bill_code), alert());
		otherPayment(form, "WATER", "WA0001", "120,000");
		pressInDialog(R.id.btnOkDlg);
		assertEquals("Paid bill WA0001 12/2026: 120,000", shown(answer(form)));
		assertTrue(gateway.isPaid("B200"));
		assertEquals(1, rows(billMenu(R.id.btnBillPaidInbox)));
	}

	@Test
	public void purchaseGivesAOneTimeCodeThatPaysOnce() throws Exception {
		activate();
		Activity form = otherPayment(click(Robolectric.setupActivity(PurchaseActivity.class), R.id.btnPurchaseItems),
				"SHOP1", "ORDER7", "75,000");
		pressInDialog(R.id.btnOkDlg);
		ShowResponseActivity purchase = answer(form);
		// The first answer carries a six-digit code and moves no money yet.
		Matcher code = Pattern.compile("Payment code (\\d{6}) for 75,000 to SHOP1.").matcher(shown(purchase));
		assertTrue(code.matches());
		assertEquals(5000000, gateway.balance("1001"));

		// The same code is confirmed twice. The first time pays and debits 75,000; the second is
		// refused. The balance ends at 4,925,000.
		String[] expected = {"Paid 75,000 to SHOP1. Balance 4,925,000", "Wrong or used payment code."};
		for (String answer : expected) {
			Activity confirm = click(Robolectric.setupActivity(PurchaseActivity.class), R.id.btnConfirmPayment);
			press(confirm, R.id.btnSend);
			// Each confirm screen first rejects an empty code.
			assertEquals(confirm.getString(R.string.err_empty_otp_code), alert());
			type(confirm, R.id.edtOTPCode, code.group(1));
			type(confirm, R.id.edtPassword, PIN);
			press(confirm, R.id.btnSend);
			pressInDialog(R.id.btnOkDlg);
			ShowResponseActivity confirmed = answer(confirm);
			assertEquals(answer, shown(confirmed));
			// The two jobs' answers go on under their own function codes.
			assertEquals(ServiceFunction.ConfirmPayment, confirmed.getIntent().getIntExtra("serviceFunction", 0));
			assertNotEquals(purchase.getIntent().getIntExtra("serviceFunction", 0), ServiceFunction.ConfirmPayment);
		}
		assertEquals(4925000, gateway.balance("1001"));
	}

	@Test
	public void functionSettingsSetTheCommandCodesOfEachGroup() throws Exception {
		activate();
		// Bank: Bay Bank; Mega: Viet e-purse; bill: the Mega e-purse; purchase: Asia Bank.
		int[] buttons = {R.id.btnSetBank, R.id.btnSetMega, R.id.btnSetBill, R.id.btnSetPurchase};
		// -1 leaves the bank-type spinner untouched. The spinBank position then picks the bank,
		// and Sent saves the choice for that group.
		int[] types = {-1, -1, 1, 0};
		int[] positions = {1, 1, 0, 0};
		for (int i = 0; i < buttons.length; i++) {
			Activity settings = click(Robolectric.setupActivity(FunctionSettingsActivity.class), buttons[i]);
			if (types[i] >= 0) select(settings, R.id.spinChooseBankType, types[i]);
			select(settings, R.id.spinBank, positions[i]);
			press(settings, R.id.btnSent);
		}
		// Each group's next request must carry the command code chosen above.
		Activity balance = click(click(main(), R.id.btnMainBank), R.id.btn_bank_balance);
		type(balance, R.id.edtPassword, PIN);
		answer(clickSend(balance));
		assertEquals("BAYT", gateway.lastRequest().commandCode);

		balance = click(Robolectric.setupActivity(MegaActivity.class), R.id.btn_bank_balance);
		type(balance, R.id.edtPassword, "mega123");
		answer(clickSend(balance));
		assertEquals("VEPT", gateway.lastRequest().commandCode);

		query(0, null);
		assertEquals("MEGT", gateway.lastRequest().commandCode);

		Activity confirm = click(Robolectric.setupActivity(PurchaseActivity.class), R.id.btnConfirmPayment);
		// Any code will do here; only the command code of the request is checked.
		type(confirm, R.id.edtOTPCode, "000000");
		type(confirm, R.id.edtPassword, PIN);
		press(confirm, R.id.btnSend);
		pressInDialog(R.id.btnOkDlg);
		answer(confirm);
		assertEquals("ASBT", gateway.lastRequest().commandCode);

		// Purchase is switched to position 1, and reopening the settings must show that choice
		// restored. idle lets the spinner settle before it is read.
		Activity settings = click(Robolectric.setupActivity(FunctionSettingsActivity.class), R.id.btnSetPurchase);
		select(settings, R.id.spinBank, 1);
		press(settings, R.id.btnSent);
		settings = click(Robolectric.setupActivity(FunctionSettingsActivity.class), R.id.btnSetPurchase);
		idle();
		assertEquals(1, settings.<Spinner>findViewById(R.id.spinBank).getSelectedItemPosition());
	}
}
