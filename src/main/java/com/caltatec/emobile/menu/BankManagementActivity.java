/*
 * Shows the account management submenu for whichever group opened it, and forwards that group to
 * each form it starts. onCreate reads the "functionGroup" extra first, defaulting to
 * EMConst.FunctionBank when the extra is absent. It then loads the layout, sets the title and
 * wires the buttons. The stored group is what changeSubView passes on, and for contact screens it
 * also picks which contact list type to request.
 */
package com.caltatec.emobile.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.form.ContactsActivity;
import com.caltatec.emobile.form.bank.BankActivationActivity;
import com.caltatec.emobile.form.bank.BankChangeAccountActivity;
import com.caltatec.emobile.form.bank.BankPasswordActivity;
import com.caltatec.emobile.util.EMConst;

public class BankManagementActivity extends Activity {
	/**
	 * Holds the group for the lifetime of the activity. onCreate overwrites this initial value
	 * before any button can be pressed.
	 */
	private int functionGroup = EMConst.FunctionBank;

	private final static int CHANGE_PASSWORD = 1;
	private final static int CHANGE_DEFAULT_ACCOUNT = 2;
	private final static int SOURCE_CONTACTS = 3;
	private final static int TARGET_CONTACTS = 4;
	private final static int ACTIVATION = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get data from Intent
		functionGroup = this.getIntent().getIntExtra("functionGroup", EMConst.FunctionBank);

		setContentView(R.layout.bank_management);
		modifyGUI();
		initButtonEvent();
	}

	protected void modifyGUI() {
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.btitle_management);
	}

	protected void initButtonEvent() {
		Button btnChangePassword = (Button) findViewById(R.id.btn_change_pass);
		// Unlike the bank menu, these lookups are not null-checked. The layout must contain both
		// buttons, or setOnClickListener throws a NullPointerException.
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(CHANGE_PASSWORD);
			}
		});

		Button btnActivateNow = (Button) findViewById(R.id.btn_activation);
		btnActivateNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSubView(ACTIVATION);
			}
		});
	}

	protected void changeSubView(int subMenuType) {
		Intent intent;
		switch (subMenuType) {
		case CHANGE_PASSWORD:
			intent = new Intent(this, BankPasswordActivity.class);
			intent.putExtra("functionGroup", functionGroup);
			startActivity(intent);
			break;
		case CHANGE_DEFAULT_ACCOUNT:
			intent = new Intent(this, BankChangeAccountActivity.class);
			intent.putExtra("functionGroup", functionGroup);
			startActivity(intent);
			break;
		// The contact type follows the group: bank gives SOURCE_BANK and Mega gives SOURCE_MEGA.
		// Any other group sends no typeIndex extra at all.
		case SOURCE_CONTACTS:
			intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("functionGroup", functionGroup);// give functionGroup
			// Mega or Bank
			if (functionGroup == EMConst.FunctionBank) {
				intent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			} else if (functionGroup == EMConst.FunctionMega) {
				intent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			}
			intent.putExtra("isPopup", false);
			startActivity(intent);
			break;
		// Picks TARGET_BANK or TARGET_MEGA by the same rule as the source case, and again sends no
		// typeIndex for any other group.
		case TARGET_CONTACTS:
			intent = new Intent(this, ContactsActivity.class);
			// Mega or Bank
			if (functionGroup == EMConst.FunctionBank) {
				intent.putExtra("typeIndex", EMContact.TARGET_BANK);
			} else if (functionGroup == EMConst.FunctionMega) {
				intent.putExtra("typeIndex", EMContact.TARGET_MEGA);
			}
			intent.putExtra("isPopup", false);
			startActivity(intent);
			break;

		case ACTIVATION:
			intent = new Intent(this, BankActivationActivity.class);
			// Passing the stored group lets the activation form act for bank or Mega, depending on
			// which menu opened this one.
			intent.putExtra("functionGroup", functionGroup);
			startActivity(intent);
			break;
		}
	}
}
