/*
 * Sends the customer code typed in txtAccountEvn to a web service through MsgSender.sendWebservice
 * with request type 0, then waits for the shared static rslt to change from "START". On "Success"
 * it opens BankEvnListPayActivity, otherwise it shows rslt as the error text. onResume fills the
 * code from a contact held as selected by MainApplication and clears that selection.
 */
package com.caltatec.emobile.form.bank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.util.ClientEVN;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

public class BankEvnActivity extends Activity {

	// result of the web service call; "START" while it is pending
	public static volatile String rslt = "";
	private int functionGroup = EMConst.FunctionBank;
	private EditText txtAccountEvn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_evn);
		Intent curIntent = getIntent();
		// Read here but not used by any shown code in this class.
		functionGroup = curIntent.getIntExtra("functionGroup", EMConst.FunctionBank);
		txtAccountEvn = (EditText) this.findViewById(R.id.txtAccountEvn);
		modifyGUI();
		initButtonsEvent();

	}

	@Override
	public void onResume() {
		super.onResume();
		EMContact sourceContact = MainApplication.getInstance()
				.getSelectedContact();
		if (sourceContact != null) {
			if (txtAccountEvn != null)
				txtAccountEvn.setText(sourceContact.getAccountNumber());
			MainApplication.getInstance().resetSelectedContact();
		}
	}

	protected void modifyGUI() {
		TextView txtTitle = (TextView) this.findViewById(R.id.txt_title);
		if (txtTitle != null)
			txtTitle.setText(R.string.btitle_evn);
	}

	protected void sendAction() {
		try {

			String makh = txtAccountEvn.getText().toString();
			ClientEVN client = new ClientEVN();
			client.setMaKh(makh);
			// Set before the request so the waiting thread cannot mistake an earlier result for
			// this one's.
			rslt = "START";
			String test = EMValidator.checkAccountEVN(makh);
			if (!test.equals("")) {
				txtAccountEvn.requestFocus();
				EMGUIConst.getAlertError(this, test).show();
				return;
			}
			MsgSender s = new MsgSender(this);
			// Request type 0 is the lookup; the reply is expected to reach this class by assigning
			// rslt.
			s.sendWebservice(0, client);
			// wait, off the UI thread, until the web service replaces the "START" marker
			new Thread(new Runnable() {
				public void run() {
					// Compares references, so the loop ends once rslt is assigned any other string
					// object, polling every 10 ms with no time limit.
					while (rslt == "START") {
						try {
							Thread.sleep(10);
						} catch (Exception ex) {
						}
					}
					// Dialogs and startActivity must run on the UI thread, so the result is
					// handled there.
					runOnUiThread(new Runnable() {
						public void run() {
							if (rslt.equals("Success")) {
								Intent listPayIntent = new Intent(BankEvnActivity.this,
										BankEvnListPayActivity.class);
								startActivity(listPayIntent);
							} else {
								EMGUIConst.getAlertError(BankEvnActivity.this, rslt).show();
								Log.e("EMobile", "PayEVN:sendMessage:" + rslt);
							}
						}
					});
				}
			}).start();

		} catch (Exception ex) {
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
			Log.e("EMobile", "PayEVN:sendMessage:" + ex.getMessage());
		}

	}

	protected void backAction() {
		this.finish();
	}

	protected void initButtonsEvent() {

		Button btnSend = (Button) this.findViewById(R.id.btnSend);
		if (btnSend != null) {
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendAction();
				}
			});
		}

		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backAction();
				}
			});
		}
	}
	

	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the device id from the telephony service.
		return telephonyManager.getDeviceId();
	}

}
