/*
 * Builds a balance enquiry for the bank or mega group chosen by the functionGroup extra. The
 * spinner chooses between the default account (first entry, with the account field hidden and
 * cleared) and a typed account. A typed account can also be filled from a contact: the menu opens
 * ContactsActivity as a popup, and onResume copies whatever contact MainApplication then holds
 * into the account field and resets it. sendAction validates the account and password and hands
 * them to MsgSender, adding the device id for the bank group only.
 */
package com.caltatec.emobile.form.bank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.form.ContactsActivity;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

public class BankBalanceActivity extends Activity {
	/**
	 * Defaults to the bank group when the Intent has no functionGroup extra.
	 */
	private int functionGroup = EMConst.FunctionBank;
	private Spinner spinAccount;
	private EditText edtPassword;
	private EditText edtAccount;
	private TextView txtAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_balance);

		functionGroup = getIntent().getIntExtra("functionGroup", EMConst.FunctionBank);

		txtAccount = (TextView) findViewById(R.id.txtAccount);
		edtAccount = (EditText) findViewById(R.id.edtAccount);
		spinAccount = (Spinner) findViewById(R.id.spinAccount);
		edtPassword = (EditText) findViewById(R.id.edtPassword);

		modifyGUI();
		initSpinners();
		initButtonsEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lay contact vua duoc select
		EMContact selectedContact = MainApplication.getInstance()
				.getSelectedContact();
		// The contact is used once: resetting it stops a later resume from overwriting what the
		// user has typed since.
		if (selectedContact != null) {
			if (edtAccount != null)
				edtAccount.setText(selectedContact.getAccountNumber());
			// Set lai selected Phone De khong ap dung lan sau
			MainApplication.getInstance().resetSelectedContact();
		}
	}

	protected void modifyGUI() {
		
		// Set txt_title
		TextView tv = (TextView) findViewById(R.id.txt_title);
		if (tv != null)
			tv.setText(R.string.btitle_balance);

		// Password input type
		if (edtPassword != null) {
			// Bank passwords are digits shown masked, while other groups get a masked text
			// password.
			if (functionGroup == EMConst.FunctionBank) {
				edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtPassword.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else
				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

	}

	protected void sendAction() {
		String checkMsg = "";
		try {
			String password = edtPassword.getText().toString();

			// An account entry other than the default needs its account typed or imported.
			checkMsg = EMValidator.checkSourceAccount(edtAccount.getText().toString(),
					spinAccount.getSelectedItemPosition() == 0);
			// Validators return an empty string when the input passes. The account is checked
			// before the password, and the first failure focuses its field, shows the message and
			// stops the send.
			if (!checkMsg.equals("")) {
				edtAccount.requestFocus();
				EMGUIConst.getAlertError(BankBalanceActivity.this, checkMsg)
						.show();
				return;
			}

			// Kiểm tra validation
			checkMsg = EMValidator.checkPassword(password, functionGroup);
			if (!checkMsg.equals("")) {
				edtPassword.requestFocus();
				EMGUIConst.getAlertError(BankBalanceActivity.this, checkMsg)
						.show();
				return;
			}

			MsgSender theSender = new MsgSender(BankBalanceActivity.this);
			
			// Send message
			if (functionGroup == EMConst.FunctionBank) {
				// With the default account chosen, onSpinAccountSelected has cleared the field, so
				// an empty account string is sent.
				theSender.sendBalanceMsg(password, edtAccount.getText().toString(), getDeviceId(this));
			} else {
				theSender.sendMegaBalanceMsg(password, edtAccount.getText().toString());
			}
			
			

		} catch (final Exception e) {
			// Any exception while reading fields or sending shows a generic send error and is
			// logged.
			EMGUIConst.getAlertError(BankBalanceActivity.this,
					R.string.err_send_message).show();
			Log.e("EMobile",
					"BankBalance:sendMessage:" + e.getMessage());
		}

	}

	protected void backAction() {
		finish();
	}

	protected void initSpinners() {
		// Account type spinner
		ArrayAdapter<CharSequence> accountAdapter = ArrayAdapter
				.createFromResource(this, R.array.spin_accounts,
						android.R.layout.simple_spinner_item);
		// Entries come from the spin_accounts array; onSpinAccountSelected and sendAction treat
		// index 0 as the default account.
		accountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinAccount != null)
			spinAccount.setAdapter(accountAdapter);

	}

	protected void initButtonsEvent() {
		if (spinAccount != null) {
			spinAccount
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							onSpinAccountSelected(pos);
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

		}

		Button btn = (Button) findViewById(R.id.btnSend);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendAction();
				}
			});
		}

		btn = (Button) findViewById(R.id.btnBack);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					backAction();
				}
			});
		}

	}

	protected void onSpinAccountSelected(int index) {
		// Clearing the text on the default entry stops a previously typed or imported account from
		// being sent.
		if (index == 0) {
			txtAccount.setVisibility(View.GONE);
			edtAccount.setVisibility(View.GONE);
			edtAccount.setText("");
		} else {
			txtAccount.setVisibility(View.VISIBLE);
			edtAccount.setVisibility(View.VISIBLE);
		}
	}

	// Khoi tao cac menuItem
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem mItemSourceContact = menu
				.findItem(R.id.mItemImportSourceContact);
		// The import item is offered only while the account field is visible, that is, while a
		// non-default account is selected.
		mItemSourceContact.setVisible((edtAccount != null)
				&& (edtAccount.getVisibility() == View.VISIBLE));

		return true;
	}

	// Khởi tạo menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.import_source_contact, menu);
		return true;
	}
	/**
	 * Returns the telephony device id with no fallback.
	 */
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	/**
	 * Uses ANDROID_ID from Android 10 (Q) onward; before that it uses the telephony device id, or
	 * ANDROID_ID when that id is null.
	 */
	public String getDeviceId(Context context) {  
	     String deviceId;  
	     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){  
	         deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
	     } else {  
		     final TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		     if (mTelephony.getDeviceId() != null) {  
		         deviceId = mTelephony.getDeviceId();  
		     } else {  
		         deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
		     }  
	     }  
	     return deviceId;  
	}
	
	// Khởi tạo các phản ứng
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Send and back reuse the button actions. The import item passes the contact source type
		// for the current group and opens the contacts screen as a popup. Unknown items return
		// false.
		switch (item.getItemId()) {
		case R.id.mItemSend:
			sendAction();
			return true;

		case R.id.mItemBack:
			backAction();
			return true;

		case R.id.mItemImportSourceContact:
			// Su dung Contact tren Menu
			Intent contactsIntent = new Intent(BankBalanceActivity.this,
					ContactsActivity.class);
			if (functionGroup == EMConst.FunctionBank)
				contactsIntent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			else
				contactsIntent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			contactsIntent.putExtra("isPopup", true);

			startActivity(contactsIntent);
			return true;

		default:
			return false;
		}
	}

}
