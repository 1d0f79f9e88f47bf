/*
 * Runs the bank jobs end to end through the app's screens against the gateway that AppTest starts.
 * It covers activation, balance, the mini statement, an inner transfer with its confirmation step,
 * a password change, the inbox, and the input checks that stop a request before it is sent. The
 * helpers open a bank sub-screen from the main menu and run a balance query, returning what the
 * response screen shows. Tests that need an active app call activate first, because AppTest resets
 * the gateway and the store before each test.
 */
package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.form.inbox.InboxActivity;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.ServiceFunction;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class BankJobsTest extends AppTest {

	/**
	 * Main screen, then the Bank menu, then the given bank sub-screen.
	 */
	private static Activity bankForm(int button) {
		return click(click(main(), R.id.btnMainBank), button);
	}

	/**
	 * A null account leaves the account spinner on the default account. Otherwise position 1 is
	 * chosen and the typed account is sent. Returns the text of the response screen.
	 */
	private static String balance(String account, String pin) throws InterruptedException {
		Activity form = bankForm(R.id.btn_bank_balance);
		if (account != null) {
			select(form, R.id.spinAccount, 1);
			type(form, R.id.edtAccount, account);
		}
		type(form, R.id.edtPassword, pin);
		return shown(answer(clickSend(form)));
	}

	@Test
	public void activationMakesTheAppActiveAndAWrongPinDoesNot() throws Exception {
		Activity form = click(click(click(main(), R.id.btnMainBank), R.id.btn_bank_management), R.id.btn_activation);
		type(form, R.id.edtMobileNumber, PHONE);
		type(form, R.id.edtPassword, "999999");
		// A wrong PIN gets the gateway's refusal and leaves the app inactive.
		assertEquals("Wrong PIN.", shown(answer(clickSend(form))));
		assertFalse(EMConfig.shareInstance().isActive());

		activate();
		assertTrue(EMConfig.shareInstance().isActive());
		// Field 9 of the last request carries the ANDROID_ID that AppTest's setup stored.
		assertEquals("android-id-1", gateway.lastRequest().fields.get(9));
	}

	@Test
	public void balanceOfTheDefaultOrTheTypedAccount() throws Exception {
		activate();
		assertEquals("Balance of 1001: 5,000,000", balance(null, PIN));
		assertEquals("Balance of 1002: 1,000,000", balance("1002", PIN));
		assertEquals(PHONE, gateway.lastRequest().phone);
		Activity form = bankForm(R.id.btn_bank_balance);
		type(form, R.id.edtPassword, PIN);
		// The response screen receives the job's function code in its serviceFunction extra.
		assertEquals(ServiceFunction.BankBalance, answer(clickSend(form)).getIntent().getIntExtra("serviceFunction", 0));
	}

	@Test
	public void aReplyInSeveralSegmentsArrivesWhole() throws Exception {
		Activity form = bankForm(R.id.btn_bank_balance);
		// Port 0 lets the system choose a free port. The sender's private socket is set to a
		// connection to it by reflection, so the reply comes from this test and not from the
		// gateway.
		try (ServerSocket server = new ServerSocket(0)) {
			MsgSender sender = new MsgSender(form);
			Field socket = MsgSender.class.getDeclaredField("sockTCP");
			socket.setAccessible(true);
			socket.set(sender, new Socket("127.0.0.1", server.getLocalPort()));
			sender.waitTCPResponseMessage();
			try (Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				// The 0012 prefix matches the 12 characters of the whole body. Only the 7
				// characters of "Balance" arrive before the pause, and " of 1" supplies the other
				// 5. The screen must show both pieces joined.
				out.write("0012Balance".getBytes());
				out.flush();
				Thread.sleep(200);
				out.write(" of 1".getBytes());
				assertEquals("Balance of 1", shown(answer(form)));
			}
		}
	}

	@Test
	public void miniStatementListsTheAccountsTransactions() throws Exception {
		activate();
		Activity form = bankForm(R.id.btn_bank_statement);
		type(form, R.id.edtPassword, PIN);
		assertEquals("Statement of 1001: 5,000,000 Opening deposit. Balance 5,000,000", shown(answer(clickSend(form))));
	}

	@Test
	public void innerTransferIsConfirmedThenCarriedOut() throws Exception {
		activate();
		Activity form = bankForm(R.id.btn_bank_inner_transfer);
		type(form, R.id.edtTargetAccount, "2001");
		select(form, R.id.spinAmount, 4);
		type(form, R.id.edtAmount, "250,000");
		type(form, R.id.edtPassword, PIN);
		press(form, R.id.btnSend);
		// Send first asks in a dialog; OK there sends the request.
		pressInDialog(R.id.btnOkDlg);
		ShowResponseActivity confirm = answer(form);
		assertEquals("Transfer 250,000 from default account to 2001. Transaction number T1: confirm?", shown(confirm));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.btn_positive).getVisibility());
		// The first answer only asks for confirmation, so account 1001 still holds 5,000,000.
		assertEquals(5000000, gateway.balance("1001"));
		// A rotation recreates the confirm screen from saved state. It must show the same text
		// without filing another inbox entry.
		int filed = EMStore.shareInstance().readInbox().size();
		assertEquals(shown(confirm), shown(rotated(confirm)));
		assertEquals(filed, EMStore.shareInstance().readInbox().size());

		// The positive button sends the confirmation. The target ends at 3,250,000, which is its
		// earlier 3,000,000 plus the 250,000 transferred.
		press(confirm, R.id.btn_positive);
		ShowResponseActivity done = answer(confirm);
		assertEquals("Transferred 250,000 from 1001 to 2001. Balance 4,750,000", shown(done));
		assertEquals(3250000, gateway.balance("2001"));
	}

	@Test
	public void changedPasswordWorksAndTheOldOneNoLonger() throws Exception {
		activate();
		Activity form = click(click(click(main(), R.id.btnMainBank), R.id.btn_bank_management), R.id.btn_change_pass);
		type(form, R.id.edtPassword, PIN);
		type(form, R.id.edt_new_password, "111222");
		type(form, R.id.edt_confirm_password, "111222");
		assertEquals("Password changed.", shown(answer(clickSend(form))));
		assertEquals("Wrong PIN.", balance(null, PIN));
		assertEquals("Balance of 1001: 5,000,000", balance(null, "111222"));
	}

	@Test
	public void inboxListsAnswersAndDeletesOne() throws Exception {
		activate();
		balance(null, PIN);
		InboxActivity inbox = click(main(), R.id.btnMainInbox);
		ListView list = inbox.findViewById(R.id.ltv_list_msg);
		// Two entries, the activation answer and the balance answer; the newest, the balance, is
		// row 0.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		ShowResponseActivity shown = next(inbox);
		assertEquals("Balance of 1001: 5,000,000", shown(shown));
		// Deleting closes the shown message, and a fresh inbox then lists one entry.
		press(shown, R.id.btn_delete);
		assertTrue(shown.isFinishing());
		assertEquals(1, click(main(), R.id.btnMainInbox).<ListView>findViewById(R.id.ltv_list_msg).getAdapter().getCount());
	}

	@Test
	public void mistakesShowTheirMessageAndSendNothing() throws Exception {
		Activity form = bankForm(R.id.btn_bank_balance);
		type(form, R.id.edtPassword, PIN);
		press(form, R.id.btnSend);
		// Before activation the form refuses with the must-activate alert.
		assertEquals(form.getString(R.string.err_must_active), alert());

		activate();
		// The request count is taken after activation so the last assertion proves that none of
		// the checks below reached the gateway.
		int sent = gateway.requests.size();
		form = bankForm(R.id.btn_bank_balance);
		press(form, R.id.btnSend);
		assertEquals(form.getString(R.string.err_empty_pass), alert());
		// Choosing a typed account but leaving it empty trips the source-account check.
		select(form, R.id.spinAccount, 1);
		type(form, R.id.edtPassword, PIN);
		press(form, R.id.btnSend);
		assertEquals(form.getString(R.string.err_empty_source_account), alert());
		form = click(click(click(main(), R.id.btnMainBank), R.id.btn_bank_management), R.id.btn_change_pass);
		type(form, R.id.edtPassword, PIN);
		// A five-digit new password fails the length check.
		type(form, R.id.edt_new_password, "12345");
		press(form, R.id.btnSend);
		assertEquals(form.getString(R.string.err_length_new_pass), alert());
		assertEquals(sent, gateway.requests.size());
	}
}
