/*
 * Collects an activation password, plus a mobile number when the connection is TCP and
 * ENABLE_TCP_ACTIVE is set, and sends the activation through MsgSender. The functionGroup extra
 * decides both the password keyboard (digits for the bank group, text otherwise) and whether the
 * bank or the mega activation message is sent. A validated mobile number is kept in EMConfig as
 * the temporary phone number. ShowResponseActivity promotes it to the current number after a
 * successful ACTI reply that carries no number of its own.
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
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BankActivationActivity extends Activity {
	/**
	 * Defaults to the bank group when the Intent has no functionGroup extra.
	 */
	private int functionGroup = EMConst.FunctionBank;
	private EditText edtPassword;
	private EditText edtMobileNumber;
	private TextView txtMobileNumber;
	/**
	 * Set by modifyGUI when the mobile field is shown; sendAction validates and sends the number
	 * only in that case.
	 */
	public boolean isShowMobile = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_activation);

		functionGroup = getIntent().getIntExtra("functionGroup", EMConst.FunctionBank);

		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
		txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);

		modifyGUI();
		initButtonsEvent();
	}

	protected void modifyGUI() {

		TextView tv = (TextView) findViewById(R.id.txt_title);
		
		if (tv != null)
			tv.setText(R.string.btitle_activation);

		EMConfig config = EMConfig.shareInstance();

		// The mobile field appears only when both conditions hold; otherwise the phone number sent
		// stays an empty string.
		if (config.getConnectionIndex() == EMConfig.CONNECTION_TCP_INDEX && config.getInt("ENABLE_TCP_ACTIVE", 0) == 1) {
			if (edtMobileNumber != null) {
				edtMobileNumber.setVisibility(View.VISIBLE);
				txtMobileNumber.setVisibility(View.VISIBLE);
				isShowMobile = true;
			}
		}

		if (edtPassword != null) {
			if (functionGroup == EMConst.FunctionBank) {
				// Bank passwords use a numeric keypad with masked digits, while other groups get a
				// masked text field.
				edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else
				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	protected void sendAction() {
		String phoneNumber = "";
		try {
			String password = edtPassword.getText().toString();
			// Kiểm tra validation
			String checkMsg = EMValidator.checkPassword(password, functionGroup);
			if (!checkMsg.equals("")) {
				edtPassword.requestFocus();
				EMGUIConst.getAlertError(BankActivationActivity.this, checkMsg)
						.show();
				return;
			}
			if (isShowMobile) {
				phoneNumber = edtMobileNumber.getText().toString();
				checkMsg = EMValidator.checkMobileNumber(phoneNumber, false);
				if (!checkMsg.equals("")) {
					edtMobileNumber.requestFocus();
					EMGUIConst.getAlertError(BankActivationActivity.this, checkMsg)
							.show();
					return;
				}
				// Stored before sending, so that a successful ACTI reply without a phone number
				// can take it over.
				EMConfig.shareInstance().setTemporaryPhoneNumber(phoneNumber);
			}
						
			MsgSender theSender = new MsgSender(this);
			// Only the bank activation carries a device id; the mega activation sends just the
			// number and the password.
			if (functionGroup == EMConst.FunctionBank) {
				theSender.sendActivationMsg(phoneNumber, password, getDeviceId(this));
			} else {
				theSender.sendMegaActivationMsg(phoneNumber, password);
			}

		} catch (final Exception e) {
			// Any exception while reading fields or sending shows a generic send error and is
			// logged.
			EMGUIConst
					.getAlertError(BankActivationActivity.this,
							R.string.err_send_message).show();
			Log.e("EMobile",
					"BankActivation:sendMessage:" + e.getMessage());
		}

	}
	
	/**
	 * Uses ANDROID_ID from Android 10 (Q) onward. On older versions it uses the telephony device
	 * id, with ANDROID_ID as the fallback when that id is null.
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
	
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	protected void backAction() {
		finish();
	}

	protected void initButtonsEvent() {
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

	/**
	 * Appends the text as one line to a file at a relative sdcard path, creating the file first if
	 * it is missing. I/O errors are printed and otherwise ignored.
	 */
	public void appendLog(String text) {
		File logFile = new File("sdcard/log.file");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
