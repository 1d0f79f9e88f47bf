/*
 * Collects a pay-in request: a bank chosen from a list or typed as a code, source and target
 * accounts, an amount chosen from presets or typed, and a password. Spinner selections show or
 * hide the matching edit fields and copy preset values into them, so validation and sending always
 * read the EditTexts. The send button or menu runs checkData, then shows a confirm dialog built in
 * onCreateDialog; its OK button calls sendAction, which hands the fields to MsgSender. Contacts
 * picked in ContactsActivity come back through MainApplication and are applied in onResume.
 */
package com.caltatec.emobile.form.mega;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class MegaPayInActivity extends Activity{
	
	/**
	 * Dialog id passed to removeDialog, showDialog and dismissDialog and matched in
	 * onCreateDialog.
	 */
	private static final int SHOW_CONFIRM = 1;
	
	private TextView txtTitle;
	private Spinner spinBank;
	private EditText edtBankCode;
	private TextView txtBankCode;
	private Spinner spinSourceAccount;
	private EditText edtSourceAccount;
	private TextView txtSourceAccount;
	private Spinner spinTargetAccount;
	private EditText edtTargetAccount;
	private TextView txtTargetAccount;
	private EditText edtPassword;
	private Spinner spinAmount;
	private EditText edtAmount;
	private TextView txtAmount;
	
	/**
	 * Loaded on the first preset bank selection and indexed by the bank spinner's position, so
	 * bank_codes entry i belongs to bank_names entry i.
	 */
	private String[] bankCodes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.form_pay_in);
		
		// Init variable
		spinBank = (Spinner) findViewById(R.id.spinBank);
		txtBankCode = (TextView) findViewById(R.id.txtBankCode);
		edtBankCode = (EditText) findViewById(R.id.edtBankCode);
		txtSourceAccount = (TextView) findViewById(R.id.txtSourceAccount);
		edtSourceAccount = (EditText) findViewById(R.id.edtSourceAccount);
		spinSourceAccount = (Spinner) findViewById(R.id.spinSourceAccount);
		spinTargetAccount = (Spinner) findViewById(R.id.spinTargetAccount);
		txtTargetAccount = (TextView) findViewById(R.id.txtTargetAccount);
		edtTargetAccount = (EditText) findViewById(R.id.edtTargetAccount);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		spinAmount = (Spinner) findViewById(R.id.spinAmount);
		edtAmount = (EditText) findViewById(R.id.edtAmount);
		txtAmount = (TextView) findViewById(R.id.txtAmount);
		
		// GUI
		modifyGUI();
		
		//-- Init values for Spinners
		initSpinners();
		
		// Init Listener
		initViewsEvent();
	}
	
	/**
	 * txtTitle is kept in a field because onCreateDialog reuses its text as the dialog title; the
	 * null checks let the method run on a layout that lacks these views.
	 */
	protected void modifyGUI(){
		txtTitle = (TextView) findViewById(R.id.txt_title);
		if (txtTitle != null){
			txtTitle.setText(R.string.mtitle_pay_in);
		}
		
		if (edtPassword != null){
			edtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	/**
	 * Build and show confirm dialog
	 */
	protected void showConfirmDialog(){
		EMGUIConst.hideSoftKeyboard(this);

		// removeDialog first makes the next showDialog call onCreateDialog again, so the confirm
		// text is rebuilt from the current field values instead of reusing the dialog from an
		// earlier showing.
		if (this.checkData()){
			// Remove dialog by Id
			removeDialog(SHOW_CONFIRM);
			// Show the dialog
			showDialog(SHOW_CONFIRM);
		}
	}

	/**
	 * Runs the checks in order: bank code, source, target, amount, password. Each EMValidator call
	 * returns "" when the value passes, otherwise a message. The first failure focuses its field,
	 * shows the message and returns false, so a bad source account hides any later amount error
	 * until it is corrected.
	 */
	protected boolean checkData(){
		String password = edtPassword.getText().toString();
		String sourceAccount = edtSourceAccount.getText().toString();
		String targetAccount = edtTargetAccount.getText().toString();
		String amount = edtAmount.getText().toString();
		String bankCode = edtBankCode.getText().toString();
		
		// Check Bank code
		if (spinBank.getSelectedItemId() >= (spinBank.getCount()-1)){
			// Reached only when the last bank entry is selected, which is the manual code entry.
			// ArrayAdapter ids equal positions, so with 5 banks listed the count is 5 and only
			// index 4 reaches here.
			String s;
			s = EMValidator.checkBankCode(bankCode);
			if (!s.equals("")){
				edtBankCode.requestFocus();
				EMGUIConst.getAlertError(MegaPayInActivity.this, s).show();
				return false;
			}
		}
		// Check Source account
		String s;
		// When the source spinner is at position 0 the field is hidden and cleared, so the text is
		// empty here; onCreateDialog then shows the default account text in its place.
		s = EMValidator.checkSourceAccount(sourceAccount, true);
		if (!s.equals("")){
			edtSourceAccount.requestFocus();
			EMGUIConst.getAlertError(MegaPayInActivity.this, s).show();
			return false;
		}	
		// Check Target account
		s = EMValidator.checkTargetAccount(targetAccount, true);
		if (!s.equals("")){
			edtTargetAccount.requestFocus();
			EMGUIConst.getAlertError(MegaPayInActivity.this, s).show();
			return false;
		}	
		// Check Amount
		s = EMValidator.checkAmount(amount);
		if (!s.equals("")){
			edtAmount.requestFocus();
			EMGUIConst.getAlertError(MegaPayInActivity.this, s).show();
			return false;
		}
		// Check Password
		s = EMValidator.checkPassword(password, EMConst.FunctionMega);
		if (!s.equals("")){
			edtPassword.requestFocus();
			EMGUIConst.getAlertError(MegaPayInActivity.this, s).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Rereads the same fields checkData validated. Any exception from building or sending the
	 * message is logged and reported with err_send_message instead of leaving the screen.
	 */
	protected void sendAction(){
		try {
			String password = edtPassword.getText().toString();
			String sourceAccNum = edtSourceAccount.getText().toString();
			String targetAccNum = edtTargetAccount.getText().toString();
			String amount = edtAmount.getText().toString();
			String bankCode = edtBankCode.getText().toString();
			
			String bankName;
			// Same last-entry rule as checkData: for a preset bank the visible label is sent as
			// the name while edtBankCode holds the code copied by onSpinBankSelected; for manual
			// entry the typed code is sent as both.
			if (spinBank.getSelectedItemId() < spinBank.getCount() -1){
				bankName = spinBank.getSelectedItem().toString();
			}else{
				bankName = bankCode;
			}
			MsgSender msgSender = new MsgSender(this);
			// The password is stored in the application object before the message goes out.
			MainApplication.getInstance().setSavedPassword(password);
			msgSender.sendMegaPayInMsg(bankName, bankCode, 
					sourceAccNum, targetAccNum, amount, password);
		} catch (Exception e) {
			EMGUIConst.getAlertError(MegaPayInActivity.this, 
					R.string.err_send_message).show();
			Log.e("EMobile", "MegaDeposit:sendMessage:" + e.getMessage());
		}
	}
	
	protected void backAction(){
		finish();
	}
	
	/**
	 * Prepare data for the spinners
	 */
	protected void initSpinners(){
		// One variable is reused, but each spinner gets a new adapter built from its array
		// resource.
		ArrayAdapter<CharSequence> adapter;
		//-- Source account Spinner
		adapter = ArrayAdapter.createFromResource(
				this, R.array.spin_accounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinSourceAccount != null){
			spinSourceAccount.setAdapter(adapter);
		}
		//-- Target account Spinner
		adapter = ArrayAdapter.createFromResource(
				this, R.array.spin_accounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinTargetAccount != null){
			spinTargetAccount.setAdapter(adapter);
		}
		//-- Amount Spinner
		adapter = ArrayAdapter.createFromResource(
				this, R.array.spin_amounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinAmount != null){
			spinAmount.setAdapter(adapter);
		}
		//-- Bank Spinner
		adapter = ArrayAdapter.createFromResource(
				this, R.array.bank_names, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The bank list comes from bank_names; its last entry is treated elsewhere as typing a
		// code by hand.
		if (spinBank != null){
			spinBank.setAdapter(adapter);
		}
	}
	
	/**
	 * Init screen's views' events
	 */
	protected void initViewsEvent(){
		//--- Spin Listeners
		if (spinSourceAccount != null){
			// Spinner also reports its initial selection, so these handlers set the starting
			// visibility and values of the fields as well as reacting to the user.
			spinSourceAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					onSpinSourceAccountSelected(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
		}
		if (spinTargetAccount != null){
			spinTargetAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					onSpinTargetAccountSelected(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
		}
		if (spinAmount != null){
			spinAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					onSpinAmountSelected(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
		}
		if (spinBank != null){
			spinBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					onSpinBankSelected(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
		}
		//--- Buttons
		Button btnSend = (Button) findViewById(R.id.btnSend);
		if (btnSend != null){
			btnSend.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showConfirmDialog();
				}
				
			});
		}
		Button b = (Button) findViewById(R.id.btnBack);
		if (b != null){
			b.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The keyboard is hidden before the screen closes.
					EMGUIConst.hideSoftKeyboard(MegaPayInActivity.this);
					backAction();
				}
				
			});
		}
	}
	
	
	/**
	 * Reaction to spin elements' Selection
	 * @param position
	 */
	protected void onSpinBankSelected(int position){
		// Any exception, such as a position past the end of bank_codes, is logged and reported
		// with err_choose_bank_code.
		try{
			// Preset banks hide the code field and fill it from bankCodes; the last entry shows it
			// empty for typing.
			if(position < spinBank.getCount()-1){
				txtBankCode.setVisibility(View.GONE);
				edtBankCode.setVisibility(View.GONE);
				
				Resources res = getResources();
				// Read bank's codes from resources
				if(bankCodes == null){
					// Read once and cached for later selections.
					bankCodes = res.getStringArray(R.array.bank_codes);
				}
				// Fill data into EditText
				edtBankCode.setText(bankCodes[position]);
			}else{
				txtBankCode.setVisibility(View.VISIBLE);
				edtBankCode.setVisibility(View.VISIBLE);
				edtBankCode.setText("");
			}
		}catch (Exception ex){
			Log.e("EMobile", "onSpinBankSelected: " + ex.getMessage());
			EMGUIConst.getAlertError(MegaPayInActivity.this, 
					R.string.err_choose_bank_code).show();
		}
	}
	
	protected void onSpinSourceAccountSelected(int position){
		// Position 0 hides the source field and clears it, so a number typed earlier is not
		// validated or sent while hidden; any other entry shows the field for typing.
		if (position == 0){
			txtSourceAccount.setVisibility(View.GONE);
			edtSourceAccount.setVisibility(View.GONE);
			edtSourceAccount.setText("");
		}else{
			txtSourceAccount.setVisibility(View.VISIBLE);
			edtSourceAccount.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onSpinTargetAccountSelected(int position){
		// Same rule as the source account: position 0 hides and clears, other entries show the
		// field.
		if (position == 0){
			txtTargetAccount.setVisibility(View.GONE);
			edtTargetAccount.setVisibility(View.GONE);
			edtTargetAccount.setText("");
		}else{
			txtTargetAccount.setVisibility(View.VISIBLE);
			edtTargetAccount.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onSpinAmountSelected(int position){
		// Preset amounts copy their label into edtAmount, which checkAmount and sendAction read;
		// the last entry shows an empty field instead. With 4 entries, positions 0 to 2 copy and
		// position 3 is manual.
		if(position < spinAmount.getCount() - 1){
			txtAmount.setVisibility(View.GONE);
			edtAmount.setVisibility(View.GONE);
			edtAmount.setText(spinAmount.getSelectedItem().toString());
		}else{
			txtAmount.setVisibility(View.VISIBLE);
			edtAmount.setVisibility(View.VISIBLE);
			edtAmount.setText("");
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The import items appear only when their account field is visible, i.e. when that spinner
		// is not at position 0.
		super.onPrepareOptionsMenu(menu);
		
		MenuItem items;
		// Import from Source Account
		items = menu.findItem(R.id.mItemImportSourceContact);
		items.setVisible(edtSourceAccount != null && edtSourceAccount.getVisibility()== View.VISIBLE);
		// Import from Target Account
		items = menu.findItem(R.id.mItemImportTargetContact);
		items.setVisible(edtTargetAccount != null && edtTargetAccount.getVisibility()== View.VISIBLE);
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.import_contacts, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the four handled items and false for any other.
		super.onOptionsItemSelected(item);
		Intent intent;
		
		switch(item.getItemId()){
		case R.id.mItemBack:
			// Back
			backAction();
			break;
		case R.id.mItemImportSourceContact:
			// typeIndex tells ContactsActivity which kind of contact to pick; onResume routes the
			// result back by comparing app.getContactType with the same SOURCE_BANK and
			// SOURCE_MEGA constants.
			intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			intent.putExtra("isPopup", true);
			startActivity(intent);
			break;
		case R.id.mItemImportTargetContact:
			intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			intent.putExtra("isPopup", true);
			startActivity(intent);
			break;
		case R.id.mItemSend:
			// Process action
			showConfirmDialog();
			break;
			
		default:
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// If have selected contact from popup, display information in proper field. 
		MainApplication app = MainApplication.getInstance();
		
		// A contact picked in the popup arrives through MainApplication rather than an activity
		// result; resetSelectedContact afterwards stops the same contact from being applied again
		// on a later resume.
		EMContact selectedContact = app.getSelectedContact();
		if( selectedContact != null){
			if(app.getContactType() == EMContact.SOURCE_BANK){
				if(edtSourceAccount != null ){
					edtSourceAccount.setText(selectedContact.getAccountNumber());
				}				
			}else if(app.getContactType() == EMContact.SOURCE_MEGA){
				if(edtTargetAccount != null ){
					edtTargetAccount.setText(selectedContact.getAccountNumber());
				}				
			}
			app.resetSelectedContact();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only SHOW_CONFIRM builds a dialog; any other id returns null.
		Dialog dialog = null;
		String accNumSrc = "",
			   accNumTgt = "",
			   amount = "",
			   bankCode = "";
		switch (id) {
		case SHOW_CONFIRM:
			dialog = new Dialog(MegaPayInActivity.this);
			dialog.setContentView(R.layout.dialog_confirm);
			// Title
			if (txtTitle != null){
				dialog.setTitle(txtTitle.getText());
			}else{
				dialog.setTitle(R.string.title_dialog_inform);
			}
			// Window
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);	
			// Message
			TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtContent);
			// Get string data
			accNumSrc = edtSourceAccount.getText().toString();
			accNumTgt = edtTargetAccount.getText().toString();
			amount = edtAmount.getText().toString();
			// Shows the preset bank's label, or the typed code when the last entry is selected,
			// matching the bankName rule in sendAction.
			if (spinBank.getSelectedItemId() < spinBank.getCount() -1){
				bankCode = spinBank.getSelectedItem().toString();
			}else{
				bankCode = edtBankCode.getText().toString();
			}
			//-- Get the default account number
			if ("".equals(accNumSrc)){
				// The default-account texts replace empty account numbers only in the
				// confirmation; sendAction still sends the empty strings.
				accNumSrc = getString(R.string.msg_default_account);	
			}
			if ("".equals(accNumTgt)){
				accNumTgt = getString(R.string.msg_default_epurse_account);	
			}
			// Format message
			String confContent = String.format(
					MainApplication.getInstance().getString(R.string.confFormat_mega_pay_in),
					amount, accNumSrc, bankCode,	accNumTgt);
			// confFormat_mega_pay_in receives amount, source account, bank and target account in
			// that order, and the result is rendered through Html.fromHtml, so the resource may
			// carry markup.
			if (txtConfirm != null){
				txtConfirm.setText(Html.fromHtml(confContent));
			}
			
			// Cancel button
			Button cancelDlg = (Button) dialog.findViewById(R.id.btnCancelDlg);
			if (cancelDlg != null){
				cancelDlg.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dismissDialog(SHOW_CONFIRM);
					}
				});
			}
			// OK button
			Button okDlg = (Button) dialog.findViewById(R.id.btnOkDlg);
			if (okDlg != null){
				okDlg.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// OK closes the dialog and then sends; Cancel only closes it and leaves
						// the fields as they were.
						dismissDialog(SHOW_CONFIRM);
						// Send message
						MegaPayInActivity.this.sendAction();
					}
				});
			}
			break;
	   }
		return dialog;
	}
	
}
