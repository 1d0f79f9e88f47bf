/*
 * Collects an OTP code, an optional source account and a password to confirm a purchase, shows
 * them in a confirmation dialog, then hands them to MsgSender. onCreate binds the views and reads
 * the purchase command code type into functionType. It then runs modifyGUI, initSpinners and
 * initButtonsEvent in that order. The Send button or menu item runs checkData and opens the
 * SHOW_CONFIRM dialog, and that dialog's OK button calls sendAction. The account field shows only
 * when the account spinner is past its first entry. It can be filled from a contact picked in
 * ContactsActivity, which comes back through MainApplication's selected contact and is read in
 * onResume.
 */
package com.caltatec.emobile.form.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class ConfirmPaymentActivity extends Activity {
	
	/**
	 * Dialog id shared by showDialog, removeDialog and dismissDialog; onCreateDialog builds a
	 * dialog only for this id and returns null for any other.
	 */
	private static final int SHOW_CONFIRM = 1; 
	
	/**
	 * Value 1 selects numeric password input, bank contacts and the default bank account text; any
	 * other value selects a text password, mega contacts and the default epurse text.
	 */
	private int functionType;
	
	private TextView txtTitle;
	private TextView txtAccount;
	private EditText edtAccount;
	private Spinner  spinAccount;
	private EditText edtPassword;
	private EditText edtOTPCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.form_confirm_payment);
	    
	    txtAccount = (TextView)findViewById(R.id.txtSourceAccount);
	    edtAccount = (EditText)findViewById(R.id.edtSourceAccount);
	    spinAccount= (Spinner)findViewById(R.id.spinSourceAccount);
	    edtPassword= (EditText)findViewById(R.id.edtPassword);
	    edtOTPCode = (EditText)findViewById(R.id.edtOTPCode);
	    // Must be set before modifyGUI, which picks the password input type from it.
	    functionType = EMConfig.shareInstance().getCommandCodeType(EMConst.FunctionPurchase);
	    
	    modifyGUI();
	    initSpinners();
	    initButtonsEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A contact picked in ContactsActivity, started from the options menu, comes back here.
		// Resetting it afterwards stops the same contact from overwriting the field on every later
		// resume.
		EMContact selectedContact = MainApplication.getInstance().getSelectedContact();
		if(selectedContact != null) {
			if(edtAccount!=null) {
				edtAccount.setText(selectedContact.getAccountNumber());
			}
			MainApplication.getInstance().resetSelectedContact();
		}
	}
	
	protected void modifyGUI() {
		txtTitle = (TextView)findViewById(R.id.txt_title);
		if(txtTitle != null) {
			txtTitle.setText(R.string.ptitle_confirm_payment);
		}
		
		if(edtPassword != null) {
			if(functionType == 1) {
				edtPassword.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				edtPassword.setInputType(android.text.InputType.TYPE_CLASS_TEXT|android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}
	
	protected void showConfirmDialog() {
		EMGUIConst.hideSoftKeyboard(this);
		if(checkData()) {
			// Dropping the cached dialog makes onCreateDialog rebuild it, so the message shows the
			// current field values instead of those from the first time it opened.
			this.removeDialog(SHOW_CONFIRM);
			showDialog(SHOW_CONFIRM);
		}
	}
	
	/**
	 * Checks the OTP code, then the source account, then the password, and stops at the first
	 * failure. An empty validator message means the value passed. On failure it focuses the bad
	 * field and shows the message; it returns true only when all three pass.
	 */
	protected boolean checkData() {
		String strPassword = edtPassword.getText().toString();
		String strSourceAccount = edtAccount.getText().toString();
		String strOTPCode = edtOTPCode.getText().toString();
		
		//OTP code	
		String errMsg = EMValidator.checkOTPCode(strOTPCode);
		if (!errMsg.equals("")) {
			edtOTPCode.requestFocus();
			EMGUIConst.getAlertError(this, errMsg).show();
			return false;
		}

		//Source account number
		errMsg = EMValidator.checkSourceAccount(strSourceAccount,true);
		if (!errMsg.equals("")) {
			edtAccount.requestFocus();
			EMGUIConst.getAlertError(this, errMsg).show();
			return false;
		}	
		
		//Password
		errMsg = EMValidator.checkPassword(strPassword,functionType);
		if (!errMsg.equals("")) {
			edtPassword.requestFocus();
			EMGUIConst.getAlertError(this, errMsg).show();
			return false;
		}
		
		return true;
	}

	/**
	 * Repeats the checkData checks so a call from the dialog still validates. It then stores the
	 * password in MainApplication and sends the three values. Any exception is logged and reported
	 * with the generic send error.
	 */
	protected void sendAction() {
		try {		
			String strPassword = edtPassword.getText().toString();
			String strSourceAccount = edtAccount.getText().toString();
			String strOTPCode = edtOTPCode.getText().toString();
			
			//OTP code	
			String errMsg = EMValidator.checkOTPCode(strOTPCode);
			if (!errMsg.equals("")) {
				edtOTPCode.requestFocus();
				EMGUIConst.getAlertError(this, errMsg).show();
				return;
			}

			//Source account number
			errMsg = EMValidator.checkSourceAccount(strSourceAccount,true);
			if (!errMsg.equals("")) {
				edtAccount.requestFocus();
				EMGUIConst.getAlertError(this, errMsg).show();
				return;
			}	
			
			//Password
			errMsg = EMValidator.checkPassword(strPassword,functionType);
			if (!errMsg.equals("")) {
				edtPassword.requestFocus();
				EMGUIConst.getAlertError(this, errMsg).show();
				return;
			}
						
			MainApplication.getInstance().setSavedPassword(strPassword);
						
			MsgSender msgSender = new MsgSender(this);
			msgSender.sendConfirmPaymentMsg(strOTPCode, strPassword, strSourceAccount);
			
		} catch(Exception ex) {
			Log.e("EMobile", ex.toString());
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
		}
	}

	protected void backAction() {
		this.finish();
	}
	
	/**
	 * Positions come from R.array.spin_accounts; onSpinAccountSelected treats position 0 as the
	 * one that hides the account field.
	 */
	protected void initSpinners() {
		ArrayAdapter<CharSequence> adapter = 
				ArrayAdapter.createFromResource(
		            			this, R.array.spin_accounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		if(spinAccount!=null) {
			spinAccount.setAdapter(adapter);
		}
	}

	protected void initButtonsEvent() { 
		if(spinAccount != null) {
			// The spinner also reports its initial selection here, so the account field's
			// visibility matches position 0 from the start.
			spinAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parentView, View view,
						int position, long id) {
					onSpinAccountSelected(position);			
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					 			
				} 
			});
		}
		
		Button btnSend = (Button)findViewById(R.id.btnSend);
		if(btnSend!=null) {
			btnSend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showConfirmDialog();
				}
			});
		}
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		if(btnBack!=null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					backAction();
				}
			});
		}
	}

	/**
	 * Position 0 hides the label and field and clears the text, so the dialog shows the default
	 * account text. Any other position shows the field for entry.
	 */
	protected void onSpinAccountSelected(int position) {
		if(position == 0) {
			txtAccount.setVisibility(View.GONE);
			edtAccount.setVisibility(View.GONE);
			edtAccount.setText("");
		} else {
			txtAccount.setVisibility(View.VISIBLE);
			edtAccount.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem itemImportSource = menu.findItem(R.id.mItemImportSourceContact);
		// The import item is offered only while the account field is visible, that is, when the
		// spinner is not on position 0.
		itemImportSource.setVisible(edtAccount != null && edtAccount.getVisibility() == View.VISIBLE);
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater=getMenuInflater();
		menuInflater.inflate(R.menu.import_source_contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
                
	    //Handle item selection
	    switch (item.getItemId()) {
	        case R.id.mItemImportSourceContact:
	        {
	    		Intent intent = new Intent(this, ContactsActivity.class);
	    		// Tells ContactsActivity which contact type to list, following functionType.
	    		// isPopup is passed along with it.
	    		if(functionType == 1) {
	    			intent.putExtra("typeIndex", EMContact.SOURCE_BANK);
	    		} else {
	    			intent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
	    		}
	    		intent.putExtra("isPopup",true);
	    		startActivity(intent);
	    		
	    	    return true;
	        }
	        case R.id.mItemSend: {
	    		showConfirmDialog();
	    	    return true;
	        }
	        case R.id.mItemBack: {
	    		backAction();
	    	    return true;
	        }
	        default: {
	        	return false;
	        }
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch(id) {
	    case SHOW_CONFIRM:
	      dialog = new Dialog(this);
	      dialog.setContentView(R.layout.dialog_confirm);
	      if(txtTitle != null) {
	    	  dialog.setTitle(txtTitle.getText());
	      } else {
	    	  dialog.setTitle(R.string.title_dialog_inform);
	      }
	      
	      // Stretches the dialog to full width and lets its height follow the content; this comes
	      // after setContentView.
	      dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	      
	      //Message
	      TextView textContent = (TextView)dialog.findViewById(R.id.txtContent);
	      String confirmMsg;
	      String strSourceAccount = edtAccount.getText().toString();
	      String strOTPCode = edtOTPCode.getText().toString();
	      // An empty account is replaced only in the message text. The field stays empty, and
	      // sendAction sends the empty string.
	      if(strSourceAccount.equals("")) {
	    	  if(functionType == 1) {
	    		  strSourceAccount = getString(R.string.msg_default_bank_account);
	    	  } else {
	    		  strSourceAccount = getString(R.string.msg_default_epurse_account);
	    	  }
	      }
	      // The format resource takes the OTP code first and the account second; the result is
	      // rendered as HTML.
	      confirmMsg = String.format(getString(R.string.confFormat_confirm_payment), strOTPCode,strSourceAccount);
	      if(textContent!=null) {
	        textContent.setText(Html.fromHtml(confirmMsg));
	      } 
	      
	      //Cancel button
	      Button btnCancel = (Button)dialog.findViewById(R.id.btnCancelDlg);
	      if(btnCancel != null) {
	          btnCancel.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	              dismissDialog(SHOW_CONFIRM);
	            }
	          });
	        }
	      
	      //OK button
	      Button btnOk = (Button)dialog.findViewById(R.id.btnOkDlg);
	      if(btnOk != null) {
	          btnOk.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	              // OK closes the dialog and then sends; Cancel only closes it.
	              dismissDialog(SHOW_CONFIRM);
	              sendAction();
	            }
	          });
	      }
	      
	      break;
	    }
	    return dialog;
	}


}
