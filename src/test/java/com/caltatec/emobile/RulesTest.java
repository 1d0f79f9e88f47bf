package com.caltatec.emobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.entity.EMMessage;
import com.caltatec.emobile.entity.MessageHeader;
import com.caltatec.emobile.entity.PaidBillItem;
import com.caltatec.emobile.entity.RequestMessage;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.EMValidator;
import com.caltatec.emobile.util.ServiceFunction;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: packing, amounts, input checks, the stores and the settings. */
public class RulesTest extends AppTest {

	/**
	 * Builds a response with command code ASBT and service code BAL, for the packing and store
	 * tests.
	 */
	private static ResponseMessage response(String type, String message) {
		ResponseMessage r = new ResponseMessage();
		r.setHeader(new MessageHeader());
		r.getHeader().setCommandCode("ASBT");
		r.setServiceCode("BAL");
		r.setResponseType(type);
		r.setResponseMsg(message);
		return r;
	}

	@Test
	public void encryptedRequestOpensOnlyWithItsPin() throws Exception {
		RequestMessage req = new RequestMessage();
		req.setHeader(new MessageHeader());
		req.getHeader().setCommandCode("ASBT");
		req.setServiceCode("TRF");
		req.setDebitAccount("1001");
		req.setAmount("5000");
		// Packing with the PIN seals the request; it opens with the MD5 of that PIN and throws
		// with any other.
		String text = req.pack(PIN, "");

		RequestMessage opened = new RequestMessage();
		opened.unpack(text, EMMessage.md5(PIN));
		assertEquals(Arrays.asList("TRF", "1001", "5000"),
				Arrays.asList(opened.getServiceCode(), opened.getDebitAccount(), opened.getAmount()));
		try {
			new RequestMessage().unpack(text, EMMessage.md5("000000"));
			fail("a wrong PIN opened the request");
		} catch (Exception expected) {
		}
	}

