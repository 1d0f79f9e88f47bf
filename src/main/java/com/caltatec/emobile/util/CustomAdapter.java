/*
 * Shows bills in a list, one inflated row per ClientEVN with its code, amount and month. Rows use
 * the view-holder pattern: a new row's three TextViews are found once and stored in its tag, and
 * recycled rows reuse them.
 */
package com.caltatec.emobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltatec.emobile.R;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<ClientEVN> {

	private ArrayList<ClientEVN> entries;
	private Activity activity;

	public CustomAdapter(Activity a, int textViewResourceId,
			ArrayList<ClientEVN> entries) {
		super(a, textViewResourceId, entries);
		this.entries = entries;
		this.activity = a;
	}

	public static class ViewHolder {
		public TextView mahd;
		public TextView sotien;
		public TextView thanghd;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			LayoutInflater vi = 
					(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent ignores the row layout's own layout parameters.
			v = vi.inflate(R.layout.row_list_evn, null);
			holder = new ViewHolder();
			holder.mahd = (TextView) v.findViewById(R.id.hdkh);
			holder.sotien = (TextView) v.findViewById(R.id.sotienkh);
			holder.thanghd = (TextView) v.findViewById(R.id.thanghd);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		final ClientEVN client = entries.get(position);
		// A null entry leaves a recycled row showing its previous texts.
		if (client != null) {
			holder.mahd.setText("MÃ HĐ :         " + client.mahd);
			holder.sotien.setText("SỐ TIỀN :       " + client.sotien + " VNĐ");
			// The month text must have at least five characters, or substring throws.
			holder.thanghd.setText("THÁNG :         " + client.thanghd.substring(0, 5));
		}
		return v;
	}
}
