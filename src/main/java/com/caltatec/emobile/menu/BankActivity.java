/*
 * Shows the bank menu and turns each button press into the start of one bank form. onCreate loads
 * the bank layout, sets the title, then wires the buttons. Each listener passes a private menu
 * code to changeSubView, which maps the code to an activity and sends FunctionGroup (1) as the
 * "functionGroup" extra. Buttons that are missing from the layout are skipped, so the layout
 * decides which entries are live.
 */
package com.caltatec.emobile.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.form.bank.BankBalanceActivity;
import com.caltatec.emobile.form.bank.BankEvnActivity;
import com.caltatec.emobile.form.bank.BankInnerTransferActivity;
import com.caltatec.emobile.form.bank.BankMiniStatementActivity;

public class BankActivity extends Activity {
	/**
	 * Menu codes are private to this class and only need to be distinct within it. changeSubView
	 * switches on them, so a new entry needs both a code here and a matching case there.
	 */
	private final static int BALANCE_INQUIRY = 1;
	private final static int INNER_TRANSFER = 2;
	private final static int MINI_STATEMENT = 3;
	private final static int ACCOUNT_MANAGEMENT = 4;
	private final static int PAY_EVN = 5;
	
	/**
	 * function group passed to each sub activity
	 */
	public final static int FunctionGroup = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before any findViewById call, here or in initButtonEvent, or the
		// lookups return null.
		setContentView(R.layout.bank);
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.mtitle_bank);
		
		initButtonEvent();
	}
	protected void initButtonEvent() {
		Button btnBalance = (Button) findViewById(R.id.btn_bank_balance);
		// findViewById returns null when the layout has no view with this id. The check lets a
		// layout leave this entry out without crashing.
		if(btnBalance != null) {
			btnBalance.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(BALANCE_INQUIRY);
				}
			});
		}
		
		Button btnTransfer = (Button) findViewById(R.id.btn_bank_inner_transfer);
		if(btnTransfer != null) {
			btnTransfer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(INNER_TRANSFER);
				}
			});
		}
		
		Button btnStatement = (Button) findViewById(R.id.btn_bank_statement);
		if(btnStatement != null) {
			btnStatement.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(MINI_STATEMENT);
				}
			});
		}
		
		Button btnManagement = (Button) findViewById(R.id.btn_bank_management);
		if(btnManagement != null) {
			btnManagement.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(ACCOUNT_MANAGEMENT);
				}
			});
		}
		
		Button btnPayEVN = (Button) findViewById(R.id.btn_bank_evn);
		if(btnPayEVN != null) {
			btnPayEVN.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(PAY_EVN);
				}
			});
		}
	}
	
	protected void changeSubView(int subMenuType) {
		Intent intent;
		// A code with no case, such as any value outside 1 to 5, falls through the switch and
		// starts nothing.
		switch(subMenuType) {
		case BALANCE_INQUIRY:
			intent = new Intent(this, BankBalanceActivity.class);
			intent.putExtra("functionGroup", FunctionGroup);			
			startActivity(intent);
			break;
		case INNER_TRANSFER:
			intent = new Intent(this, BankInnerTransferActivity.class);
			intent.putExtra("functionGroup", FunctionGroup);			
			startActivity(intent);
			break;
		case MINI_STATEMENT:
			intent = new Intent(this, BankMiniStatementActivity.class);
			intent.putExtra("functionGroup", FunctionGroup);			
			startActivity(intent);
			break;
		case ACCOUNT_MANAGEMENT:
			// Account management opens a submenu, not a form. It receives FunctionGroup so that
			// BankManagementActivity can tell bank from Mega when it builds its own intents.
			intent = new Intent(this, BankManagementActivity.class);
			intent.putExtra("functionGroup", FunctionGroup);			
			startActivity(intent);
			break;
		case PAY_EVN:
			intent = new Intent(this, BankEvnActivity.class);
			intent.putExtra("functionGroup", FunctionGroup);			
			startActivity(intent);
			break;
		}
	}
}
