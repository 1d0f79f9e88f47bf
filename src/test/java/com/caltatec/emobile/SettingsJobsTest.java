/*
 * Robolectric tests that drive the app's screens through the AppTest helpers and check what
 * reaches the gateway, the SMS manager and the local store. The navigation helpers go back through
 * main() on each call, so a form opened after a settings screen works with what that screen stored
 * in EMConfig. The tests cover the SMS and TCP connections, a language that takes effect on
 * restart, the about page, picking and editing contacts, and the older main screen with its
 * response popups, including what survives a rotation.
 */
package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.caltatec.emobile.entity.MessageHeader;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.form.ContactsActivity;
import com.caltatec.emobile.form.ResponseActivity;
import com.caltatec.emobile.form.bank.BankBalanceActivity;
import com.caltatec.emobile.menu.BankActivity;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SettingsJobsTest extends AppTest {

	private static Activity settings() {
		return click(main(), R.id.btnMainSetting);
	}

	/**
	 * Goes two menus deep: the bank menu first, then its balance button.
	 */
	private static Activity balanceForm() {
		return click(click(main(), R.id.btnMainBank), R.id.btn_bank_balance);
	}

	@Test
	public void smsConnectionSendsTheRequestToTheSmsGateway() throws Exception {
		activate();
		// Connection index 0 is the SMS connection. The rest of the test shows the request going
		// out as a text message and never reaching the gateway's TCP side.
		select(settings(), R.id.spin_connection, 0);
		assertEquals(0, EMConfig.shareInstance().getConnectionIndex());
		int sent = gateway.requests.size();

		Activity form = balanceForm();
		type(form, R.id.edtPassword, PIN);
		press(form, R.id.btnSend);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+84900000001", sms.getDestinationAddress());
		// The pattern matches command ASB, encrypt flag 1, a 16-character random ID, language 1,
		// the body length, and then body#crc#. There is no phone token, unlike the 7-token TCP
		// layout that the gateway also accepts.
		assertTrue(sms.getText(), sms.getText().matches("ASB 1 \\w{16} 1 \\d+ \\S+#[0-9a-f]+#"));
		// Until a status broadcast arrives, the form shows the "sending" state in its dialog.
		assertEquals(form.getString(R.string.sms_status_sending), text(ShadowDialog.getLatestDialog(), R.id.txtContent));
		// No SMS status comes back by itself under Robolectric, so the test sends the sent-status
		// broadcast with RESULT_OK as its result code. The app's receiver then shows the "sent"
		// toast.
		form.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		idle();
		assertEquals(form.getString(R.string.sms_status_sent), ShadowToast.getTextOfLatestToast());
		form.sendOrderedBroadcast(new Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_OK, null, null);
		idle();
		// Each status arrives once, so its receiver goes with it.
		assertEquals(0, shadowOf(form.getApplication()).getReceiversForIntent(new Intent("SMS_SENT")).size());
		assertEquals(0, shadowOf(form.getApplication()).getReceiversForIntent(new Intent("SMS_DELIVERED")).size());
		// Both statuses were handled and the gateway's request list is unchanged, so the SMS path
		// made no TCP request.
		assertEquals(sent, gateway.requests.size());

		// Index 1 switches back to the connection that talks to the gateway. That is why the next
		// balance request gets a real answer.
		select(settings(), R.id.spin_connection, 1);
		form = balanceForm();
		type(form, R.id.edtPassword, PIN);
		// 5,000,000 is account 1001's balance, formatted with US grouping as the gateway's money()
		// does it.
		assertEquals("Balance of 1001: 5,000,000", shown(answer(clickSend(form))));
	}

	@Test
	public void languageAppliesAtTheNextStartAndGoesInTheHeader() throws Exception {
		activate();
		// Before the language is changed, activation goes out with language ID 1 and the default
		// locale is Vietnamese.
		assertEquals(1, gateway.lastRequest().langId);
		assertEquals("vi", Locale.getDefault().getLanguage());
		select(settings(), R.id.spin_language, 1);
		// Running onCreate again stands for the next start. The locale changes only here, not when
		// the spinner is set.
		MainApplication.getInstance().onCreate();
		assertEquals("en", Locale.getDefault().getLanguage());

		Activity form = balanceForm();
		type(form, R.id.edtPassword, PIN);
		answer(clickSend(form));
		// Language index 1 goes into the request header as ID 2, one more than the index, just as
		// the Vietnamese default went as 1.
		assertEquals(2, gateway.lastRequest().langId);
	}

	@Test
	public void aboutShowsTheAboutText() {
		Activity about = click(settings(), R.id.btnAbout);
		assertEquals(about.getString(R.string.msg_about_us), text(about, R.id.txtContent));
	}

	@Test
	public void aContactPickedFromTheMenuFillsTheAccount() {
		Activity bank = click(main(), R.id.btnMainBank);
		// press rather than click is used here, so controller(bank) can take the started form and
		// drive its lifecycle later.
		press(bank, R.id.btn_bank_balance);
		ActivityController<BankBalanceActivity> balance = controller(bank);
		select(balance.get(), R.id.spinAccount, 1);
		// The import-contact menu item opens the contact picker for this form.
		shadowOf(balance.get()).clickMenuItem(R.id.mItemImportSourceContact);
		ContactsActivity picker = next(balance.get());
		Activity add = click(picker, R.id.btn_add_new);
		type(add, R.id.edtFullName, "Mother");
		type(add, R.id.edtAccount, "2001");
		press(add, R.id.btn_save);
		// Saving finishes the add screen, and its new contact becomes row 0 of the picker list.
		assertTrue(add.isFinishing());

		shadowOf(picker.<ListView>findViewById(R.id.ltv_list_msg)).performItemClick(0);
		assertTrue(picker.isFinishing());
		// The account field is checked only after a pause and resume, where the form takes up the
		// picked contact.
		balance.pause().resume();
		assertEquals("2001", text(balance.get(), R.id.edtAccount));
	}

	@Test
	public void contactListEditsAndDeletes() {
		// typeIndex 1 selects the same contact list that readContacts(1) reads below.
		Activity list = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("typeIndex", 1)).setup().get();
		for (String account : new String[] {"1111", "2222"}) {
			Activity add = click(list, R.id.btn_add_new);
			type(add, R.id.edtFullName, "Friend " + account);
			type(add, R.id.edtAccount, account);
			press(add, R.id.btn_save);
		}
		ListView rows = list.findViewById(R.id.ltv_list_msg);
		// Row 0 holds "2222", the contact added last. The list puts the newest contact first, as
		// the assertion on the edit screen shows.
		shadowOf(rows).performItemClick(0);
		pressInDialog(R.id.btn_dialog_edit);
		Activity edit = next(list);
		assertEquals("2222", text(edit, R.id.edtAccount));
		type(edit, R.id.edtFullName, "Brother");
		press(edit, R.id.btn_save);
		// The edited contact keeps its place at index 0, now with the new name.
		assertEquals("Brother", EMStore.shareInstance().readContacts(1).get(0).getFullName());

		// Row 1 is "1111". Deleting it leaves one row, and that row is "2222".
		shadowOf(rows).performItemClick(1);
		pressInDialog(R.id.btn_dialog_delete);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("2222", EMStore.shareInstance().readContacts(1).get(0).getAccountNumber());
	}

	@Test
	public void olderScreensShowTheMenuAndResponses() {
		// MainSMSActivity is the older main screen. Its bank button still leads to BankActivity.
		Activity older = Robolectric.setupActivity(MainSMSActivity.class);
		assertEquals(BankActivity.class, click(older, R.id.btnMainBank).getClass());

		ResponseMessage conf = new ResponseMessage();
		conf.setHeader(new MessageHeader());
		conf.getHeader().setCommandCode("ASBT");
		conf.setServiceCode("TRF");
		conf.setResponseType("CONF");
		conf.setTransNumber("T9");
		// A CONF answer for transaction T9 is packed here the way the app receives it.
		String text = conf.pack(0);
		EMGUIConst.getResponseScreen(older, true, text, 0, 2);
		Activity popup = next(older);
		String expired = popup.getString(R.string.errFormat_confirm_expired).replace("%1$s", "T9");
		// The popup shows the "confirm expired" message with T9 in place of %1$s, and it still
		// offers the positive button.
		assertEquals(expired, text(popup, R.id.txt_message));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_positive).getVisibility());

		Activity response = Robolectric.buildActivity(ResponseActivity.class, new Intent().putExtra("response", text)).setup().get();
		assertEquals(expired, text(response, R.id.txt_message));
		assertEquals(View.VISIBLE, response.findViewById(R.id.btn_positive).getVisibility());
		// The inbox size is taken before the rotation. Equal counts afterwards show that
		// re-creating the screen does not file the response a second time.
		int filed = EMStore.shareInstance().readInbox().size();
		assertEquals(expired, text(rotated(response), R.id.txt_message));
		assertEquals(filed, EMStore.shareInstance().readInbox().size());

		// A bill's details stay open through a rotation.
		conf.setServiceCode("QBL");
		conf.setResponseType("BILL");
		// There are two bills, separated by "*". Inside each bill, "$" separates tag/value pairs:
		// 40 is the bill ID, 11 the code and 14 the amount. Row 1 is therefore C2, as the last
		// assertion checks.
		conf.setResponseMsg("40/B1$11/C1$14/500*40/B2$11/C2$14/700");
		EMGUIConst.getResponseScreen(older, true, conf.pack(0), 0, 31);
		Activity bills = next(older);
		shadowOf(bills.<ListView>findViewById(R.id.ltv_list_msg)).performItemClick(1);
		idle();
		// Android makes the open dialog again in the new screen, which Robolectric leaves to us.
		rotated(bills).showDialog(MainSMSActivity.SHOW_DETAIL_WAIT_BILL_ID);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.txtRowContent).contains("C2"));
	}
}
