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

/**
 * Top-up menu. The codes 21, 22 and 100 are bare literals used both in the listeners and in
 * changeSubView, so a change must be made in both places.
 */
public class TopupActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup);
		TextView title = (TextView) findViewById(R.id.txt_title);
		// The title is not null-checked; the layout must contain txt_title.
		title.setText(R.string.mtitle_topup);
		initButtonsEvent();
	}	
	protected void initButtonsEvent() {
		Button btnTopup = (Button) findViewById(R.id.btnTopup);
		if(btnTopup!=null) {
			btnTopup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(21);
				}
			});
		}
		
		Button btnSoftpin = (Button) findViewById(R.id.btnSoftpin);
		if(btnSoftpin!=null) {
			btnSoftpin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(22);
				}
			});
		}
		
		Button btnAccountType = (Button) findViewById(R.id.btnAccountType);
		if(btnAccountType!=null) {
			btnAccountType.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSubView(100);
				}
			});
		}
	}
	protected void changeSubView(int subMenuType) {
		Intent intent;
		switch(subMenuType) {
		case 21:
			// Neither top-up form gets a "functionGroup" extra.
			startActivity(new Intent(this, DirectTopupActivity.class));
			break;
		case 22:
			startActivity(new Intent(this, SoftpinActivity.class));
			break;
		case 100:
			// Group 3 must match the number FunctionSettingsActivity sends for top-up settings.
			intent = new Intent(this, SetAccountTypeActivity.class);
			intent.putExtra("functionGroup", 3); // topup function group
			startActivity(intent);
			break;
		}
	}
}
