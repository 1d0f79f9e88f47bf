/*
 * Requests a mini statement for one account, which the user either leaves to the default (spinner
 * position 0) or types or imports. Unlike the transfer form, Send validates and sends directly in
 * `sendAction`, with no confirmation dialog. The `functionGroup` extra picks bank or mega
 * behaviour for the password keyboard, the password check, the contact type and the `MsgSender`
 * method. A contact chosen in the popup `ContactsActivity` is returned through `MainApplication`
 * and applied in `onResume`.
 */
package com.caltatec.emobile.form.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Activity presents UI to get mini statement
 * 
 */
public class BankMiniStatementActivity extends Activity {

	private EditText edtPassword;
	private Spinner spinAccount;	
	private TextView txtAccount;
	private EditText edtAccount;
	
	// 1: bank functions, otherwise mega functions
	private int functionGroup = EMConst.FunctionBank;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the balance layout; `modifyGUI` overwrites its title for this service.
        setContentView(R.layout.form_balance);
        
        functionGroup = getIntent().getIntExtra("functionGroup", EMConst.FunctionBank);                
        
        txtAccount  = (TextView) findViewById(R.id.txtAccount);
        edtAccount  = (EditText) findViewById(R.id.edtAccount);
        spinAccount = (Spinner)  findViewById(R.id.spinAccount);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        
        modifyGUI();
        initSpinners();
        initButtonsEvent();
    }
    
	/*
	 * change GUI for service Mini Statement
	 */
	protected void modifyGUI(){
		TextView txtTitle  = (TextView) findViewById(R.id.txt_title);
		if (txtTitle != null){ 
			// The same title is used for both bank and mega groups.
			txtTitle.setText(R.string.btitle_mini_statement);
		}
		
		if (edtPassword != null) {
			if (functionGroup == EMConst.FunctionBank){
				edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Number input does not mask digits by itself, hence the extra password
				// transformation for the bank variant.
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}		
		}		
	}
	
	
	/*
	 * send message to server
	 */
	protected void sendAction() {
		try {
			String password = edtPassword.getText().toString();
			String account = edtAccount.getText().toString(); 
			String msgError = "";
			
			//check source account
			msgError = EMValidator.checkSourceAccount(account, true);
			if (!msgError.equals("")){
				edtAccount.requestFocus();
				EMGUIConst.getAlertError(this, msgError).show();
				return;
			}
								
			//check password
			msgError = EMValidator.checkPassword(password, functionGroup);		
			if (!msgError.equals("")){
				edtPassword.requestFocus();
				EMGUIConst.getAlertError(this, msgError).show();
				return;
			}
			
			MsgSender msgSender = new MsgSender(this);
			// Note the argument order here is password first, then account.
			if (functionGroup == EMConst.FunctionBank)
				msgSender.sendBankStatementMsg(password, account);
			else
				msgSender.sendMegaStatementMsg(password, account);				
			
		} catch (Exception e){
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
			Log.e("EMobile", "BankStatement:sendMessage:" + e.getMessage());
		}
	}
	
	
	/*
	 * when user press back
	 */
	protected void backAction() {	
		finish();
	}
	
	
	/*
	 * init account spinner
	 */
	protected void initSpinners(){
		//init account spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            this, R.array.spin_accounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (spinAccount != null)
			spinAccount.setAdapter(adapter);
	}
	
	
	/*
	 * handle events of buttons
	 */
	protected void initButtonsEvent(){
		if (spinAccount != null)
			spinAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					onSpinAccountSelected(position);
				}			
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		
		Button btnSend = (Button)findViewById(R.id.btnSend);
		if (btnSend != null)
			btnSend.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					sendAction();
				}
			});
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		if (btnBack != null)
			btnBack.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					backAction();						
				}
			});
		
	}
	
	/*
	 * when user select an item of account spinner 
	 */
	protected void onSpinAccountSelected(int position) {
		// Position 0 hides and clears the account field so the default account is requested; other
		// positions reveal it.
		if (position == 0){			
			txtAccount.setVisibility(View.GONE);
			edtAccount.setVisibility(View.GONE);
			edtAccount.setText("");
		}
		else{
			txtAccount.setVisibility(View.VISIBLE);
			edtAccount.setVisibility(View.VISIBLE);
		}
	}
	
	// for menu 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// hide import menu item when the account field is hidden
		MenuItem itemImport = menu.findItem(R.id.mItemImportSourceContact);		
		// Keeps the import item in step with the account field that `onSpinAccountSelected` shows
		// or hides.
		itemImport.setVisible(edtAccount != null &&
				edtAccount.getVisibility() == View.VISIBLE);
				
		return true;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater=getMenuInflater();
		// Uses a different menu resource from the transfer form; only the source-import item is
		// handled in `onOptionsItemSelected`.
		inflater.inflate(R.menu.import_source_contact, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()){
		case R.id.mItemBack: 
			backAction();
			return true;
		
		case R.id.mItemImportSourceContact: {
			Intent intent = new Intent(BankMiniStatementActivity.this, ContactsActivity.class);
			if (functionGroup == EMConst.FunctionBank){
				intent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			} else {
				intent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			}
			intent.putExtra("isPopup", true);
			startActivity(intent);	
			return true;
		}
			
			
		case R.id.mItemSend:
			sendAction();
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainApplication mainApp = MainApplication.getInstance();
		
		EMContact item = mainApp.getSelectedContact();

		// Any selected contact goes into the single account field whatever its type, then it is
		// cleared so the next resume does not reapply it.
		if (item != null) {		// user has selected contact to import
			if (edtAccount != null) {
				edtAccount.setText(item.getAccountNumber());
			}
					
			mainApp.resetSelectedContact();
		}
	}
	
}
