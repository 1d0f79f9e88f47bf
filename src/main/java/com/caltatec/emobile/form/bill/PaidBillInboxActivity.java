/*
 * Lists the paid bills kept in EMStore with PaidBillAdapter on the form_inbox layout.
 * bindListContent reloads the list from EMStore and binds a new adapter, in onCreate and again on
 * each onResume, so changes made elsewhere appear on return. A static reference to the latest
 * instance is set in onCreate. onDestroy clears it only if it still points to the instance being
 * destroyed, so an older instance finishing does not clear a newer one. Tapping a row only records
 * the selection.
 */
package com.caltatec.emobile.form.bill;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.PaidBillItem;
import com.caltatec.emobile.util.EMStore;

import java.util.ArrayList;

public class PaidBillInboxActivity extends Activity{
	ArrayList<PaidBillItem> paidBillItems;
	PaidBillItem selectedItem;
	public int selectedIndex;
	private ListView ltvMsgs;
	PaidBillAdapter billsAdapter;
	private static PaidBillInboxActivity singleton;
	
	/**
	 * Returns the instance last created in onCreate. It is null until the first one is created,
	 * and again once that one is destroyed.
	 */
	public static PaidBillInboxActivity getInstance() {
		return singleton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		singleton = this;
		
		setContentView(R.layout.form_inbox);
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		if(txtTitle != null) {
			txtTitle.setText(R.string.btitle_paid_bill_inbox);
		}
		ltvMsgs = (ListView)findViewById(R.id.ltv_list_msg);
		bindListContent();

		initViewsEvent();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (singleton == this)
			singleton = null;
	}

	public void bindListContent() {
		paidBillItems = EMStore.shareInstance().getPaidBillItems();
		
		billsAdapter = new PaidBillAdapter(
				this
				, R.layout.inbox_item
				, paidBillItems
		);
		if(ltvMsgs != null) {
			ltvMsgs.setAdapter(billsAdapter);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		bindListContent();
	}
	protected void initViewsEvent() {
		Button btnBack = (Button) findViewById(R.id.btnBack);
		if(btnBack != null) {
			btnBack.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(ltvMsgs != null) {
			ltvMsgs.setOnItemClickListener( new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int pos, long id) {
					selectOneItem(pos);
				}
			});
		}
	}
	protected void selectOneItem(int pos) {
		selectedIndex = pos;
		// paidBillItems is the list bound by the last bindListContent, so pos indexes the rows on
		// screen; nothing else in this class reads the selection.
		selectedItem = paidBillItems.get(pos);
	}
}
