/*
 * Lets the user choose the bank or mega provider for a function group and saves its SMS and TCP
 * command codes in EMConfig. A provider is picked by name in a spinner, or codes are typed by
 * hand. onCreate reads the group, then modifyGUI loads parallel SMS/TCP code arrays and finds the
 * saved code's position. bindSpinBank fills and selects the spinner, and initViewsEvent wires the
 * listeners. The spinner's last entry means custom codes and shows the edit fields; any other
 * entry hides them and fills them from the arrays at that index. setAction saves whatever the
 * fields hold.
 */
package com.caltatec.emobile.form.setting;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

public class SetBankActivity extends Activity {
	/**
	 * Read from the intent extra in onCreate, and top-up when the extra is absent; it decides
	 * titles, arrays and validation.
	 */
	private int functionGroup;
	
	private Spinner spinBank;
	
	private TextView txtCommandCodeTCP;
	private EditText edtCommandCodeTCP;
	private TextView txtCommandCodeSMS;
	private EditText edtCommandCodeSMS;
	
	/**
	 * Parallel to each other and to the spinner's name list, indexed by spinner position.
	 */
	private String[] commandCodeSMSs = null;
	private String[] commandCodeTCPs = null;
	
	/**
	 * Spinner index of the saved SMS code; it stays 0 when no array entry matches.
	 */
	private int currentCommandCodePos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.form_set_bank);
	    
	    // The mega group uses the mega arrays. Any other group, including the default top-up group,
	    // uses the bank arrays. Only the bank group gets the bank title.
	    functionGroup = getIntent().getIntExtra("functionGroup", EMConst.FunctionTopup);
	    
	    spinBank = (Spinner)findViewById(R.id.spinBank);
	    txtCommandCodeTCP = (TextView)findViewById(R.id.txtCommandCodeTCP);
	    edtCommandCodeTCP = (EditText)findViewById(R.id.edtCommandCodeTCP);
	    txtCommandCodeSMS = (TextView)findViewById(R.id.txtCommandCodeSMS);
	    edtCommandCodeSMS = (EditText)findViewById(R.id.edtCommandCodeSMS);
	    
	    modifyGUI();
	    // Uses the position found by modifyGUI, so modifyGUI must run first.
	    bindSpinBank(currentCommandCodePos);	    
	    initViewsEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	protected void modifyGUI() {
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		if(functionGroup == EMConst.FunctionBank) {
			txtTitle.setText(R.string.mtitle_bank);
		} else {
			txtTitle.setText(R.string.mtitle_mega);
		}
		
		EMConfig con = EMConfig.shareInstance();
		currentCommandCodePos = 0;
		String currentCommandCodeSMS = con.getCommandCode(functionGroup,EMConfig.CONNECTION_SMS_INDEX);
		
		Resources resources = getResources();
		
		if(functionGroup == EMConst.FunctionMega) {
			commandCodeSMSs = resources.getStringArray(R.array.mega_sms_command_codes);
			commandCodeTCPs = resources.getStringArray(R.array.mega_tcp_command_codes);
		} else {
			commandCodeSMSs = resources.getStringArray(R.array.bank_sms_command_codes);
			commandCodeTCPs = resources.getStringArray(R.array.bank_tcp_command_codes);
		}
		
		// Linear search, where the first match wins. If the saved code equals commandCodeSMSs[2],
		// the position is 2; with no match it stays 0 and the spinner opens on the first entry.
		for(int i=0;i<commandCodeSMSs.length;i++) {
			if(currentCommandCodeSMS.equals(commandCodeSMSs[i])) {
				currentCommandCodePos = i;
				break;
			}
		}		
	}
	
	protected void setAction() {
		try {		
			String commandCodeSMS = null;
			String commandCodeTCP = null;
			String bankName = null;
			
			//check the data;
			commandCodeTCP = edtCommandCodeTCP.getText().toString();
			commandCodeSMS = edtCommandCodeSMS.getText().toString();
			// With an ArrayAdapter the item id equals the position, so this holds only for the
			// last, custom entry. Only then are the typed codes validated, and the SMS code
			// doubles as the displayed name.
			if(spinBank.getSelectedItemId() >= (spinBank.getCount()-1)) {
				String errMsg = EMValidator.checkCommandCodeSMS(commandCodeSMS,functionGroup);
				if (!errMsg.equals("")) {
					edtCommandCodeSMS.requestFocus();
					EMGUIConst.getAlertError(this, errMsg ).show();
					return;
				}
				
				errMsg = EMValidator.checkCommandCodeTCP(commandCodeTCP,functionGroup);
				if (!errMsg.equals("")) {
					edtCommandCodeTCP.requestFocus();
					EMGUIConst.getAlertError(this, errMsg ).show();
					return;
				}
				
				bankName = commandCodeSMS;
			} else {
				// For a preset, the fields were already filled from the arrays by
				// onSpinBankSelected, and the spinner text serves as the name.
				bankName = spinBank.getSelectedItem().toString();
			}
			
			// Saves the codes from the edit fields in both branches.
			EMConfig.shareInstance().setCommandCode(functionGroup,commandCodeSMS,commandCodeTCP,functionGroup);
			
			String msg;
			// The mega group gets the epurse message; every other group gets the bank message.
			switch(functionGroup) {
			case EMConst.FunctionMega:
			{
				msg = String.format(getString(R.string.msgFormat_set_epurse), bankName);
				break;
			}
			default:
			{				
				msg = String.format(getString(R.string.msgFormat_set_bank), bankName);
				break;
			}
			}
			
			EMGUIConst.getAlertInform(this, msg ).show();
		} catch(Exception ex) {
			// Any failure while reading, validating or saving is logged and reported with one
			// generic error.
			Log.e("EMobile", ex.toString());
			EMGUIConst.getAlertError(this, R.string.err_set_command_code).show();
		}		
	}
	
	protected void bindSpinBank(int selectedItem) {
		ArrayAdapter<CharSequence> adapter = null;
		if(functionGroup==EMConst.FunctionMega) {
			adapter = 
					ArrayAdapter.createFromResource(
							this, R.array.mega_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			adapter = 
					ArrayAdapter.createFromResource(
							this, R.array.bank_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		
		if(spinBank!=null) {
			spinBank.setAdapter(adapter);
			// A saved position beyond the name list is ignored, leaving the adapter's default
			// selection.
			if(selectedItem < spinBank.getCount()) {
				spinBank.setSelection(selectedItem);
			}
		}
	}
	
	protected void backAction() {
		this.finish();
	}
	
	protected void initViewsEvent() {
		Button btnSet = (Button)findViewById(R.id.btnSent);
		if(btnSet != null) {
	        btnSet.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  setAction();
	          }
	        });
	    }
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		if(btnBack != null) {
	        btnBack.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  backAction();
	          }
	        });
	    }
		
		if(spinBank != null) {
			// The spinner still reports its initial selection through this listener, which fills
			// the code fields for the preselected provider.
			spinBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parentView, View view,
						int position, long id) {
					onSpinBankSelected(position);			
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					 			
				} 
			});
		}
	}
	
	/**
	 * Reloads the TCP code array for the given group into commandCodeTCPs and returns that same
	 * array.
	 */
	public String[] changeCommandCodeTCPs(int functionGroup) {
		Resources resources = getResources();
		if(functionGroup == EMConst.FunctionMega) {
			commandCodeTCPs = resources.getStringArray(R.array.mega_tcp_command_codes);
		} else {
			commandCodeTCPs = resources.getStringArray(R.array.bank_tcp_command_codes);
		}
		return commandCodeTCPs;
	}

	/**
	 * After this, a preset selection indexes a null array and ends in the catch path of
	 * onSpinBankSelected.
	 */
	protected void resetListCommandCode() {
		commandCodeTCPs = null;
		commandCodeSMSs = null;
	}
	
	protected void onSpinBankSelected(int position) {
		// Every position before the last is a preset provider whose codes come from the arrays.
		if(position < (spinBank.getCount()-1)) {
			txtCommandCodeSMS.setVisibility(View.GONE);
			txtCommandCodeTCP.setVisibility(View.GONE);
			edtCommandCodeSMS.setVisibility(View.GONE);
			edtCommandCodeTCP.setVisibility(View.GONE);
			// The arrays are indexed by spinner position. If an array is shorter than the name
			// list, or null, the exception is logged and an error alert is shown.
			try {
				edtCommandCodeSMS.setText(commandCodeSMSs[position]);
				edtCommandCodeTCP.setText(commandCodeTCPs[position]);
			} catch( Exception ex) {
				Log.e("EMobile","onSpinBankSelected:Exception: " + ex.getMessage());
				EMGUIConst.getAlertError(this, R.string.err_set_command_code).show();
			}
		} else {
			txtCommandCodeSMS.setVisibility(View.VISIBLE);
			txtCommandCodeTCP.setVisibility(View.VISIBLE);
			edtCommandCodeSMS.setVisibility(View.VISIBLE);
			edtCommandCodeTCP.setVisibility(View.VISIBLE);
			// The custom entry starts with empty fields so the user types both codes fresh.
			edtCommandCodeSMS.setText("");
			edtCommandCodeTCP.setText("");
		}
	}

}
