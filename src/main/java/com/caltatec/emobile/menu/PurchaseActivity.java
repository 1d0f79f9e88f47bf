/*
 * Shows the purchase menu with three entries and starts the form for the one pressed. Purchasing
 * items reuses the bill payment form. Both that form and the account type form are told through
 * the "functionGroup" extra that they serve EMConst.FunctionPurchase. The confirm payment form is
 * started with no extra.
 */
package com.caltatec.emobile.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.form.SetAccountTypeActivity;
import com.caltatec.emobile.form.bill.PayOtherBillActivity;
import com.caltatec.emobile.form.purchase.ConfirmPaymentActivity;
import com.caltatec.emobile.util.EMConst;

public class PurchaseActivity extends Activity {
	private final static int PURCHASE_ITEMS = 1;
	private final static int CONFIRM_PAYMENT = 2;
	private final static int SET_ACCOUNT_TYPE = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.mtitle_purchase);
		initButtonsEvent();
	}	
	protected void initButtonsEvent() {
		Button btnPurchaseItems = (Button) findViewById(R.id.btnPurchaseItems);
		// Each button is optional: a view the layout lacks is skipped instead of causing a
		// NullPointerException.
		if(btnPurchaseItems!=null) {
			btnPurchaseItems.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(PURCHASE_ITEMS);
				}
			});
		}
		
		Button btnConfirmPayment = (Button) findViewById(R.id.btnConfirmPayment);
		if(btnConfirmPayment!=null) {
			btnConfirmPayment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(CONFIRM_PAYMENT);
				}
			});
		}
		
		Button btnAccountType = (Button) findViewById(R.id.btnAccountType);
		if(btnAccountType!=null) {
			btnAccountType.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(SET_ACCOUNT_TYPE);
				}
			});
		}
	}
	protected void changeSubView(int subMenuType) {
		Intent intent;
		switch(subMenuType) {
		case PURCHASE_ITEMS:
			intent = new Intent(this, PayOtherBillActivity.class);  // shared with bill payment
			// This group is the only data that separates this call from other callers of the same
			// form.
			intent.putExtra("functionGroup", EMConst.FunctionPurchase);
			startActivity(intent);
			break;
		case CONFIRM_PAYMENT:
			// No extras are sent, so the confirm form gets nothing from this menu.
			startActivity(new Intent(this, ConfirmPaymentActivity.class));
			break;
		case SET_ACCOUNT_TYPE:
			intent = new Intent(this, SetAccountTypeActivity.class);
			// This is the same group FunctionSettingsActivity sends for its purchase entry, so
			// both routes open the same settings.
			intent.putExtra("functionGroup", EMConst.FunctionPurchase);
			startActivity(intent);
			break;
		}
	}
}
