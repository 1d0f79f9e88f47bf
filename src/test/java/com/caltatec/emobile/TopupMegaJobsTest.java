/*
 * Robolectric tests for the top-up menu and the MEGA e-purse menu, checking the gateway's balances
 * and recorded requests after each job. Money-moving jobs run in three steps: sendConfirmed sends
 * the form and accepts its local dialog, which gives a CONF screen, and accept then presses that
 * screen's positive button and returns the final answer. The balances show that money moves only
 * at that second step. Each test starts from the balances the earlier assertions rely on, for
 * example 5,000,000 in account 1001 and 200,000 in e-purse EP01.
 */
package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.entity.EMContact;

import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.form.bank.BankChangeAccountActivity;
import com.caltatec.emobile.menu.MegaActivity;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TopupMegaJobsTest extends AppTest {
	/**
	 * MEGA commands are checked by the gateway against the user's e-purse password instead of the
	 * bank PIN. So this value is typed where those forms ask for a password.
	 */
	private static final String EPURSE_PASSWORD = "mega123";

	private static Activity topupForm(int button) {
		return click(click(main(), R.id.btnMainTopup), button);
	}

	/**
	 * MegaActivity is started directly, not through the main menu.
	 */
	private static Activity megaForm(int button) {
		return click(Robolectric.setupActivity(MegaActivity.class), button);
	}

	/** Sends the form, accepts its confirmation dialog and returns the gateway's CONF answer. */
	private static ShowResponseActivity sendConfirmed(Activity form) throws InterruptedException {
		press(form, R.id.btnSend);
		pressInDialog(R.id.btnOkDlg);
		return answer(form);
	}

	/**
	 * Pressing the positive button on a CONF screen sends the accept request for its transaction.
	 * The text of the answer to that request is returned.
	 */
	private static String accept(ShowResponseActivity confirm) throws InterruptedException {
		press(confirm, R.id.btn_positive);
		return shown(answer(confirm));
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString();
	}

	@Test
	public void directTopupOfTheOwnNumberIsDebitedOnConfirmation() throws Exception {
		activate();
		Activity form = topupForm(R.id.btnTopup);
		select(form, R.id.spinAmount, 1);
		type(form, R.id.edtPassword, PIN);
		ShowResponseActivity confirm = sendConfirmed(form);
		// After the CONF answer, 1001 still holds 5,000,000. The top-up is only held until it is
		// accepted.
		assertEquals(5000000, gateway.balance("1001"));
		// Amount index 1 is 20,000, and with no number typed the user's own number is topped up.
		// The balance falls from 5,000,000 to 4,980,000.
		assertEquals("Topped up 20,000 to " + PHONE + ".", accept(confirm));
		assertEquals(4980000, gateway.balance("1001"));
	}

	@Test
	public void aContactImportedIntoTheTopupFormFillsTheNumber() {
		EMStore.shareInstance().addContact(0, new EMContact("Mum", "0987654321"));
		Activity menu = click(main(), R.id.btnMainTopup);
		press(menu, R.id.btnTopup);
		ActivityController<Activity> form = controller(menu);
		shadowOf(form.get()).clickMenuItem(R.id.mItemImportSourceContact);
		shadowOf(next(form.get()).<ListView>findViewById(R.id.ltv_list_msg)).performItemClick(0);
		// As with the balance form, the picked number is taken up on resume.
		form.pause().resume();
		assertEquals("0987654321", text(form.get(), R.id.edtMobileNumber));
	}

	@Test
	public void softpinOfATypedProviderGivesAsManyCards() throws Exception {
		activate();
		Activity form = topupForm(R.id.btnSoftpin);
		select(form, R.id.spinProvider, 3);
		type(form, R.id.edtPassword, PIN);
		type(form, R.id.edtQuantity, "2");
		press(form, R.id.btnSend);
		// Provider index 3 needs a typed provider code, so sending without one fails first.
		assertEquals(form.getString(R.string.err_empty_provider_code), alert());
		// 21 cards is over the limit the form allows; 2 cards pass.
		type(form, R.id.edtQuantity, "21");
		type(form, R.id.edtProviderCode, "VTX");
		press(form, R.id.btnSend);
		assertEquals(form.getString(R.string.err_too_large_quantity), alert());

		type(form, R.id.edtQuantity, "2");
		select(form, R.id.spinAmount, 2);
		press(form, R.id.btnSend);
		assertTrue(dialogText(), dialogText().contains("Phone card of VTX"));
		pressInDialog(R.id.btnOkDlg);
		ShowResponseActivity confirm = answer(form);
		assertTrue(shown(confirm), shown(confirm).startsWith("Buy 2 card(s) of 50,000, Phone card of VTX"));
		String cards = accept(confirm);
		assertTrue(cards, cards.matches("2 VTX50 card\\(s\\) of 50,000: \\d{12}, \\d{12}"));
		// Amount index 2 is 50,000 per card. Two cards take 100,000, so 1001 falls from 5,000,000
		// to 4,900,000.
		assertEquals(4900000, gateway.balance("1001"));
	}

	@Test
	public void topupAccountTypeSendsTheNextTopupFromTheEpurse() throws Exception {
		activate();
		Activity settings = topupForm(R.id.btnAccountType);
		select(settings, R.id.spinChooseBankType, 1);
		select(settings, R.id.spinBank, 0);
		press(settings, R.id.btnSent);
		// Bank type 1 in the account-type screen stores command code type 2 for function index 3.
		assertEquals(2, EMConfig.shareInstance().getCommandCodeType(3));

		Activity form = topupForm(R.id.btnTopup);
		select(form, R.id.spinAmount, 0);
		type(form, R.id.edtPassword, EPURSE_PASSWORD);
		accept(sendConfirmed(form));
		assertEquals("MEGT", gateway.lastRequest().commandCode);
		// Amount index 0 is 10,000, taken from EP01 rather than 1001. EP01 falls from 200,000 to
		// 190,000, and the request goes out with the MEGT command.
		assertEquals(190000, gateway.balance("EP01"));
	}

	@Test
	public void megaBalanceStatementAndTransfer() throws Exception {
		activate();
		Activity form = megaForm(R.id.btn_bank_balance);
		type(form, R.id.edtPassword, EPURSE_PASSWORD);
		assertEquals("Balance of EP01: 200,000", shown(answer(clickSend(form))));

		form = megaForm(R.id.btn_bank_inner_transfer);
		type(form, R.id.edtTargetAccount, "EP02");
		select(form, R.id.spinAmount, 0);
		type(form, R.id.edtPassword, EPURSE_PASSWORD);
		// Transferring 10,000 to EP02 leaves EP01 at 190,000.
		assertEquals("Transferred 10,000 from EP01 to EP02. Balance 190,000", accept(sendConfirmed(form)));

		form = megaForm(R.id.btn_bank_statement);
		type(form, R.id.edtPassword, EPURSE_PASSWORD);
		// The statement lists the debit as "-10,000 Transfer", the transfer just made.
		assertEquals("Statement of EP01: -10,000 Transfer. Balance 190,000", shown(answer(clickSend(form))));
	}

	@Test
	public void payInNamesTheBankAndWithdrawGoesBack() throws Exception {
		activate();
		Activity form = megaForm(R.id.btn_mega_pay_in);
		select(form, R.id.spinBank, 0);
		select(form, R.id.spinAmount, 3);
		type(form, R.id.edtPassword, EPURSE_PASSWORD);
		press(form, R.id.btnSend);
		// The confirmation dialog names the chosen bank in words.
		assertTrue(dialogText(), dialogText().contains("of bank Asia Bank"));
		pressInDialog(R.id.btnOkDlg);
		accept(answer(form));
		// The last request is the accept, so the one before it is the pay-in itself. Its field 22
		// carries the bank code.
		assertEquals("ASB", gateway.requests.get(gateway.requests.size() - 2).fields.get(22));
		assertEquals(4900000, gateway.balance("1001"));
		// Amount index 3 is 100,000. 1001 falls from 5,000,000 to 4,900,000 and EP01 rises from
		// 200,000 to 300,000.
		assertEquals(300000, gateway.balance("EP01"));

		form = megaForm(R.id.btn_mega_withdraw);
		select(form, R.id.spinBank, 0);
		select(form, R.id.spinAmount, 2);
		type(form, R.id.edtPassword, EPURSE_PASSWORD);
		accept(sendConfirmed(form));
		assertEquals(4950000, gateway.balance("1001"));
		// Withdrawing 50,000 (amount index 2) moves it back: 1001 rises to 4,950,000 and EP01
		// falls to 250,000.
		assertEquals(250000, gateway.balance("EP01"));
	}

	@Test
	public void megaManagementChangesPasswordActivatesAndSetsTheDefault() throws Exception {
		activate();
		Activity form = click(megaForm(R.id.btn_bank_management), R.id.btn_change_pass);
		type(form, R.id.edtPassword, EPURSE_PASSWORD);
		type(form, R.id.edt_new_password, "mega99");
		type(form, R.id.edt_confirm_password, "mega99");
		assertEquals("Password changed.", shown(answer(clickSend(form))));

		form = click(megaForm(R.id.btn_bank_management), R.id.btn_activation);
		type(form, R.id.edtMobileNumber, PHONE);
		// Activation passes only with the new password, so the change above took effect.
		type(form, R.id.edtPassword, "mega99");
		assertEquals(form.getString(R.string.msg_active_successfully), shown(answer(clickSend(form))));

		// functionGroup 2 opens the change-account screen for the e-purse.
		form = Robolectric.buildActivity(BankChangeAccountActivity.class,
				new Intent().putExtra("functionGroup", 2)).setup().get();
		select(form, R.id.spinBank, 1);
		type(form, R.id.edtPassword, "mega99");
		assertEquals("Default account: EP01.", shown(answer(clickSend(form))));
		assertEquals("VEPT", gateway.lastRequest().commandCode);
		// Bank index 1 sends the VEPT command, and the app keeps VEPT as command code (2, 1) for
		// later requests.
		assertEquals("VEPT", EMConfig.shareInstance().getCommandCode(2, 1));
	}
}
