/*
 * A list adapter that shows each stored contact as one row: its creation date in the configured
 * inbox format, its toString text, and its account number. A new LinearLayout wrapper is inflated
 * when no recycled view is given. Any of the three text views may be missing from the row layout,
 * and that value is then not shown.
 */
package com.caltatec.emobile.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;

import java.util.List;

public class ContactItemAdapter extends ArrayAdapter<EMContact> {
	/**
	 * Layout resource inflated into each new row wrapper.
	 */
	int resource;

	public ContactItemAdapter(Context context, int resource,
			List<EMContact> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout newView;
		EMContact contact = getItem(position);

		// The date and text are computed on every call, whether or not the view is recycled.
		String strDateTime = EMConst.getDateTimeString(contact.getCreatedDate(),
				EMConfig.shareInstance().getInboxItemDateFormat());
		String content = contact.toString();

		// Inflate a new view if necessary.
		if (convertView == null) {
			newView = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot true, so the row layout becomes a child of the wrapper; a
			// recycled convertView is cast on the assumption that it is such a wrapper.
			li.inflate(resource, newView, true);
		} else {
			newView = (LinearLayout) convertView;
		}

		// Fills in the view.
		TextView txtDate = (TextView) newView.findViewById(R.id.txtRowDate);
		TextView txtContent = (TextView) newView
				.findViewById(R.id.txtRowContent);
		TextView txtDetail = (TextView) newView
				.findViewById(R.id.txtRowDetail);
		if (txtDate != null) {
			txtDate.setText(strDateTime);
		}
		if (txtContent != null) {
			txtContent.setText(content);
		}
		if (txtDetail != null) {
			txtDetail.setText(contact.getAccountNumber());
		}

		return newView;
	}
}
