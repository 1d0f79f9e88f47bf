package com.caltatec.emobile.form.bank;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.util.ClientEVN;
import com.caltatec.emobile.util.CustomAdapter;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

import java.util.ArrayList;

/**
 * Shows the customer from the first entry of listRslt and sends the typed password with that entry
 * through web service 1. It closes on "Success".
 */
public class BankEvnListPayActivity extends Activity {

	// result of the web service call; "START" while it is pending
	public static volatile String rslt = "";
	/**
	 * Static list that must be filled before this activity starts; an empty one finishes it. Entry 0
	 * is the customer that is shown and paid, and the list view adapter uses the same list.
	 */
	public static ArrayList<ClientEVN> listRslt = new ArrayList<ClientEVN>();
	ClientEVN clientevn;
	private EditText edtPassword;
	private ListView lv;
	private CustomAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_evn_listpay);
		modifyGUI();
		initButtonsEvent();
		// Sets clientevn, which sendAction sends, so it must run before any send.
		textViewDisplay();
		lv = (ListView) findViewById(R.id.listview);
		adapter = new CustomAdapter(this, R.id.listview, listRslt);
		lv.setAdapter(adapter);

	}

	protected void textViewDisplay() {
		TextView maKH = (TextView) findViewById(R.id.ma);
		TextView tenKH = (TextView) findViewById(R.id.ten);
		if (listRslt != null && listRslt.size() > 0) {
			clientevn = listRslt.get(0);
			maKH.setText("MÃ KH :    " + clientevn.getMaKh());
			tenKH.setText("TÊN KH :   " + clientevn.getTenKh());
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			// The phone number is blanked and the device ID becomes the client ID before the entry
			// is sent.
			clientevn.setPhonenum("");
			clientevn.setClientID(imei);
		} else {
			// nothing was looked up (the process was restarted), so there is nothing to pay
			finish();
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

	protected void modifyGUI() {
		TextView txtTitle = (TextView) this.findViewById(R.id.txt_title);
		if (txtTitle != null)
			txtTitle.setText(R.string.btitle_evn);
	}

	private void sendAction() {
		// The marker is reset on every attempt, so a failure text from an earlier try does not end
		// the wait.
		rslt = "START";
		edtPassword = (EditText) this.findViewById(R.id.edtPassword);
		String password = edtPassword.getText().toString();
		String check = EMValidator.checkPasswordEvn(password);
		if (!check.equals("")) {
			edtPassword.requestFocus();
			EMGUIConst.getAlertError(this, check).show();
			return;
		}
		MsgSender s = new MsgSender(this);
		// The password goes into the same entry that textViewDisplay showed.
		clientevn.setPass(password);
		s.sendWebservice(1, clientevn);
		// wait, off the UI thread, until the web service replaces the "START" marker
		new Thread(new Runnable() {
			public void run() {
				while (rslt == "START") {
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (rslt.equals("Success")) {
							finish();
						} else {
							EMGUIConst.getAlertError(BankEvnListPayActivity.this, rslt).show();
							Log.e("EMobile", "PayEVN:sendMessage:" + rslt);
						}
					}
				});
			}
		}).start();

	}
}
