/*
 * Shows the Mega menu, which reuses the bank balance, transfer, statement and management screens
 * and adds pay-in and withdraw. Each button hands a private code to changeSubView. The reused
 * screens receive FunctionGroup (2) as the "functionGroup" extra, and that extra is all that tells
 * them they serve Mega rather than the bank menu's group 1. Pay-in and withdraw are Mega-only
 * forms and are started with no extra.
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
import com.caltatec.emobile.form.bank.BankInnerTransferActivity;
import com.caltatec.emobile.form.bank.BankMiniStatementActivity;
import com.caltatec.emobile.form.mega.MegaPayInActivity;
import com.caltatec.emobile.form.mega.MegaWithdrawActivity;

public class MegaActivity extends Activity {
	private final static int BALANCE_INQUIRY = 1;
	private final static int INNER_TRANSFER = 2;
	private final static int MINI_STATEMENT = 3;
	private final static int PAY_IN = 4;
	private final static int WITHDRAW = 5;
	/**
	 * These codes differ from BankActivity's; for example, management is 6 here and 4 there. They
	 * only have to be unique within this class.
	 */
	private final static int ACCOUNT_MANAGEMENT = 6;
	
	/**
	 * function group passed to each sub activity
	 */
	public final static int FunctionGroup = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mega);
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.mtitle_mega);
		
		initButtonEvent();
	}
	protected void initButtonEvent() {
		Button btnBalance = (Button) findViewById(R.id.btn_bank_balance);
		// The balance, transfer, statement and management lookups are not null-checked. The mega
		// layout must define all four ids, or onCreate fails with a NullPointerException.
		btnBalance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(BALANCE_INQUIRY);
			}
		});
		
		Button btnTransfer = (Button) findViewById(R.id.btn_bank_inner_transfer);
		btnTransfer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(INNER_TRANSFER);
			}
		});
		
		Button btnStatement = (Button) findViewById(R.id.btn_bank_statement);
		btnStatement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(MINI_STATEMENT);
			}
		});
		
		Button btnPayIn = (Button) findViewById(R.id.btn_mega_pay_in);
		// Pay-in and withdraw are optional in the layout. If a button is missing it is skipped,
		// and its entry cannot be reached.
		if(btnPayIn!=null) {
			btnPayIn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(PAY_IN);
				}
			});
		}
		
		Button btnWithdraw = (Button) findViewById(R.id.btn_mega_withdraw);
		if(btnWithdraw!=null) {
			btnWithdraw.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(WITHDRAW);
				}
			});
		}
		
		Button btnManagement = (Button) findViewById(R.id.btn_bank_management);
		btnManagement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(ACCOUNT_MANAGEMENT);
			}
		});
	}
	protected void changeSubView(int subMenuType) {
		Intent intent;
		switch(subMenuType) {
		case BALANCE_INQUIRY:
			// This is the same form the bank menu opens; the group extra set below is what makes
			// it act for Mega.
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
		case PAY_IN:
			// Only the target class is set here; the form gets no functionGroup extra.
			startActivity(new Intent(this, MegaPayInActivity.class));
			break;
		case WITHDRAW:
			startActivity(new Intent(this, MegaWithdrawActivity.class));
			break;
		case ACCOUNT_MANAGEMENT:
			// BankManagementActivity stores this group and forwards it to the forms it opens, so
			// the Mega choice carries through the submenu.
			intent = new Intent(this, BankManagementActivity.class);
			intent.putExtra("functionGroup", FunctionGroup);			
			startActivity(intent);
			break;
		}
	}
}
