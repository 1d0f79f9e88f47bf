/*
 * Displays one reply and acts on it, using the reply text, result code, new-message flag and
 * service function taken from the launching intent. On a success code the reply is unpacked into a
 * ResponseMessage. If it is new, it is stamped with the service function, a CONF reply gets its
 * text rebuilt from the stored log request, and it is inserted into the inbox. modifyGUI then
 * picks the title and message, and getInformMessage also applies activation, device ID and
 * command-code changes to EMConfig. A CONF reply reveals the OK button, which sends a transaction
 * confirmation and first collects a password through a dialog when none is saved. The parsed
 * message is kept in the saved state, so a recreated screen skips both parsing and the config
 * changes.
 */
package com.caltatec.emobile.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.LogRequest;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.ServiceFunction;

import org.bouncycastle.crypto.CryptoException;

public class ResponseActivity extends Activity {
	/**
	 * ID shared by showDialog, onCreateDialog and dismissDialog for the password dialog.
	 */
	private static final int PASSWORD_DIALOG_ID = 1;

	/**
	 * Stays null when the result code is not SUCCESS. It can be non-null but only partly filled
	 * when unpack throws, which is why readers also check isResponseFormat.
	 */
	private ResponseMessage resMsg = null;

	private String response;
	private int resultCode;
	/**
	 * False when the reply is being shown again rather than just received; it stops re-stamping
	 * and a second inbox insert.
	 */
	private boolean isNewMessage;
	/**
	 * True only when resMsg was unpacked without error or restored; it decides between parsed text
	 * and raw text.
	 */
	private boolean isResponseFormat = false;	
	private int serviceFunction = ServiceFunction.Unset;
	/**
	 * Passed as bPreview to getInformMessage, so a restored reply changes no config.
	 */
	private boolean isRestored = false;
	
