/*
 * Bill menu screen: onCreate sets the layout and title, then initButtonsEvent ties each of four
 * buttons to a sub-menu code. A click passes that code to changeSubView, which starts the matching
 * bill screen. A button missing from the layout gets no listener. Only two screens get extras:
 * BillItemsActivity gets a flag that makes it show the waiting-bill inbox, and the other-payment
 * screen gets the bill function group.
 */
package com.caltatec.emobile.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.form.bill.BillItemsActivity;
import com.caltatec.emobile.form.bill.PaidBillInboxActivity;
import com.caltatec.emobile.form.bill.PayOtherBillActivity;
import com.caltatec.emobile.form.bill.QueryBillActivity;
import com.caltatec.emobile.util.EMConst;

/**
 * Bill menu for group 4, the same number FunctionSettingsActivity sends for bill settings.
 */
public class BillActivity extends Activity {
	/**
	 * Sub-menu codes, used only as switch keys in changeSubView, so they need only be distinct.
	 */
	private final static int QUERY_BILLS = 1;
	private final static int WAIT_BILL_INBOX = 2;
	private final static int PAID_BILL_INBOX = 3;
	private final static int OTHER_PAYMENT = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill);
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.mtitle_bill);
		initButtonsEvent();
	}	
	protected void initButtonsEvent() {
		setButtonSubView(R.id.btnBillQuery, QUERY_BILLS);
		setButtonSubView(R.id.btnBillWaitInbox, WAIT_BILL_INBOX);
		setButtonSubView(R.id.btnBillPaidInbox, PAID_BILL_INBOX);
		setButtonSubView(R.id.btnBillOtherPayment, OTHER_PAYMENT);
	}
	protected void setButtonSubView(int buttonId, final int subMenuType) {
		Button btn = (Button) findViewById(buttonId);
		if(btn!=null) {
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// subMenuType is final so the listener can capture the code it was built with.
					changeSubView(subMenuType);
				}
			});
		}
	}
	protected void changeSubView(int subMenuType) {
		Intent intent;
		// A code outside the four cases starts nothing.
		switch(subMenuType) {
		case QUERY_BILLS:
			startActivity(new Intent(this, QueryBillActivity.class));
			break;
		case WAIT_BILL_INBOX:
			// The same BillItemsActivity also lists queried bills; this extra selects the
			// waiting-bill inbox.
			intent = new Intent(this, BillItemsActivity.class);
			intent.putExtra("isWaitBillInbox", true);
			startActivity(intent);
			break;
		case PAID_BILL_INBOX:
			startActivity(new Intent(this, PaidBillInboxActivity.class));
			break;
		case OTHER_PAYMENT:
			intent = new Intent(this, PayOtherBillActivity.class);
			intent.putExtra("functionGroup", EMConst.FunctionBill);
			startActivity(intent);
			break;
		}
	}
}
