/*
 * Changes the customer's password from the current password, a new one and its confirmation.
 * `sendAction` validates the three fields in order and stops at the first error. The bank variant
 * sends the request together with a device identifier from `getDeviceId`; the mega variant sends
 * only the two passwords. `functionGroup`, read from the intent, decides both the keyboard type of
 * all three fields and which send method is used.
 */
package com.caltatec.emobile.form.bank;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

/**
 * Activity presents UI to change password service
 * 
 */
public class BankPasswordActivity extends Activity {

	private EditText edtPassword,
					 edtConfirmPassword,
					 edtNewPassword;
	
	// 1: bank functions, otherwise mega functions
	private int functionGroup = EMConst.FunctionBank;	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_password);
        
        functionGroup = getIntent().getIntExtra("functionGroup", EMConst.FunctionBank);        
        
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtNewPassword = (EditText) findViewById(R.id.edt_new_password);
        edtConfirmPassword = (EditText) findViewById(R.id.edt_confirm_password);
        modifyGUI();
        initButtonsEvent();
    }
    
	
	/*
	 * change GUI for service Change Password
	 */
	protected void modifyGUI(){
		TextView txtTitle  = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(R.string.btitle_change_pass);
		if (edtPassword != null) {
			// All three fields share one input style: digits with masking for bank, a text
			// password otherwise.
			if (functionGroup == EMConst.FunctionBank) {
				edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtConfirmPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				edtConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				edtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}			
		
	}
	
	/*
	 * send message to server
	 */
	protected void sendAction() {
		try {
			String password = edtPassword.getText().toString();
			String newPassword = edtNewPassword.getText().toString();
			String confirmPassword = edtConfirmPassword.getText().toString();
			String msgError = "";
			
			//check password
			msgError = EMValidator.checkPassword(password, functionGroup);		
			if (!msgError.equals("")){
				edtPassword.requestFocus();
				EMGUIConst.getAlertError(this, msgError).show();
				return;
			}
			
			//check new password 
			msgError = EMValidator.checkNewPassword(newPassword);
			if (!msgError.equals("")){
				edtNewPassword.requestFocus();
				EMGUIConst.getAlertError(this, msgError).show();
				return;
			}

			// The confirmation must match the new password exactly (case-sensitive
			// `String.equals`); only then is anything sent.
			if (!newPassword.equals(confirmPassword)) {
				msgError = this.getString(R.string.err_wrong_confirm_pass);
				edtConfirmPassword.requestFocus();
				EMGUIConst.getAlertError(this, msgError).show();
				return;
			}
			
						
			MsgSender msgSender = new MsgSender(this);

			// Only the bank request carries a device identifier.
			if (functionGroup == EMConst.FunctionBank)
				msgSender.sendChangePasswordMsg(password, newPassword, getDeviceId(this));
			else
				msgSender.sendMegaChangePasswordMsg(password, newPassword);				

		} catch (Exception e){
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
			Log.e("EMobile", "BankChangePass:sendMessage:" + e.getMessage());
		}
	}
	

	/**
	 * On Android 10 (API 29) and later it returns `Settings.Secure.ANDROID_ID`; on earlier
	 * versions it uses `TelephonyManager.getDeviceId()` and falls back to `ANDROID_ID` when that
	 * is null.
	 */
	public String getDeviceId(Context context) {
		String imei = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			final TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephony.getDeviceId() != null) {
				imei = mTelephony.getDeviceId();
			} else {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return imei;
	}

	/**
	 * Returns `TelephonyManager.getDeviceId()` directly, with none of the version check or
	 * fallback used in `getDeviceId`.
	 */
	public String getIMEI(){
		final TelephonyManager mTelephony = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephony.getDeviceId();
	}

	/*
	 * when user press back
	 */
	protected void backAction() {	
		finish();
	}
	
	
	/*
	 * handle events of buttons
	 */
	protected void initButtonsEvent(){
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
	
	
	
}
