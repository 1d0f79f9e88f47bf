/*
 * Fills one inbox list row per ResponseMessage: getView formats the message's creation time with
 * the configured inbox date format, reuses or builds the row, then writes the date, the message
 * text and the response type into the row's TextViews.
 */
package com.caltatec.emobile.form.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;

import java.util.List;

/**
 * Adapter hiển thị danh sách tin nhắn trong hộp thư (ResponseMessage)
 */
public class InboxItemAdapter extends ArrayAdapter<ResponseMessage>{
	/**
	 * Layout the superclass was given, kept so getView can inflate the same layout for new rows.
	 */
	int resource;
	
	public InboxItemAdapter(Context _context, int _resource, List<ResponseMessage> _items) {
		super(_context, _resource, _items);
		resource = _resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResponseMessage item = getItem(position);
		
		String dateString = EMConst.getDateTimeString(
				item.getCreated()
				, EMConfig.shareInstance().getInboxItemDateFormat()
		);
		
		LinearLayout itemView;
		
		// A recycled convertView is taken to be a row this adapter built earlier, so it is cast
		// straight to LinearLayout; a new row wraps the inflated layout, attached at once because
		// the third inflate argument is true.
		if (convertView == null) {
			itemView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, itemView, true);
		} else {
			itemView = (LinearLayout) convertView;
		}

		TextView txtRowDate = (TextView) itemView.findViewById(R.id.txtRowDate);
		TextView txtRowContent = (TextView) itemView.findViewById(R.id.txtRowContent);
		TextView txtRowType = (TextView) itemView.findViewById(R.id.txtRowType);
		// Each TextView is set only if the layout defines it, so a layout without a date, content
		// or type field still works.
		if(txtRowDate != null) {
			txtRowDate.setText(dateString);
		}
		if(txtRowContent != null) {
			txtRowContent.setText(EMGUIConst.getResponseMessageString(item));
		}
		if(txtRowType != null) {
			txtRowType.setText(item.getResponseType());
		}
		
		return itemView;
	}
}
