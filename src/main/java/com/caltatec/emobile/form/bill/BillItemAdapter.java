/*
 * Renders each BillItem of a list as a row with three texts: the created date in the configured
 * inbox date format, a summary, and the product id. The summary fills the msgFormat_view_bill
 * string resource with bill code, product id, amount and month, and is shown as HTML. Rows are
 * inflated from the layout resource given to the constructor, or reused when the list passes back
 * an earlier row.
 */
package com.caltatec.emobile.form.bill;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;

import java.util.List;

public class BillItemAdapter extends ArrayAdapter<BillItem>{
	int resource;
	
	public BillItemAdapter(Context _context, int _resource, List<BillItem> _items) {
		super(_context, _resource, _items);
		resource = _resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillItem item = getItem(position);
		
		String dateString = EMConst.getDateTimeString(
				item.getCreatedDate(),
				EMConfig.shareInstance().getInboxItemDateFormat()
				);
		
		LinearLayout itemView;
		
		// With no recycled row, the layout is inflated into a new LinearLayout with attachToRoot
		// true, so the layout becomes the wrapper's child and the wrapper is returned; that is why
		// a recycled convertView can be cast back to LinearLayout.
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
		// Each text view is filled only if the inflated layout has that id, so a row layout
		// lacking one of them still works.
		if(txtRowDate != null) {
			txtRowDate.setText(dateString);
		}
		
		String msgTemplate = MainApplication.getInstance().getString(R.string.msgFormat_view_bill);
		String infoString = String.format(msgTemplate
				, item.getBillCode()
				, item.getProductId()
				, item.getAmount()
				, item.getMonth()
				);
	
		if(txtRowContent != null) {
			txtRowContent.setText(Html.fromHtml(infoString));
		}
		if(txtRowDetail != null) {
			txtRowDetail.setText(item.getProductId());
		}
		
		return itemView;
	}
}
