/*
 * Lets the user pick a bill provider and sends a bill query for it through MsgSender. The provider
 * spinner shows names from one resource array, while a parallel array supplies the code at the
 * same index. Choosing an entry copies that code into a hidden field, and the last entry reveals
 * the field for manual entry. Send goes straight to sendAction with no confirmation, passing the
 * field's code and EMStore's waiting bill item ids.
 */
package com.caltatec.emobile.form.bill;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;

/**
* This activity handle screen which show 
* "Query bill" function to user
*/
public class QueryBillActivity extends Activity {
	
	private Spinner	spinProvider;
	private EditText	edtProviderCode;
	private TextView txtProviderCode;

	/**
	 * Provider codes in the same order as the spinner's names; they stay null unless the spinner
	 * exists when initSpinners runs.
	 */
	private String[] providerCodes = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.form_bill_query);
		
		this.spinProvider = (Spinner) this.findViewById(R.id.spinProvider);
		this.edtProviderCode = (EditText) this.findViewById(R.id.edtProviderCode);
		this.txtProviderCode = (TextView) this.findViewById(R.id.txtProviderCode);
		
		this.modifyGUI();
		this.initSpinners();
		this.initButtonsEvent();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	protected void modifyGUI() {
		TextView txtTitle = (TextView)this.findViewById(R.id.txt_title);
		txtTitle.setText(R.string.btitle_query_bills);
	}
	
	protected void sendAction() {
		try {
			String tmpProviderCode = this.edtProviderCode.getText().toString();
			// A code of exactly "All" is sent as an empty provider code.
			if(tmpProviderCode.equals("All")) {
				tmpProviderCode = "";
			}

			// EMStore's list of waiting bill item ids is sent along with the provider code.
			new MsgSender(this).sendQueryBillsMsg(tmpProviderCode, EMStore.shareInstance().getWaitBillItemIds());
		}
		catch(Exception ex) {
			Log.e("EMobile", ex.toString());
			EMGUIConst.getAlertError(this, R.string.err_send_message).show();
		}
	}

	/**
	* Method handle back action
	*/
	protected void backAction() {
		this.finish();
	}

	protected void initSpinners() {
		//* Initialize Bill Provider 
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this,
				R.array.bill_provider_names,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (this.spinProvider != null) {
			this.spinProvider.setAdapter(adapter);
			// Codes are loaded only when the spinner exists; onSpinProviderSelected checks for
			// null and for length before indexing.
			this.providerCodes = this.getResources().getStringArray(R.array.bill_provider_codes);
		}
	}

	protected void initButtonsEvent() {
		if (this.spinProvider != null) {
			this.spinProvider.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					onSpinProviderSelected(pos);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		Button btnSend = (Button) this.findViewById(R.id.btnSend);
		if (btnSend != null) {
			btnSend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendAction();
				}
			});
		}

		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					backAction();
				}
			});
		}
	}

	protected void onSpinProviderSelected(int position) {
		// Every position but the last hides the code field and fills it from providerCodes at the
		// same index. With 5 entries, positions 0 to 3 fill the code and position 4 reveals the
		// field for typing. If the code array is too short for the position, the previous text is
		// kept.
		if (position < this.spinProvider.getCount() - 1) {
			this.txtProviderCode.setVisibility(View.GONE);
			this.edtProviderCode.setVisibility(View.GONE);
			
			if(this.providerCodes != null && this.providerCodes.length > position) {
				this.edtProviderCode.setText(this.providerCodes[position]);
			}
		}
		else {
			this.txtProviderCode.setVisibility(View.VISIBLE);
			this.edtProviderCode.setVisibility(View.VISIBLE);
		}
	}
}
