/*
 * Builds the softpin purchase screen, which buys cards by type, provider, amount and quantity.
 * onCreate binds the form, reads functionType for the topup group, styles the password field,
 * fills the spinners and wires their listeners. Picking a card type rebinds the provider spinner
 * to the phone lists at position 0, or to the game lists otherwise, and keeps the matching code
 * array in currentProviderCodes. Picking a provider copies its code into edtProviderCode, or
 * reveals that field for typing. Send runs checkData and, only if it passes, shows the rebuilt
 * SHOW_CONFIRM dialog, whose OK button calls sendAction to derive the softpin code and hand
 * everything to MsgSender.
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

public class SoftpinActivity extends Activity {

	/**
	 * Dialog id shared by showConfirmDialog, onCreateDialog and the dialog buttons.
	 */
	private static final int SHOW_CONFIRM = 1;

	private static int functionGroup = EMConst.FunctionTopup;

	private EditText edtPassword;

	private Spinner spinAmount;
	private EditText edtAmount;
	private TextView txtAmount;

	private Spinner spinCardType;

	private Spinner spinCardProvider;
	private TextView txtCardProvider;
	private EditText edtProviderCode;

	private EditText edtQuantity;

	private TextView txtTitle;
	
	/**
	 * Codes parallel to the provider names currently in spinCardProvider: index i holds the code
	 * for name i. Replaced on each bindSpinProvider call, and null until the first one.
	 */
	private String[] currentProviderCodes = null;

	/**
	 * A value of 1 selects a numeric masked password, the bank account label and the bank contact
	 * source; any other value selects a text password and the e-purse alternatives.
	 */
	private int functionType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_softpin);

		edtPassword = (EditText) findViewById(R.id.edtPassword);

		spinAmount = (Spinner) findViewById(R.id.spinAmount);
		edtAmount = (EditText) findViewById(R.id.edtAmount);
		txtAmount = (TextView) findViewById(R.id.txtAmount);

		spinCardType = (Spinner) findViewById(R.id.spinCardType);

		spinCardProvider = (Spinner) findViewById(R.id.spinProvider);
		txtCardProvider = (TextView) findViewById(R.id.txtProviderCode);
		edtProviderCode = (EditText)findViewById(R.id.edtProviderCode);

		edtQuantity = (EditText) findViewById(R.id.edtQuantity);

		// Must be read before modifyGUI, which styles the password field from it.
		functionType = EMConfig.shareInstance().getCommandCodeType(functionGroup);
		
		modifyGUI();
		
		initSpinners();

		initButtonsEvent();
	}

	protected void modifyGUI() {
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		if (txtTitle != null) {
			txtTitle.setText(R.string.ttitle_softpin);
		}

		if (edtPassword != null) {
			// TYPE_CLASS_NUMBER alone shows the digits, so a password transformation is added to
			// mask them.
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
			// Dropping the cached dialog forces onCreateDialog to run again with the current field
			// values.
			removeDialog(SHOW_CONFIRM);
			showDialog(SHOW_CONFIRM);
		}
	}

	/**
	 * Checks in this order: the typed provider code, only when the last provider entry is
	 * selected; then amount, quantity, source account and password. The first non-empty error
	 * string is shown and ends the run with false.
	 */
	protected boolean checkData() {

		String password = edtPassword.getText().toString();
		String amount = edtAmount.getText().toString();
		String quantity = edtQuantity.getText().toString();
		String providerCode = edtProviderCode.getText().toString();

		String err = "";

		// For other entries, edtProviderCode already holds a code copied from
		// currentProviderCodes, so only a hand-typed code is validated.
		if (spinCardProvider.getSelectedItemPosition() >= spinCardProvider.getCount() - 1) {
			err = EMValidator.checkSoftpinProviderCode(providerCode);
			if (!err.equals("")) {
				edtProviderCode.requestFocus();
				EMGUIConst.getAlertError(this, err).show();
				return false;
			}
		}

		err = EMValidator.checkAmount(amount);
		if (!err.equals("")) {
			// Focus goes to whichever control supplied the amount: the spinner for a preset, the
			// text field for the last entry.
			if (spinAmount.getSelectedItemPosition() < spinAmount.getCount() - 1) {
				spinAmount.requestFocus();
			} else {
				edtAmount.requestFocus();
			}
			EMGUIConst.getAlertError(this, err).show();
			return false;
		}

		err = EMValidator.checkQuantity(quantity);
		if (!err.equals("")) {
			edtQuantity.requestFocus();
			EMGUIConst.getAlertError(this, err).show();
			return false;
		}

		// Passes an empty account with true, so the result depends only on how EMValidator treats
		// those two arguments.
		err = EMValidator.checkSourceAccount("", true);
		if (!err.equals("")) {
			EMGUIConst.getAlertError(this, err).show();
			return false;
		}

		err = EMValidator.checkPassword(password, functionType);
		if (!err.equals("")) {
			edtPassword.requestFocus();
			EMGUIConst.getAlertError(this, err).show();
			return false;
		}

		return true;
	}

	/**
	 * Called only after the user confirms. The provider sent is the typed code when the last entry
	 * is selected, otherwise the spinner's display name. Any exception is caught, shown as a
	 * generic send error and logged. That includes substring throwing on an amount string shorter
	 * than three characters.
	 */
	protected void sendAction() {
		try {
			String password = edtPassword.getText().toString();
			String amount = edtAmount.getText().toString();
			String cardType = spinCardType.getSelectedItem().toString();
			String quantity = edtQuantity.getText().toString();
			String inputCode = edtProviderCode.getText().toString();

			String provider;
			if (spinCardProvider.getSelectedItemPosition() >= spinCardProvider.getCount() - 1) {
				provider = inputCode;
			} else {
				provider = spinCardProvider.getSelectedItem().toString();
			}
		
			// Produces amountStr from the displayed amount; the next step drops its last three
			// characters. An amountStr of 50000 gives 50, so a provider code X1 yields the softpin
			// code X150.
			String amountStr = EMConst.getAmountNumber(amount);
			
			// softpin code is the provider code followed by the amount without its last three digits
			String amountDigits = amountStr.substring(0, amountStr.length() - 3);
			// inputCode is edtProviderCode's text in both cases, whether copied from the preset
			// codes or typed by the user.
			String softpinCode = inputCode.trim() + amountDigits;
			Log.d("EMobile", "SoftpinActivity:sendAction:softpinCode: " + softpinCode);
			
			MsgSender sender = new MsgSender(this);
		
			/* keep password in the application object */
			MainApplication.getInstance().setSavedPassword(password);
			
			sender.sendSoftpinMsg(cardType, provider, softpinCode, amount, quantity, "", password, this.getDeviceId(this));
			
		} catch (Exception e) {
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
			Log.e("EMobile", "BuySoftpin:sendMessage:" + e.getMessage());
		}

	}
	

	/**
	 * From Android 10 (Q) on, returns ANDROID_ID without touching the telephony device id. Older
	 * releases use TelephonyManager.getDeviceId and fall back to ANDROID_ID when it returns null.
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
	 * Fills the amount and card type spinners from string-array resources, then binds the provider
	 * list.
	 */
	protected void initSpinners() {
		ArrayAdapter<CharSequence> adapter = null;
		
		adapter = ArrayAdapter.createFromResource(this, R.array.spin_accounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter = ArrayAdapter.createFromResource(this, R.array.spin_amounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinAmount != null) {
			spinAmount.setAdapter(adapter);
		}
	
		adapter = ArrayAdapter.createFromResource(this, R.array.card_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinCardType != null) {
			spinCardType.setAdapter(adapter);
		}

		// Starts the provider spinner on the phone list, which matches the card type spinner's
		// first position.
		bindSpinProvider(0);
	}

	/**
	 * Position 0 of spinCardType selects the phone provider names and codes; any other position
	 * selects the game lists. Names and codes come from paired arrays, so the two resources in
	 * each pair must keep the same order for onSpinProviderSelected to copy the right code.
	 */
	protected void bindSpinProvider(int position) {
		ArrayAdapter<CharSequence> adapter = null;
		if (position == 0) {
			adapter = ArrayAdapter.createFromResource(this, R.array.phone_provider_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
			currentProviderCodes = getResources().getStringArray(R.array.phone_provider_codes);
		} else {
			adapter = ArrayAdapter.createFromResource(this, R.array.game_provider_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			currentProviderCodes = getResources().getStringArray(R.array.game_provider_codes);
		}

		if (spinCardProvider != null) {
			spinCardProvider.setAdapter(adapter);
		}
	}

	/**
	 * Card type changes rebind the provider list, and provider and amount changes update the
	 * hidden entry fields. Each view is null-checked, so a missing one skips only its wiring.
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

		if (spinCardType != null) {
			spinCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					bindSpinProvider(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		if (spinCardProvider != null) {
			spinCardProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					onSpinProviderSelected(position);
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
	 * Positions below currentProviderCodes.length copy that code into edtProviderCode and hide the
	 * entry views. A position equal to the length clears and shows the field for typing, which is
	 * the last spinner entry when the names array holds one more item than the codes array. With 4
	 * codes, positions 0 to 3 copy a code and 4 opens the field. A null array or a larger position
	 * shows err_select_card_provider.
	 */
	protected void onSpinProviderSelected(int position) {
		
		if (currentProviderCodes == null || currentProviderCodes != null && position > currentProviderCodes.length) {
			EMGUIConst.getAlertError(this, R.string.err_select_card_provider).show();
			return;
		}
		
		try {
			if (position < currentProviderCodes.length) {
				if (edtProviderCode != null) {
					edtProviderCode.setText(currentProviderCodes[position]);
				}
				// These two views are not null-checked, so a missing one throws and is reported by
				// the catch below.
				txtCardProvider.setVisibility(View.GONE);
				edtProviderCode.setVisibility(View.GONE);
			
			} else {
				// this is the last option
				txtCardProvider.setVisibility(View.VISIBLE);
				edtProviderCode.setVisibility(View.VISIBLE);
				edtProviderCode.setText("");
			}
		} catch (Exception e) {
			Log.e("EMobile", e.toString());
			EMGUIConst.getAlertError(this, R.string.err_select_card_provider).show();
		}
	}

	/**
	 * Positions below the last are presets whose text is copied into edtAmount, the field that
	 * checkData, sendAction and the dialog read. The last entry shows the field and keeps its
	 * text. Failures are logged and reported as err_select_amount.
	 */
	protected void onSpinAmountSelected(int position) {

		try {
			if (position < spinAmount.getCount() - 1) {
				txtAmount.setVisibility(View.GONE);
				edtAmount.setVisibility(View.GONE);
				edtAmount.setText(spinAmount.getSelectedItem().toString());
			} else {
				txtAmount.setVisibility(View.VISIBLE);
				edtAmount.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Log.e("EMobile", "SoftpinActivity:spinAmount: " + e.getMessage());
			EMGUIConst.getAlertError(this, R.string.err_select_amount).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// Menu ids from import_source_contact are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.import_source_contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Import opens ContactsActivity as a popup with a contact source chosen by functionType.
		// Unlike the topup screen, this activity has no onResume that reads the selected contact.
		// Unknown ids return false.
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

				String amount = edtAmount.getText().toString();
				String cardType = spinCardType.getSelectedItem().toString();
				String quantity = edtQuantity.getText().toString();
				String inputCode = edtProviderCode.getText().toString();

				String provider;
				// Same last-entry rule as sendAction, so the summary names the provider that will
				// be sent.
				if (spinCardProvider.getSelectedItemPosition() >= spinCardProvider.getCount() - 1) {
					provider = inputCode;
				} else {
					provider = spinCardProvider.getSelectedItem().toString();
				}
				
				String account = functionType == 1 ? getString(R.string.msg_default_bank_account) : getString(R.string.msg_default_epurse_account);
				
				String content = String.format(MainApplication.getInstance().getString(R.string.confFormat_softpin), quantity, amount, cardType, provider, account);
				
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
