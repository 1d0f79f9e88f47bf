/*
 * Collects a source account, a target account, an amount and a password for a transfer between a
 * customer's own accounts, and sends it after a confirmation dialog. The `functionGroup` intent
 * extra selects the bank or the mega variant throughout: title, password keyboard, password
 * validation, contact types and the `MsgSender` call. The spinners either fill and hide the
 * account and amount text fields or reveal them for typing, so `checkData`, the dialog and
 * `sendAction` always read the values from the `EditText`s. Contacts are picked in a popup
 * `ContactsActivity`, which leaves its choice in `MainApplication`; `onResume` copies that choice
 * into the source or target field and clears it.
 */
package com.caltatec.emobile.form.bank;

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
import android.view.WindowManager;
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

/**
 * Activity presents UI to transfer money between accounts of customer
 * 
 */
public class BankInnerTransferActivity extends Activity {

	/**
	 * Kept as a field, unlike the other forms, because `onCreateDialog` reuses its text as the
	 * confirmation dialog title.
	 */
	TextView txtTitle;
	private EditText edtPassword,
					edtSourceAccount,
					edtTargetAccount;
	
	private EditText edtAmount;
    private TextView txtAmount;

    /**
     * Preset amounts; `onSpinAmountSelected` treats the last entry as "type your own amount" and
     * every earlier entry as a fixed value.
     */
    private Spinner  spinAmount;
    private TextView txtSourceAccount;
	private Spinner  spinSourceAccount;
	
	// 1: bank functions, otherwise mega functions
	private int functionGroup = EMConst.FunctionBank;

