/*
 * Shows the app's main screen: it sets the title text, registers the title view for a context
 * menu, and gives four buttons a click listener each. Each listener passes one EMConst function
 * code to changeSubView, which maps that code to the activity it starts, so the listeners never
 * start activities themselves.
 */
package com.caltatec.emobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.form.PreferencesActivity;
import com.caltatec.emobile.form.inbox.InboxActivity;
import com.caltatec.emobile.menu.BankActivity;
import com.caltatec.emobile.menu.TopupActivity;
import com.caltatec.emobile.util.EMConst;

public class MainActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Every view lookup here is null-checked, so a layout without that id just skips that step
		// instead of throwing a NullPointerException.
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		if(txtTitle != null)
		{
			txtTitle.setText(R.string.mtitle_main);
			registerForContextMenu(txtTitle);
		}

		// ----------------------------------------
		initButtonEvent();
		// ----------------------------------------
	}

	/**
	 * Only delegates to the superclass; the screen keeps no state to refresh when it returns to
	 * the front.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}

	// ================================================================================

	protected void initButtonEvent()
	{
        // The bank, top-up, inbox and setting buttons are wired the same way: each click sends
        // only its function code, and the routing lives in changeSubView.
        Button btnBank = (Button)findViewById(R.id.btnMainBank);
        if(btnBank != null)
        {
	        btnBank.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			changeSubView(EMConst.FunctionBank);
				}
        	});
        }

        Button btnTopup = (Button)findViewById(R.id.btnMainTopup);
        if(btnTopup != null)
        {
	        btnTopup.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			changeSubView(EMConst.FunctionTopup);
				}
        	});
        }

        Button btnInbox = (Button)findViewById(R.id.btnMainInbox);
        if(btnInbox != null)
        {
	        btnInbox.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			changeSubView(EMConst.FunctionInbox);
				}
        	});
        }

        Button btnSetting = (Button)findViewById(R.id.btnMainSetting);
        if(btnSetting != null)
        {
	        btnSetting.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			changeSubView(EMConst.FunctionSetting);
				}
        	});
        }
	}

	/**
	 * The bank, top-up, inbox and setting codes each open one screen, and any other value does
	 * nothing, so a new button needs both a listener above and a matching case here.
	 */
	protected void changeSubView(int typeNum)
	{
		switch(typeNum)
		{
			case EMConst.FunctionBank:
				startActivity(new Intent(this, BankActivity.class));
				break;
			case EMConst.FunctionTopup:
				startActivity(new Intent(this, TopupActivity.class));
				break;
			case EMConst.FunctionInbox:
				startActivity(new Intent(this, InboxActivity.class));
				break;
			case EMConst.FunctionSetting:
				startActivity(new Intent(this, PreferencesActivity.class));
				break;
			// Falls through with no action, so an unknown code leaves the user on this screen.
			default:
		}
	}
}
