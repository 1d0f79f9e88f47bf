/*
 * Collects a provider code, bill code, amount, optional source account and password or PIN, and
 * sends them through MsgSender as a bill payment or a money payment. The launching intent's
 * functionGroup extra picks the layout, the title and the confirmation wording. Through EMConfig
 * it also gives the authentication type kept in functionType, which sets the password field's
 * input mode and the contact type offered for import. Send, from the button or the menu, runs
 * showConfirmDialog, which validates with checkData and then rebuilds the confirmation dialog;
 * that dialog's OK button calls sendAction. A contact chosen in ContactsActivity comes back
 * through MainApplication and is copied into the account field in onResume.
 */
package com.caltatec.emobile.form.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

/**
* @file PayOtherBillActivity.java
* 
* This class support the flow of functions 
* "Pay other bill" and 
* "Paying money to other phone"
*/
public class PayOtherBillActivity extends Activity {
	
	/**
	 * Id of the confirmation dialog, passed to showDialog, removeDialog and dismissDialog and
	 * matched in onCreateDialog; this class uses no other dialog id.
	 */
	private static final int SHOW_CONFIRM	= 1;

	/** The type of function relate authentication mechanism when require transaction */
	private static int functionType;
	
	/**
	 * The bill group selects the "pay other bill" layout, title and confirmation text; any other
	 * value selects the "pay money" flow.
	 */
	private int functionGroup = EMConst.FunctionBill;
	
	/**
	 * Label and field for the source account; onSpinAccountSelected hides both while the spinner
	 * is on its first entry.
	 */
	private TextView txtAccount;
	private TextView txtTitle;
	
	private EditText edtAccount;
	private EditText edtPassword;
	private EditText edtAmount;
	private EditText edtProviderCode;
	private EditText edtBillCode;
	
	/**
	 * Source-account choice; position 0 hides the account field and any other position shows it.
	 */
	private Spinner spinSourceAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the launching intent has no "functionGroup" extra, the default gives the bill flow.
		this.functionGroup = this.getIntent().getIntExtra("functionGroup", EMConst.FunctionBill);

		// Both layouts must provide every view id looked up below, because checkData, sendAction
		// and onCreateDialog use all five EditTexts without null checks.
		if (this.functionGroup == EMConst.FunctionBill) {
			this.setContentView(R.layout.form_other_bill);
		}
		else {
			this.setContentView(R.layout.form_pay_money);
		}

		this.txtAccount = (TextView) this.findViewById(R.id.txtSourceAccount);
		this.edtAccount = (EditText) this.findViewById(R.id.edtSourceAccount);
		this.spinSourceAccount = (Spinner) this.findViewById(R.id.spinSourceAccount);

		this.edtPassword = (EditText) this.findViewById(R.id.edtPassword);
		this.edtAmount = (EditText) this.findViewById(R.id.edtAmount);
		this.edtProviderCode = (EditText) this.findViewById(R.id.edtProviderCode);
		this.edtBillCode = (EditText) this.findViewById(R.id.edtBillCode);
		
		// functionType is a static field, so it is shared by all instances and reassigned by each
		// onCreate. It must be set before modifyGUI reads it.
		functionType = EMConfig.shareInstance().getCommandCodeType(this.functionGroup);
		
