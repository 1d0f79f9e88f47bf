/*
 * Builds the direct topup screen, which tops up a mobile number from the bank or e-purse account.
 * onCreate binds the form views and reads functionType from EMConfig for the topup group, then
 * styles the password field, fills the spinners and wires the buttons. Send, from the button or
 * the menu, runs checkData and shows the rebuilt SHOW_CONFIRM dialog only if every check passes.
 * The dialog's OK button calls sendAction, which saves the password in MainApplication and passes
 * number, amount, password and device id to MsgSender. onResume copies a contact picked in
 * ContactsActivity into the mobile number field.
 */
package com.caltatec.emobile.form.topup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

public class DirectTopupActivity extends Activity {

	/**
	 * Dialog id shared by showConfirmDialog, onCreateDialog and the dialog's own buttons.
	 */
	private static final int SHOW_CONFIRM = 1;

	/**
	 * Command group whose code type EMConfig reports; it is read into functionType on each
	 * onCreate.
	 */
	private static int functionGroup = EMConst.FunctionTopup;

	private Spinner spinAccount;
	private EditText edtPassword;

	private Spinner spinAmount;
	private EditText edtAmount;
	private TextView txtAmount;

	private EditText edtMobileNumber;

	private TextView txtTitle;

	/**
	 * A value of 1 selects a numeric masked password, the bank account label and the bank contact
	 * source; any other value selects a text password, the e-purse label and
	 * EMContact.SOURCE_MEGA.
	 */
	private int functionType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_direct_topup);

		spinAccount = findViewById(R.id.spinAccount);

		edtPassword = findViewById(R.id.edtPassword);

		spinAmount = findViewById(R.id.spinAmount);
		edtAmount = findViewById(R.id.edtAmount);
		txtAmount = findViewById(R.id.txtAmount);

		edtMobileNumber = findViewById(R.id.edtMobileNumber);

		// Must be read before modifyGUI, which styles the password field from it.
		functionType = EMConfig.shareInstance().getCommandCodeType(functionGroup);
		
		modifyGUI();
		
		initSpinners();

		initButtonsEvent();
	}

	protected void modifyGUI() {
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		if (txtTitle != null) {
			txtTitle.setText(R.string.ttitle_direct_topup);
		}

		if (edtPassword != null) {
			// TYPE_CLASS_NUMBER alone shows the digits, so a password transformation is set as
			// well to mask them.
			if (functionType == 1) {
				edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	protected void showConfirmDialog() {
		EMGUIConst.hideSoftKeyboard(this);

		if (this.checkData()) {
			// Removing the cached dialog makes showDialog call onCreateDialog again, so the
			// summary shows the current field values, not those from an earlier showing.
			removeDialog(SHOW_CONFIRM);
			showDialog(SHOW_CONFIRM);
		}
	}

	/**
	 * Checks mobile number, amount and password in that order. EMValidator returns an empty string
	 * for a value that passes, and the first non-empty message is shown and stops the run.
	 */
	protected boolean checkData() {
		String password = edtPassword.getText().toString();
		String mobileNumber = edtMobileNumber.getText().toString();
		String amount = edtAmount.getText().toString();

		String err = "";

		err = EMValidator.checkMobileNumber(mobileNumber, true);
		if (!err.equals("")) {
			EMGUIConst.getAlertError(this, err).show();
			return false;
		}

		err = EMValidator.checkAmount(amount);
		if (!err.equals("")) {
			EMGUIConst.getAlertError(this, err).show();
			return false;
		}

		err = EMValidator.checkPassword(password, functionType);
		if (!err.equals("")) {
			// Only a password failure moves focus back to its field.
			edtPassword.requestFocus();
			EMGUIConst.getAlertError(this, err).show();
			return false;
		}

		return true;
	}

	/**
	 * Reached only from the confirm dialog's OK button, after checkData passed. Any exception from
	 * reading the fields, getting the device id or sending is caught, shown as a generic send
	 * error and logged.
	 */
	protected void sendAction() {
		
		try {
			String password = edtPassword.getText().toString();
			String mobileNumber = edtMobileNumber.getText().toString();
			String amount = edtAmount.getText().toString();
			
			MsgSender sender = new MsgSender(this);

			/* keep password in the application object */
			MainApplication.getInstance().setSavedPassword(password);

			sender.sendDirectTopupMsg("", mobileNumber, amount, password, this.getDeviceId(this));

		} catch (Exception e) {
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
			Log.e("EMobile", "DirectTopup:sendMessage:" + e.getMessage());
		}

	}
	
	/**
	 * From Android 10 (Q) on, returns the ANDROID_ID setting without calling
	 * TelephonyManager.getDeviceId. On older releases it uses the telephony device id and falls
	 * back to ANDROID_ID when that is null.
	 */
	public String getDeviceId(Context context) {
	    String deviceId;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    } else {
	        final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
	        if (telephonyManager.getDeviceId() != null) {
	            deviceId = telephonyManager.getDeviceId();
	        } else {
	            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
	    }

	    return deviceId;
	}

	/**
	 * Returns TelephonyManager's device id with no version check or fallback.
	 */
	public String getIMEI() {
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephony.getDeviceId();
	}

	protected void backAction() {
		finish();
	}
	
	/**
	 * Both lists come from string-array resources. Each adapter is built even when its spinner is
	 * missing from the layout.
	 */
	protected void initSpinners() {
		ArrayAdapter<CharSequence> adapter = null;
		
		adapter = ArrayAdapter.createFromResource(this, R.array.spin_accounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinAccount != null) {
			spinAccount.setAdapter(adapter);
		}
		
		adapter = ArrayAdapter.createFromResource(this, R.array.spin_amounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinAmount != null) {
			spinAmount.setAdapter(adapter);
		}
	}

	/**
	 * Each view is null-checked, so a layout without one of them skips only that wiring.
	 */
	protected void initButtonsEvent() {

		if (spinAmount != null) {
			spinAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					onSpinAmountSelected(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		Button btnSendTopup;
		btnSendTopup = (Button) findViewById(R.id.btnSend);
		if (btnSendTopup != null) {
			btnSendTopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showConfirmDialog();
				}
			});
		}

		Button btnBack;
		btnBack = (Button) findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					backAction();
				}
			});
		}
	}

	/**
	 * Positions below the last are presets: the typed-amount views are hidden and the preset text
	 * is copied into edtAmount, which checkData, sendAction and the dialog read. With five
	 * entries, positions 0 to 3 copy a preset and position 4 reveals the field. Picking the last
	 * entry keeps the text edtAmount already held.
	 */
	protected void onSpinAmountSelected(int position) {

		// the last item lets the user type the amount
		if (position < spinAmount.getCount() - 1) {
			txtAmount.setVisibility(View.GONE);
			edtAmount.setVisibility(View.GONE);
			edtAmount.setText(spinAmount.getSelectedItem().toString());
		} else {
			txtAmount.setVisibility(View.VISIBLE);
			edtAmount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.import_source_contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Import opens ContactsActivity as a popup with a contact source chosen by functionType.
		// The picked contact returns through MainApplication and is applied in onResume. Unknown
		// ids return false.
		switch (item.getItemId()) {
			case R.id.mItemBack:
				backAction();
				return true;
			case R.id.mItemImportSourceContact:
				Intent intent = new Intent(this, ContactsActivity.class);
				if (functionType == 1)
					intent.putExtra("typeIndex", EMContact.SOURCE_BANK);
				else
					intent.putExtra("typeIndex", EMContact.SOURCE_MEGA);

				intent.putExtra("isPopup", true);
				startActivity(intent);
				return true;
			case R.id.mItemSend:
				showConfirmDialog();
				return true;
		}

		return false;
	}

	
	@Override
	public void onResume(){
		super.onResume();

		MainApplication app = MainApplication.getInstance();
		
		if (app.getSelectedContact() != null) {
			edtMobileNumber.setText(app.getSelectedContact().getAccountNumber());
			app.resetSelectedContact();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;

		switch (id) {
			case SHOW_CONFIRM: // show confirm dialog
				dlg = new Dialog(this);
				dlg.setContentView(R.layout.dialog_confirm);

				if (txtTitle != null) {
					dlg.setTitle(txtTitle.getText());	
				} else {
					dlg.setTitle(R.string.title_dialog_inform);
				}

				Window window = dlg.getWindow();
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				TextView txtContent = (TextView) dlg.findViewById(R.id.txtContent);

				
				String mobileNumber = edtMobileNumber.getText().toString();
				String amount = edtAmount.getText().toString();		
				String account = functionType == 1 ? getString(R.string.msg_default_bank_account) : getString(R.string.msg_default_epurse_account);
				
				// The empty-number text replaces the number only in the summary; sendAction reads
				// the field itself.
				if (mobileNumber.equals("")) {
					mobileNumber = getString(R.string.msg_current_mobile_number);	
				}
				
				String content = 
							String.format(MainApplication.getInstance().getString(R.string.confFormat_direct_topup),
									amount, account, mobileNumber);
				
				if (txtContent != null) {
					txtContent.setText(Html.fromHtml(content));
				}

				Button btnCancel = (Button) dlg.findViewById(R.id.btnCancelDlg);
				if (btnCancel != null) {
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismissDialog(SHOW_CONFIRM);
						}
					});
				}

				Button btnOk = (Button) dlg.findViewById(R.id.btnOkDlg);
				if (btnOk != null) {
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismissDialog(SHOW_CONFIRM);
							sendAction();
						}
					});
				}
				break;
		}

		return dlg;
	}
	
}