	private EditText edtDialogPassword = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.response);

		// Missing extras fall back to a SUCCESS result code and a new message, so a bare intent
		// still tries to parse a null response.
		response = this.getIntent().getStringExtra("response");
		resultCode = this.getIntent().getIntExtra("resultCode", MsgSender.SUCCESS);
		isNewMessage = this.getIntent().getBooleanExtra("isNewMessage", true);
		serviceFunction = this.getIntent().getIntExtra("serviceFunction", ServiceFunction.Unset);
		
		isResponseFormat = false;
		// A recreated screen (after a rotation, say) shows the reply it already filed and applied.
		// Otherwise only a result code of 0 is parsed. Any other code shows the raw response text as is.
		isRestored = savedInstanceState != null && savedInstanceState.getSerializable("resMsg") != null;
		if (isRestored) {
			resMsg = (ResponseMessage) savedInstanceState.getSerializable("resMsg");
			isResponseFormat = true;
		} else if (resultCode==MsgSender.SUCCESS){
			try {
				resMsg = new ResponseMessage();
				resMsg.unpack(response,"");
				isResponseFormat = true;
				// Only a new message is stamped, rewritten and filed; with the flag false the
				// parsed reply is shown as it is.
				if (isNewMessage) {
					//update serviceFunction if exist
					if(serviceFunction!=ServiceFunction.Unset) {
						// The Unset default keeps whatever service function the parsed message
						// carried.
						resMsg.serviceFunction = serviceFunction;
					}					
					// CONF text is looked up by the header random ID. A found log request gives a
					// confirm text built from its content and the transaction number; none gives
					// the expired text with the number alone.
					if(resMsg.getResponseType().equals("CONF")) { 
						LogRequest logRequest = EMStore.shareInstance().readLogRequest(resMsg.getHeader().getRandomID());	
						String msg="";
						if(logRequest != null) {
							msg = String.format(getString(R.string.format_confirm_transaction), logRequest.getContent(), resMsg.getTransNumber());
						} else {
							msg = String.format(getString(R.string.errFormat_confirm_expired), resMsg.getTransNumber());
						}
						resMsg.setResponseMsg(msg);											
					}
					// Inserted after the service function and text are set, so the inbox copy
					// carries both.
					EMStore.shareInstance().insertOneToInbox(resMsg);
				}					
								
			} catch (IllegalArgumentException e) {
				// A reply that fails to unpack leaves isResponseFormat false, so the raw text is
				// shown and no OK button appears.
				Log.e("EMobile", e.toString());
				isResponseFormat = false;
			} catch (CryptoException e) {
				Log.e("EMobile", e.toString());
				isResponseFormat = false;
			}
		}
		
		modifyGUI();
		
		initButtonEvent();
	}
	
	
	protected void modifyGUI() {		
		//Add title according to result type
		TextView txtMessage;
		TextView txtTitle = (TextView) this.findViewById(R.id.txt_title);
	    // The title follows the transport result code only: any code above 0 is an error, and 0 or
	    // below is informative, whatever the reply itself says.
	    if (resultCode>0) {//Error case
	    	txtTitle.setText(R.string.title_dialog_error);	    	
	    } else {//Success case	    	
	    	txtTitle.setText(R.string.title_dialog_inform);
	    }
		
	    //set message
	    txtMessage = (TextView) this.findViewById(R.id.txt_message);
	    if(isResponseFormat && resMsg != null) {
	    	// With bPreview false this call also updates EMConfig (activation, device ID, command
	    	// code). It must run once per displayed reply, so not again on a recreated screen.
	    	txtMessage.setText(getInformMessage(resMsg, isRestored));
	    } else {
	    	txtMessage.setText(response);
	    }
	    
		//set visible button PositiveButton if need
		boolean isConfirm = false;
		// Only a parsed CONF reply makes the positive button visible; otherwise it keeps the
		// visibility the layout gives it.
		if(isResponseFormat && resMsg != null) {
			if (resMsg.getResponseType().equals("CONF")) {
				isConfirm = true;				
			}
		}
	     
		if(isConfirm == true) {
			Button btnOK = (Button) this.findViewById(R.id.btn_positive);
			btnOK.setVisibility(View.VISIBLE);
		}	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only parsed replies are saved. An unparsed one has nothing under resMsg, so recreation
		// shows its raw text again.
		if (isResponseFormat)
			outState.putSerializable("resMsg", resMsg);
	}

	protected void initButtonEvent() {
		//positive
		Button btnOK = (Button) this.findViewById(R.id.btn_positive);
		// The positive button sends the confirmation, and the negative one just closes the screen.
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processOkButton();				
			}
		});

		//negative
		Button btnCancel = (Button) this.findViewById(R.id.btn_negative);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();				
			}
		});

	}

	/**
	 * Builds the text to show for a parsed reply. Unless bPreview is true, it also writes the
	 * reply's effects into EMConfig. A null message yields an empty string.
	 */
	protected String getInformMessage(ResponseMessage respMsg, boolean bPreview) {
		String retVal = "";
		EMConfig emConfig = EMConfig.shareInstance();
		if(respMsg==null) {
			return retVal;
		}
		if(respMsg.getResponseType().equals("ACTI")) { //Active message
			// Only response code "0" counts as a successful activation. Any other code gives the
			// failure text and leaves the config unchanged.
			if(respMsg.getResponseCode().equals("0")) { //Success
				retVal = getString(R.string.msg_active_successfully);	
				if(!bPreview) {
					emConfig.turnActiveFlag();
					emConfig.setDeviceID(respMsg.getDeviceId());
				}
			} else {
				retVal = getString(R.string.err_active_fail);	
			}  
		} else if(respMsg.getResponseType().equals("CONF")) { //Confirm message			
			retVal = respMsg.getResponseMsg();
			// An empty CONF text falls back to the expired message with the transaction number.
			if(retVal.equals("")) {
				retVal = String.format(getString(R.string.errFormat_confirm_expired), respMsg.getTransNumber());
			}
		} else {					
			Log.d("EMobile", "ServiceCode: ");
			// Command codes are copied from temp only when all three hold: the service code
			// matches the configured change-account code (empty by default), this is not a
			// preview, and the response code is "0".
			if(respMsg.getServiceCode().equals(emConfig.getText("SERV_SYNT_CHANGE_ACCOUNT", ""))
					&& !bPreview && respMsg.getResponseCode().equals("0")) { //Change account
				//save current account to EMConfig								
				int functionGroup = EMConst.FunctionUnset;
				// A bank default-account change copies the temp command codes of the bank group.
				// Every other function passes FunctionUnset.
				if(serviceFunction == ServiceFunction.BankChangeDefaultAccount) {
					functionGroup = EMConst.FunctionBank;
				}
				// Every reply type other than ACTI and CONF shows the reply's own message text.
				emConfig.setCommandCodeFromTemp(functionGroup);
			}
			retVal = respMsg.getResponseMsg();
		}
		
		return retVal;
	}
	
	/**
	 * Called by the OK button and again after the password dialog stores a password. An empty
	 * saved password, including one just typed as empty, reopens the dialog instead of sending.
	 */
	protected void processOkButton()
	{
		// Any failure, such as a null resMsg or header, is only logged, and the screen stays open.
		try {
			String tranNumber = resMsg.getTransNumber();
			String commandCode = resMsg.getHeader().getCommandCode();
			
			// ask for the password first if none is saved
			if(MainApplication.getInstance().getSavedPassword().equals("")) {
				showDialog(PASSWORD_DIALOG_ID);
			} else {
				MsgSender msgSender = new MsgSender(ResponseActivity.this);
				// The screen closes right after the send call, so a confirmation is sent at most
				// once per OK press.
				msgSender.sendTransConfirmMsg(0, commandCode, tranNumber, MainApplication.getInstance().getSavedPassword(), getDeviceId(this));
				finish();
			}												
		} catch (Exception e) {
			Log.e("EMobile", e.toString());
		}				
	}
	
	/**
	 * On Android 10 (Q) and later it returns the ANDROID_ID setting. Earlier versions prefer the
	 * telephony device ID and use ANDROID_ID only when that is null.
	 */
	public String getDeviceId(Context context) {
		String androidId = "";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			
			final String tmDevice = tm.getDeviceId();
			if(tmDevice != null) {
				androidId = tmDevice;
			} else {
				androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		
		return androidId;
	}

	/**
	 * Returns the telephony device ID as is, which may be null.
	 */
	public String getIMEI() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}
	
	/**
	 * The managed dialog is built on the first showDialog and reused afterwards, so these
	 * listeners are attached once. They read the password through the edtDialogPassword field.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case PASSWORD_DIALOG_ID:
			dialog = new Dialog(ResponseActivity.this);
			dialog.setContentView(R.layout.dialog_password);
			dialog.setTitle("Custom Dialog");
			edtDialogPassword = (EditText) dialog.findViewById(R.id.edtPassword);
			Button btnDialogSend = (Button) dialog.findViewById(R.id.btn_dialog_send);
			// Each button is wired only if the dialog layout contains it.
			if(btnDialogSend != null) {
				btnDialogSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String password = "";
						// With no password field, an empty password is stored, and processOkButton
						// then shows the dialog again.
						if(edtDialogPassword != null) {
							password = edtDialogPassword.getText().toString();							
						}
						// The password is saved before dismissing and retrying, so the retry in
						// processOkButton finds it and sends.
						MainApplication.getInstance().setSavedPassword(password);
						dismissDialog(PASSWORD_DIALOG_ID);
						processOkButton();										
					}
				});					
			}													
			Button btnDialogCancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
			if(btnDialogCancel != null) {
				btnDialogCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismissDialog(PASSWORD_DIALOG_ID);						
					}
				});
			}
			break;
		// Unknown IDs produce no dialog.
		default:
			dialog = null;
			break;	
		}
		return dialog;
	}

	
		
}
