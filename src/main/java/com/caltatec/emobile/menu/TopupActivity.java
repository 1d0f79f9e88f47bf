/*
 * Shows the top-up menu and starts direct top-up, softpin purchase or account type setup. Instead
 * of private codes, the buttons pass ServiceFunction constants to changeSubView, which switches on
 * them. Only the account type form gets a "functionGroup" extra, set to EMConst.FunctionTopup.
 */
package com.caltatec.emobile.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.form.SetAccountTypeActivity;
import com.caltatec.emobile.form.topup.DirectTopupActivity;
import com.caltatec.emobile.form.topup.SoftpinActivity;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.ServiceFunction;

/**
 * Top-up menu. Its entries are the ServiceFunction codes of the forms it opens.
 */
public class TopupActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup);
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.mtitle_topup);
		initButtonsEvent();
	}	
	protected void initButtonsEvent() {
		Button btnTopup = (Button) findViewById(R.id.btnTopup);
		// Buttons absent from the layout are skipped, so the layout alone decides which entries
		// appear.
		if(btnTopup!=null) {
			btnTopup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(ServiceFunction.DirectTopup);
				}
			});
		}
		
		Button btnSoftpin = (Button) findViewById(R.id.btnSoftpin);
		if(btnSoftpin!=null) {
			btnSoftpin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(ServiceFunction.BuySoftpin);
				}
			});
		}
		
		Button btnAccountType = (Button) findViewById(R.id.btnAccountType);
		if(btnAccountType!=null) {
			btnAccountType.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(ServiceFunction.SetAccountType);
				}
			});
		}
	}
	protected void changeSubView(int subMenuType) {
		Intent intent;
		// Using ServiceFunction constants as case labels requires them to be compile-time int
		// constants with distinct values, because a duplicate label does not compile. A code not
		// listed here starts nothing.
		switch(subMenuType) {
		case ServiceFunction.DirectTopup:
			// Direct top-up and softpin are started without extras, so they get no group from this
			// menu.
			startActivity(new Intent(this, DirectTopupActivity.class));
			break;
		case ServiceFunction.BuySoftpin:
			startActivity(new Intent(this, SoftpinActivity.class));
			break;
		case ServiceFunction.SetAccountType:
			// The group must match the one FunctionSettingsActivity sends for top-up settings.
			intent = new Intent(this, SetAccountTypeActivity.class);
			intent.putExtra("functionGroup", EMConst.FunctionTopup);
			startActivity(intent);
			break;
		}
	}
}