	/**
	 * Dialog id shared by `showDialog`, `removeDialog` and `dismissDialog` so they all refer to
	 * the same managed confirmation dialog.
	 */
	private static final int SHOW_CONFIRM = 1;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_inner_transfer);
        
        // Defaults to the bank variant when the caller passes no extra.
        functionGroup = getIntent().getIntExtra("functionGroup", EMConst.FunctionBank);
        
        txtSourceAccount = (TextView) findViewById(R.id.txtAccount);
        edtSourceAccount = (EditText) findViewById(R.id.edtAccount);
        spinSourceAccount = (Spinner)  findViewById(R.id.spinAccount);
                
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        spinAmount = (Spinner)  findViewById(R.id.spinAmount);
        
        edtAmount = (EditText) findViewById(R.id.edtAmount);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        
        edtTargetAccount = (EditText) findViewById(R.id.edtTargetAccount);        
        
        
        // All views must be looked up before this point, because the spinner listeners attached
        // below call handlers that change those fields' visibility and text.
        modifyGUI();
        initSpinners();
        initButtonsEvent();
    }
	
	/*
	 * change GUI for service Transfer Money
	 */
	protected void modifyGUI(){
		txtTitle  = (TextView) findViewById(R.id.txt_title);
		if (txtTitle != null){
			if (functionGroup == EMConst.FunctionBank) txtTitle.setText(R.string.btitle_inner_transfer);
			else txtTitle.setText(R.string.mtitle_inner_transfer);
		}
		if (edtPassword != null){
			if (functionGroup == EMConst.FunctionBank) {
				// A number input type alone does not hide digits, so bank passwords also get a
				// password transformation; the mega branch gets masking from the text-password
				// variation instead.
				edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}		
	}
    
	/*
	 * show confirmation dialog
	 */
	protected void showConfirmDialog(){
		// The keyboard is hidden whether or not validation passes, so an error alert or the dialog
		// is not left under it.
		EMGUIConst.hideSoftKeyboard(this);
		if (checkData()) {
			// Drops the cached dialog so `onCreateDialog` runs again and builds the message from
			// the current field values; without this, `showDialog` would reuse the text from the
			// first confirmation.
			removeDialog(SHOW_CONFIRM);
			showDialog(SHOW_CONFIRM);
		}	
	}

	/*
	 * check the input information
	 */
	protected boolean checkData(){
		String password = edtPassword.getText().toString();
		String source = edtSourceAccount.getText().toString(); 
		String target = edtTargetAccount.getText().toString();		
		String amount = edtAmount.getText().toString();
		String msgError = "";
		
		//check source account
		msgError = EMValidator.checkSourceAccount(source, true);
		if (!msgError.equals("")){
			edtSourceAccount.requestFocus();
			EMGUIConst.getAlertError(this, msgError).show();
			return false;
		}
		//check target account
		msgError = EMValidator.checkTargetAccount(target);		
		if (!msgError.equals("")){
			edtTargetAccount.requestFocus();
			EMGUIConst.getAlertError(this, msgError).show();
			return false;
		}
		//check amount
		msgError = EMValidator.checkAmount(amount);						
		if (!msgError.equals("")){
			edtAmount.requestFocus();
			EMGUIConst.getAlertError(this, msgError).show();
			return false;
		}
		//check password
		msgError = EMValidator.checkPassword(password, functionGroup);		
		if (!msgError.equals("")){
			edtPassword.requestFocus();
			EMGUIConst.getAlertError(this, msgError).show();
			return false;
		}
		return true;
	}
	    
	/*
	 * send message to server
	 */
	protected void sendAction() {
		try {
			String password = edtPassword.getText().toString();
			String source = edtSourceAccount.getText().toString(); 
			String target = edtTargetAccount.getText().toString();
			// The amount is normalized by `EMConst.getAmountNumber` only for sending; the
			// confirmation dialog shows the raw text the user sees.
			String amount = EMConst.getAmountNumber(edtAmount.getText().toString());
			MsgSender msgSender = new MsgSender(this);
			// The password is stored in the application before sending, so it is saved even if the
			// send call below throws.
			MainApplication.getInstance().setSavedPassword(password);
			if (functionGroup == EMConst.FunctionBank)
				msgSender.sendBankInnerTransferMsg(source, target, amount, password);
			else
				msgSender.sendMegaInnerTransferMsg(source, target, amount, password);
			
		} catch (Exception e){
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
			Log.e("EMobile", "BankInnerTransfer:sendMessage:" + e.getMessage());
		}
	}
	
	/*
	 * when user press back
	 */
	protected void backAction() {
		finish();
	}
	
	/*
	 * init source accounts and amount spinners
	 */
	protected void initSpinners(){
		//init account spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            this, R.array.spin_accounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinSourceAccount != null)
			spinSourceAccount.setAdapter(adapter);
		
		//init amount spinner
		ArrayAdapter<CharSequence> adapterAmount = ArrayAdapter.createFromResource(
	            this, R.array.spin_amounts, android.R.layout.simple_spinner_item);
		adapterAmount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinAmount != null)
			spinAmount.setAdapter(adapterAmount);
	}
	
	/*
	 * handle events of buttons
	 */
	protected void initButtonsEvent(){
		if (spinSourceAccount != null)
			spinSourceAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					onSpinAccountSelected(position);
				}			
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		
		if (spinAmount != null)
			spinAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					onSpinAmountSelected(position);
				}			
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
		
		Button btnSend = (Button)findViewById(R.id.btnSend);
		if (btnSend != null)
			btnSend.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					showConfirmDialog();				
				}
			});
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		if (btnBack != null)
			btnBack.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					EMGUIConst.hideSoftKeyboard(BankInnerTransferActivity.this);
					backAction();						
				}
			});
		
	}
	
	/*
	 * when user select an item of account spinner 
	 */
	protected void onSpinAccountSelected(int position) {
		// Position 0 hides and clears the source field, so an empty source reaches validation and
		// the dialog shows the default-account text; any other position shows the field for typing
		// or importing.
		if (position == 0){			
			txtSourceAccount.setVisibility(View.GONE);
			edtSourceAccount.setVisibility(View.GONE);
			edtSourceAccount.setText("");
		}
		else{
			txtSourceAccount.setVisibility(View.VISIBLE);
			edtSourceAccount.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * when user select an item of amount spinner 
	 */
	protected void onSpinAmountSelected(int position){
		
		// Every entry except the last is a preset: its text is copied into the hidden `edtAmount`.
		// For example, with 4 entries, positions 0–2 copy their value and position 3 shows an
		// empty field for typing.
		if (position < spinAmount.getCount() - 1){			
			txtAmount.setVisibility(View.GONE);
			edtAmount.setVisibility(View.GONE);
			edtAmount.setText(spinAmount.getSelectedItem().toString());
		}
		else{
			txtAmount.setVisibility(View.VISIBLE);
			edtAmount.setVisibility(View.VISIBLE);
			edtAmount.setText("");
		}
	}

	// for menu 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// hide import menu item when the source account field is hidden
		MenuItem itemImport = menu.findItem(R.id.mItemImportSourceContact);		
		// Called before the menu is shown, so the import-source item follows the visibility that
		// `onSpinAccountSelected` set on the source field.
		itemImport.setVisible(edtSourceAccount != null &&
				edtSourceAccount.getVisibility() == View.VISIBLE);
				
		return true;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.import_contacts, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; ids not handled below return false.
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()){
		case R.id.mItemBack: 
			backAction();
			return true;
		
		case R.id.mItemImportSourceContact: {
			// The chosen contact does not come back through an activity result; `ContactsActivity`
			// leaves it in `MainApplication`, and `onResume` reads it.
			Intent intent = new Intent(BankInnerTransferActivity.this, ContactsActivity.class);
			if (functionGroup == EMConst.FunctionBank){
				intent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			} else {
				intent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			}
			intent.putExtra("isPopup", true);
			startActivity(intent);	
			return true;
		}
			
		case R.id.mItemImportTargetContact: {
			Intent intent = new Intent(BankInnerTransferActivity.this, ContactsActivity.class);
			if (functionGroup == EMConst.FunctionBank){
				intent.putExtra("typeIndex", EMContact.TARGET_BANK);
			} else {
				intent.putExtra("typeIndex", EMContact.TARGET_MEGA);
			}
			intent.putExtra("isPopup", true);
			startActivity(intent);
			return true;
		}
			
		case R.id.mItemSend:
			showConfirmDialog();
			return true;
		}
		return false;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MainApplication mainApp = MainApplication.getInstance();
		
		EMContact item = mainApp.getSelectedContact();
		// This also runs on first start; resetting at the end keeps the same contact from being
		// applied again on the next resume.
		if (item != null) {		// user has selected contact to import
			// types 0 and 2 fill the source account, types 1 and 3 the target account
			if (mainApp.getContactType() == EMContact.SOURCE_BANK || 
					mainApp.getContactType() == EMContact.SOURCE_MEGA) {
				if (edtSourceAccount != null) {
					edtSourceAccount.setText(item.getAccountNumber());					
				}
			} else if (mainApp.getContactType() == EMContact.TARGET_BANK || 
					mainApp.getContactType() == EMContact.TARGET_MEGA) {
				if (edtTargetAccount != null) {
					edtTargetAccount.setText(item.getAccountNumber());
				}
			}
			
					
			mainApp.resetSelectedContact();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		// Only `SHOW_CONFIRM` builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch(id) {
		case SHOW_CONFIRM:
			{
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.dialog_confirm);
				if (txtTitle != null)
					dialog.setTitle(txtTitle.getText());
				else
					dialog.setTitle(R.string.title_dialog_inform);
								
				dialog.getWindow().setLayout(
						WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				
				TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
				
				// Format arguments in order: amount text, source account (or the default-account
				// string when empty), then target; the result is rendered as HTML.
				String msgFormat = MainApplication.getInstance().getString(R.string.confFormat_internal_transfer);
				String source = edtSourceAccount.getText().toString();
				String target = edtTargetAccount.getText().toString();
				
				String msg = String.format(msgFormat, edtAmount.getText().toString(), 
						source.equals("")? getString(R.string.msg_default_account) : source, 
						target);
				if (txtContent != null)
					txtContent.setText(Html.fromHtml(msg));	
							
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelDlg);
				if (btnCancel != null)
					btnCancel.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							dismissDialog(SHOW_CONFIRM);
						}
					});
								
				Button btnOK = (Button) dialog.findViewById(R.id.btnOkDlg);
				if (btnOK != null)
					btnOK.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before sending so it is already closed when
							// `sendAction` shows a possible error alert.
							dismissDialog(SHOW_CONFIRM);
							sendAction();
						}
					});
				
			} break;
		}	
		return dialog;
	}
	
	
}
