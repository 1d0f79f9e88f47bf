/*
 * Shows the settings menu and opens a settings form for one function group per button. Unlike the
 * other menus, it has no group of its own: each case in changeSubView hard-codes the group to
 * send. Two forms serve all five entries: SetBankActivity for bank and Mega, and
 * SetAccountTypeActivity for top-up, bill and purchase. Each form therefore relies on the
 * "functionGroup" extra alone to know which group's settings it is editing.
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
import com.caltatec.emobile.form.setting.SetBankActivity;
import com.caltatec.emobile.util.EMConst;

/**
 * Settings menu. The groups sent here must match the menus: FunctionBank =
 * BankActivity.FunctionGroup, FunctionMega = MegaActivity.FunctionGroup, FunctionTopup =
 * TopupActivity, FunctionBill = BillActivity, FunctionPurchase = PurchaseActivity.
 */
public class FunctionSettingsActivity extends Activity {
	/**
	 * These are local menu codes, independent of the EMConst group values that changeSubView
	 * sends.
	 */
	private final static int SET_BANK = 1;
	private final static int SET_MEGA = 2;
	private final static int SET_TOPUP = 3;
	private final static int SET_BILL = 4;
	private final static int SET_PURCHASE = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_types);
		modifyGUI();
		initButtonEvent();
	}
	protected void modifyGUI() {
		TextView title = (TextView) findViewById(R.id.txt_title);
		// The title and every button are null-checked, so this class tolerates a layout that lacks
		// any of them. A missing button simply removes that entry from the menu.
		if(title!=null) title.setText(R.string.stitle_function_settings);
	}
	protected void initButtonEvent() {
		Button btnSetBank = (Button) findViewById(R.id.btnSetBank);
		if(btnSetBank!=null) btnSetBank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(SET_BANK);
			}
		});
		Button btnSetMega = (Button) findViewById(R.id.btnSetMega);
		if(btnSetMega!=null) btnSetMega.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(SET_MEGA);
			}
		});		
		Button btnSetTopup = (Button) findViewById(R.id.btnSetTopup);
		if(btnSetTopup!=null) btnSetTopup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				changeSubView(SET_TOPUP);
			}
		});
		Button btnSetBill = (Button) findViewById(R.id.btnSetBill);
		if(btnSetBill!=null) btnSetBill.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(SET_BILL);
			}
		});
		Button btnSetPurchase = (Button) findViewById(R.id.btnSetPurchase);
		if(btnSetPurchase!=null) btnSetPurchase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(SET_PURCHASE);
			}
		});
	}
	protected void changeSubView(int subMenuType) {
		Intent intent;
		switch(subMenuType) {
		// Bank and Mega share SetBankActivity, so the extra is the only thing that separates their
		// settings. Swapping these two constants would edit the wrong group.
		case SET_BANK:
			intent = new Intent(this, SetBankActivity.class);
			intent.putExtra("functionGroup", EMConst.FunctionBank);
			startActivity(intent);
			break;
		case SET_MEGA:
			intent = new Intent(this, SetBankActivity.class);
			intent.putExtra("functionGroup", EMConst.FunctionMega);
			startActivity(intent);
			break;
		// TopupActivity and PurchaseActivity open SetAccountTypeActivity with these same EMConst
		// constants, so either route reaches the same settings for a group.
		case SET_TOPUP:
			intent = new Intent(this, SetAccountTypeActivity.class);
			intent.putExtra("functionGroup", EMConst.FunctionTopup);
			startActivity(intent);
			break;
		case SET_BILL:
			intent = new Intent(this, SetAccountTypeActivity.class);
			intent.putExtra("functionGroup", EMConst.FunctionBill);
			startActivity(intent);
			break;
		case SET_PURCHASE:
			intent = new Intent(this, SetAccountTypeActivity.class);
			intent.putExtra("functionGroup", EMConst.FunctionPurchase);
			startActivity(intent);
			break;
		}
	}
}