		// Order matters: modifyGUI needs functionType, and initButtonsEvent attaches the spinner
		// listener after initSpinners has set the adapter.
		this.modifyGUI();
	    this.initSpinners();
	    this.initButtonsEvent();
	}
	
	protected void modifyGUI() {

		// txtTitle is kept as a field because onCreateDialog reuses its text as the dialog title.
		this.txtTitle = (TextView)this.findViewById(R.id.txt_title);
		if(this.functionGroup == EMConst.FunctionBill) {
			this.txtTitle.setText(R.string.btitle_pay_other_bill);
		}
		else {
			this.txtTitle.setText(R.string.ptitle_pay_money);
		}

		if (this.edtPassword != null) {
			// With type 1 the field takes digits only and is masked by the password
			// transformation; any other type uses a masked text-password field.
			if (functionType == 1) {
				this.edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				this.edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			else {
				this.edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}
	
	protected void showConfirmDialog() {
		
		// The keyboard is hidden before any validation alert or the confirmation dialog appears.
		EMGUIConst.hideSoftKeyboard(this);
		if (this.checkData()) {
			// The Activity caches a dialog after its first onCreateDialog. Removing it forces a
			// rebuild, so the confirmation text reflects the current field values.
			this.removeDialog(SHOW_CONFIRM);
			this.showDialog(SHOW_CONFIRM);
		}
	}
	
	/**
	* Method check input data
	* @return
	* 		true if data is valid <br>
	* 		false if data is not valid
	*/
	protected boolean checkData() {
		
		String tmpPassword = this.edtPassword.getText().toString();		
		String tmpSourceAccount = this.edtAccount.getText().toString();
		// The amount text goes through the same EMConst.getAmountNumber conversion here, in
		// sendAction and in onCreateDialog, so the value that is validated is also the one shown
		// and sent.
		String tmpAmount = EMConst.getAmountNumber(this.edtAmount.getText().toString());
		String tmpProviderCode = this.edtProviderCode.getText().toString();
		String tmpBillCode = this.edtBillCode.getText().toString();

		// Fields are checked in a fixed order: provider code, bill code, amount, source account,
		// password. The first non-empty error message focuses that field, shows an alert and
		// returns false, so each attempt shows at most one alert.
		String strErrProviderCode = EMValidator.checkBillProviderCode(tmpProviderCode);
		if (!strErrProviderCode.equals("")) {
			this.edtProviderCode.requestFocus();
			EMGUIConst.getAlertError(this, strErrProviderCode).show();
			return false;
		}

		String strErrBillCode = EMValidator.checkBillCode(tmpBillCode);
		if (!strErrBillCode.equals("")) {
			this.edtBillCode.requestFocus();
			EMGUIConst.getAlertError(this, strErrBillCode).show();
			return false;
		}

		// check amount
		String strErrAmount = EMValidator.checkAmount(tmpAmount);
		if(!strErrAmount.equals("")) {
			this.edtAmount.requestFocus();
			EMGUIConst.getAlertError(this, strErrAmount).show();
			return false;
		}

		// check source account
		String strErrAccount = EMValidator.checkSourceAccount(tmpSourceAccount, true);
		// The account field is emptied whenever the spinner is on position 0, so in that case an
		// empty string reaches this check.
		if(!strErrAccount.equals("")) {
			this.edtAccount.requestFocus();
			EMGUIConst.getAlertError(this, strErrAccount).show();
			return false;
		}

		// check password or pin
		String strErrPassword = EMValidator.checkPassword(tmpPassword, functionType);
		if(!strErrPassword.equals("")) {
			this.edtPassword.requestFocus();
			EMGUIConst.getAlertError(this, strErrPassword).show();
			return false;
		}

		return true;
	}
	
	protected void sendAction() {
		try {
			String tmpPassword = this.edtPassword.getText().toString();
			String tmpSourceAccount = this.edtAccount.getText().toString();
			String tmpAmount = EMConst.getAmountNumber(this.edtAmount.getText().toString());
			String tmpProviderCode = this.edtProviderCode.getText().toString();
			String tmpBillCode = this.edtBillCode.getText().toString();
			
			MsgSender sender = new MsgSender(this);
			// The password is stored in MainApplication before the message is built, so it stays
			// stored even if sending then throws.
			MainApplication.getInstance().setSavedPassword(tmpPassword);
			// functionGroup tells the sender which of the two flows this payment belongs to; the
			// other arguments are the field texts as entered, with the amount converted.
			sender.sendPayOtherBillMsg(this.functionGroup,
														tmpProviderCode, tmpBillCode, tmpAmount, tmpSourceAccount, tmpPassword);

		}
		catch(Exception ex) {
			// Any failure while reading fields or sending is logged and reported with a generic
			// send-error alert; the activity stays open.
			Log.e("EMobile", ex.toString());
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
		}
	}

	/**
	* Method handle back action
	*/
	protected void backAction() {
		this.finish();
	}

	protected void initSpinners() {
		//* Initialize source account
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this,
				R.array.spin_accounts,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (this.spinSourceAccount != null) {
			this.spinSourceAccount.setAdapter(adapter);
		}
	}

	protected void initButtonsEvent() {
		if (this.spinSourceAccount != null) {
			// The spinner reports its initial selection once laid out, so position 0 hides the
			// account field without any user action.
			this.spinSourceAccount.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					onSpinAccountSelected(pos);
				}

				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}

		Button btnSend = (Button) this.findViewById(R.id.btnSend);
		if (btnSend != null) {
			btnSend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showConfirmDialog();
				}
			});
		}

		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					backAction();
				}
			});
		}
	}

	protected void onSpinAccountSelected(int position) {
		try {
			// Position 0 hides and empties the account field, so checkData and sendAction see an
			// empty account. Any other position reveals the field for typing or for contact
			// import.
			if (position == 0) {
				this.txtAccount.setVisibility(View.GONE);
				this.edtAccount.setVisibility(View.GONE);
				this.edtAccount.setText("");
			}
			else {
				this.txtAccount.setVisibility(View.VISIBLE);
				this.edtAccount.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception ex) {
			// A failure here only logs and shows an alert; the spinner keeps its new position.
			Log.e("EMobile", "PayOtherBill:spinAccount: " + ex.getMessage());
			EMGUIConst.getAlertError(this, R.string.err_select_source_account).show();
		}
	}
	
	///////////////// Handle Menu ///////////////////
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.mItemImportSourceContact);
		// The import-contact item is shown only while the account field is visible, that is, when
		// the spinner is past position 0.
		item.setVisible(this.edtAccount != null && this.edtAccount.getVisibility() == View.VISIBLE);
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.import_source_contact, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.mItemSend: {
			showConfirmDialog();
			return true;
		}

		case R.id.mItemBack: {
			backAction();
			return true;
		}
		
		case R.id.mItemImportSourceContact: {
			Intent mIntent = new Intent(this, ContactsActivity.class);
			// ContactsActivity is told which contact type to list: SOURCE_BANK when functionType
			// is 1, SOURCE_MEGA otherwise, and it is opened with isPopup set to true.
			if(functionType == 1)
				mIntent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			else mIntent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			mIntent.putExtra("isPopup", true);
			
			startActivity(mIntent);
			
			return true;
		}

		}
		
		// Item ids not handled above return false.
		return false;
	}
	
	///////////////// End handle Menu ///////////////////
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		MainApplication app = MainApplication.getInstance();
		// ContactsActivity leaves its choice in MainApplication. It is copied into the account
		// field only when the stored type is SOURCE_BANK or SOURCE_MEGA.
		EMContact mContact = app.getSelectedContact();
		if(mContact == null) return;
		if (app.getContactType() == EMContact.SOURCE_BANK 
				|| app.getContactType() == EMContact.SOURCE_MEGA) {
			if(this.edtAccount != null) {
				this.edtAccount.setText(mContact.getAccountNumber());
			}
		}
		// The selection is reset after reading, so the same contact is not applied again on the
		// next resume. A null contact returns early and skips the reset.
		app.resetSelectedContact();
	}
	
	
	///////////////// Handle dialog ///////////////////
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case SHOW_CONFIRM: {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_confirm);
			if(this.txtTitle != null) {
				// The dialog title repeats the screen title set in modifyGUI, with a fixed inform
				// title as a fallback.
				dialog.setTitle(this.txtTitle.getText());
			}
			else {
				dialog.setTitle(R.string.title_dialog_inform);
			}
			dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			TextView txtContent = (TextView)dialog.findViewById(R.id.txtContent);
			
			String tmpStrConfirm;
			String tmpAmount = EMConst.getAmountNumber(this.edtAmount.getText().toString());
			String tmpProviderCode = this.edtProviderCode.getText().toString();
			String tmpBillCode = this.edtBillCode.getText().toString();
			// The two format strings take their arguments in different orders. The bill flow gets
			// bill code, provider code, amount; the money flow gets amount, provider code, bill
			// code. For example, bill code B1, provider P1 and amount 1000 give the bill string
			// (B1, P1, formatted 1000).
			if(this.functionGroup == EMConst.FunctionBill) {
				tmpStrConfirm = String.format(this.getString(R.string.confFormat_pay_other_bill),
						tmpBillCode, tmpProviderCode, EMConst.currencyFormat(tmpAmount));
			}
			else {
				tmpStrConfirm = String.format(this.getString(R.string.confFormat_pay_money),
						EMConst.currencyFormat(tmpAmount), tmpProviderCode, tmpBillCode);
			}
			
			if(txtContent != null) {
				// Html.fromHtml lets the format strings carry markup.
				txtContent.setText(Html.fromHtml(tmpStrConfirm));
			}
			Button btnCancel = (Button)dialog.findViewById(R.id.btnCancelDlg);
			if(btnCancel != null) {
				btnCancel.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						dismissDialog(SHOW_CONFIRM);
					}
				});
			}
			Button btnOk = (Button)dialog.findViewById(R.id.btnOkDlg);
			if(btnOk != null) {
				btnOk.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// OK closes the dialog and then sends; Cancel only closes it.
						dismissDialog(SHOW_CONFIRM);
						sendAction();
					}
				});
			}
		}
		break;
		}

		return dialog;
	}
	///////////////// End Handle dialog ///////////////////
}
