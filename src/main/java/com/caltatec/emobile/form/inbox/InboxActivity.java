package com.caltatec.emobile.form.inbox;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;

import java.util.ArrayList;

public class InboxActivity extends Activity {
	
	private static InboxActivity singleton;
	
	private ListView ltvMsgs;
	ResponseMessage selectedResMsg;
	public int selectedIndex;
	//-----------------------------------
	public static InboxActivity getInstance() {
		return singleton;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getInstance returns null until the first onCreate, and after that it returns the most
		// recently created instance until that one is destroyed.
		singleton = this;
		
		setContentView(R.layout.form_inbox);
		
		// Set title
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(R.string.mtitle_inbox);

		// Init variables
		ltvMsgs = (ListView) findViewById(R.id.ltv_list_msg);
		
		// Bind data
		bindListContent();
		
		// Init Listener
		initViewsEvent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (singleton == this)
			singleton = null;
	}
	
	public void bindListContent(){
		// Fill data
		ArrayList<ResponseMessage> arrMsgs = EMStore.shareInstance()
		.readInbox();
		InboxItemAdapter inboxItemAdapter = new InboxItemAdapter(this, 
				R.layout.inbox_item, arrMsgs);
		Log.d("EMobile", "Size: " + inboxItemAdapter.getCount());
		// Put adapter on ListView
		ltvMsgs.setAdapter(inboxItemAdapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Rebinding on every resume picks up inbox changes made while another screen was in front.
		// On first start the list is therefore bound twice, here and in onCreate.
		bindListContent();
	}
	
	/**
	 * Init screen's views' events
	 */
	protected void initViewsEvent(){
		// Back button
		Button b = (Button) findViewById(R.id.btnBack);
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InboxActivity.this.finish();
			}
			
		});
		// List item
		ltvMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selected
				selectOneItem(position);
				
			}
		});
	}

	protected void selectOneItem(int index){
		// Set selected
		selectedIndex = index;
		// Get selected content
		ArrayList<ResponseMessage> arrMsgs = EMStore.shareInstance()
				.readInbox();
		// The tapped position is looked up in a fresh read of the inbox, so it only matches the
		// tapped row while the store keeps the same order and size as when the list was bound.
		selectedResMsg = arrMsgs.get(index);
		// Open selected
		EMGUIConst.getResponseActivity(this, false, selectedResMsg, selectedIndex);
	}
}
