/*
 * Renders each PaidBillItem as a row showing its created date in the configured inbox date format,
 * its short info as plain text, and its id. Rows are inflated from the constructor's layout into a
 * new LinearLayout wrapper, or reused from the recycled view. Each of the three text views is
 * filled only if the layout contains it.
 */
package com.caltatec.emobile.form.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.PaidBillItem;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;

import java.util.List;

/**
 * Adapter hiển thị danh sách hoá đơn đã thanh toán (PaidBillItem)
 */
public class PaidBillAdapter extends ArrayAdapter<PaidBillItem>{
	int resource;
	
	public PaidBillAdapter(Context _context, int _resource, List<PaidBillItem> _items) {
		super(_context, _resource, _items);
		resource = _resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaidBillItem item = getItem(position);
		
		String dateString = EMConst.getDateTimeString(
				item.getCreatedDate()
				, EMConfig.shareInstance().getInboxItemDateFormat()
		);
		
		LinearLayout itemView;
		
		// attachToRoot true makes the inflated layout the wrapper's child, which is why a recycled
		// convertView can be cast back to LinearLayout.
		if (convertView == null) { //không tồn tại
			itemView = new LinearLayout(getContext());
			
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, itemView, true);
		} else {
			itemView = (LinearLayout) convertView;
		}

		TextView txtRowDate = (TextView) itemView.findViewById(R.id.txtRowDate);
		TextView txtRowContent = (TextView) itemView.findViewById(R.id.txtRowContent);
		TextView txtRowDetail = (TextView) itemView.findViewById(R.id.txtRowDetail);
		if(txtRowDate != null) {
			txtRowDate.setText(dateString);
		}
		
		// Unlike BillItemAdapter, the summary comes ready-made from the item and is set without
		// HTML parsing.
		String infoString = item.getShortInfo();
		if(txtRowContent != null) {
			txtRowContent.setText(infoString);
		}
		if(txtRowDetail != null) {
			txtRowDetail.setText(item.getId());
		}
		
		return itemView;
	}
}