	@Test
	public void responseUnpackChecksLengthAndChecksum() throws Exception {
		// pack(0) gives an unsealed text ending in a #hex# checksum.
		String text = response("INFO", "Balance 1").pack(0);
		ResponseMessage ok = new ResponseMessage();
		ok.unpack(text, "");
		assertEquals("Balance 1", ok.getResponseMsg());

		// Three texts that must be refused: one whose checksum is replaced by 0, one whose token
		// at index 4 gains an extra digit, and a bare three-token text.
		String[] parts = text.split(" ");
		parts[4] = parts[4] + "1";
		String[] broken = {text.replaceFirst("#[0-9a-f]+#$", "#0#"), String.join(" ", parts), "ASBT 0 X"};
		for (String bad : broken) {
			try {
				new ResponseMessage().unpack(bad, "");
				fail("accepted " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		ResponseMessage sealed = new ResponseMessage();
		sealed.unpack(response("INFO", "Balance 2").pack(PIN), EMMessage.md5(PIN));
		assertEquals(Arrays.asList("BAL", "Balance 2"), Arrays.asList(sealed.getServiceCode(), sealed.getResponseMsg()));
		ResponseMessage plain = new ResponseMessage();
		// In this plain form the numbers before BAL and hello match their lengths, 3 and 5.
		plain.unpack("ASBT 3 BAL 0 INFO 5 hello", "");
		assertEquals(Arrays.asList("BAL", "0", "INFO", "hello"), Arrays.asList(plain.getServiceCode(),
				plain.getResponseCode(), plain.getResponseType(), plain.getResponseMsg()));
	}

	@Test
	public void amountsAreFormattedAndNormalised() {
		// Thousands get commas and a decimal part is kept. getAmountNumber drops commas and dots,
		// so 1,000.000 becomes 1000000, and an empty amount becomes 0.
		assertEquals("1,234,567", EMConst.currencyFormat("1234567"));
		assertEquals("12,345.50", EMConst.currencyFormat("12345.50"));
		assertEquals("100", EMConst.currencyFormat("100"));
		assertEquals("1000000", EMConst.getAmountNumber("1,000.000"));
		assertEquals("0", EMConst.getAmountNumber(""));
	}

	@Test
	public void inputChecksKeepTheirBounds() {
		MainApplication app = MainApplication.getInstance();
		// The second argument selects the password bounds. Five digits is too short under 1, three
		// letters pass under 2, and 16 characters is too long under 2.
		assertEquals(app.getString(R.string.err_too_short_pass), EMValidator.checkPassword("12345", 1));
		assertEquals("", EMValidator.checkPassword("abc", 2));
		assertEquals(app.getString(R.string.err_too_long_pass), EMValidator.checkPassword("1234567890123456", 2));
		assertEquals(app.getString(R.string.err_length_new_pass), EMValidator.checkNewPassword("1234567"));
		assertEquals(app.getString(R.string.err_invalid_quantity), EMValidator.checkQuantity("0"));
		assertEquals(app.getString(R.string.err_invalid_quantity), EMValidator.checkQuantity("two"));
		assertEquals(app.getString(R.string.err_invalid_amount), EMValidator.checkAmount("3,000,000,000"));
		assertEquals("", EMValidator.checkSourceAccount("", true));
		assertEquals(app.getString(R.string.err_too_short_target_account), EMValidator.checkTargetAccount("12"));
		assertEquals(app.getString(R.string.err_too_short_mega_command_code_tcp), EMValidator.checkCommandCodeTCP("MT", 2));
	}

	@Test
	public void billListsAreParsedAndPaidBillsLeaveTheWaitList() {
		// Bills are split on *, fields on $, and each field is a tag/value pair: tag 40 gives the
		// id and tag 12 the month. The nothing segment yields no bill, so two bills come out.
		ArrayList<BillItem> bills = BillItem.getBillItems("*40/B1$14/500$12/11/2026**nothing*40/B2$11/C2*");
		assertEquals(2, bills.size());
		assertEquals("11/2026", bills.get(0).getMonth());

		// B2, reported with 50/0, leaves the wait list and B1 with 50/1 stays; the call returns
		// true here, where one bill was removed.
		ArrayList<PaidBillItem> paid = PaidBillItem.getPaidBillItems("40/B1$50/1$51/failed*40/B2$50/0$51/paid");
		assertTrue(BillItem.updateWaitBillsFromPaidBills(bills, paid));
		assertEquals(1, bills.size());
		assertEquals("B1", bills.get(0).getId());
	}

	@Test
	public void storesKeepTheirLimits() {
		EMStore store = EMStore.shareInstance();
		for (int i = 0; i < 25; i++) store.insertOneToInbox(response("INFO", "m" + i));
		// Trimmed to make room before the newest goes in front.
		assertEquals(20, store.readInbox().size());
		assertEquals("m24", store.readInbox().get(0).getResponseMsg());

		// Paid bills are appended, so the oldest go from the front, one at a time or as a batch.
		for (int i = 0; i < 25; i++) store.addPaidBill(PaidBillItem.getPaidBillItems("40/P" + i).get(0));
		assertEquals(20, store.getPaidBillItems().size());
		assertEquals("P5", store.getPaidBillItems().get(0).getId());
		store.getPaidBillItems().remove(0);
		store.addPaidBills(PaidBillItem.getPaidBillItems("40/Q1*40/Q2*40/Q3"));
		assertEquals(20, store.getPaidBillItems().size());
		assertEquals("P8", store.getPaidBillItems().get(0).getId());
		assertEquals("Q3", store.getPaidBillItems().get(19).getId());

		// The wait list takes 20. A 21st is refused unless the second argument is true; then the
		// oldest, W0, is dropped and X goes in front.
		for (int i = 0; i < 20; i++) assertEquals(EMStore.ADD_SUCCESS, store.addWaitBill(BillItem.getBillItems("40/W" + i).get(0), false));
		assertEquals(EMStore.ADD_FAIL_BECAUSE_FULL, store.addWaitBill(BillItem.getBillItems("40/X").get(0), false));
		assertEquals(EMStore.ADD_SUCCESS, store.addWaitBill(BillItem.getBillItems("40/X").get(0), true));
		assertEquals(20, store.getWaitBillItems().size());
		assertEquals("X", store.getWaitBillItems().get(0).getId());
		assertFalse(store.getWaitBillItemIds().contains("W0"));
	}

	@Test
	public void aReceiverContextOpensTheResponseScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// Even when started from the application context, the response screen is launched.
		EMGUIConst.getResponseActivity(true, app, true, "Balance 1", 0, 0);
		assertEquals(ShowResponseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commandCodesFallBackAndMoveFromTemp() {
		EMConfig config = EMConfig.shareInstance();
		// With nothing saved, group 4 with 1 gives ASBT and group 2 with 0 gives MEG. A temp
		// setting takes no effect until setCommandCodeFromTemp moves it for the group; after that,
		// group 2 with 1 gives VEPT. DirectTopup belongs to no group, so the result is -1.
		assertEquals("ASBT", config.getCommandCode(4, 1));
		assertEquals("MEG", config.getCommandCode(2, 0));
		config.setCommandCodeTemp(2, "VEP", "VEPT");
		assertEquals("MEGT", config.getCommandCode(2, 1));
		assertTrue(config.setCommandCodeFromTemp(ServiceFunction.GetFunctionGroup(ServiceFunction.MegaChangeDefaultAccount)));
		assertEquals("VEPT", config.getCommandCode(2, 1));
		assertEquals(-1, ServiceFunction.GetFunctionGroup(ServiceFunction.DirectTopup));
	}
}
