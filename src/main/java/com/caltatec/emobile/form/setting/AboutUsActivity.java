/*
 * Shows the about screen: it sets the title, renders the HTML about text in a scrollable view and
 * closes on Back.
 */
package com.caltatec.emobile.form.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.R;

public class AboutUsActivity extends Activity {
	public static final int FunctionGroup = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.form_about);
	    TextView textTitle = (TextView)findViewById(R.id.txt_title);
	    if(textTitle!=null) {
	    	textTitle.setText(R.string.stitle_about_us);
	    }
	    
	    TextView textView = (TextView)findViewById(R.id.txtContent);
	    // Lets the TextView scroll its own content when the text is longer than the view.
	    textView.setMovementMethod(new ScrollingMovementMethod());
	    // The string resource holds markup, so it is rendered through Html.fromHtml.
	    textView.setText(Html.fromHtml(getString(R.string.msg_about_us)));
	    
	    
	    initViewsEvent();
	}
	
	protected void initViewsEvent() {
		Button btnBack = (Button)findViewById(R.id.btnBack);
		if(btnBack != null) {
	        btnBack.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	            finish();
	          }
	        });
	    }
	}
}
