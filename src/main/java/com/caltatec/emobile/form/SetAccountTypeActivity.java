/*
 * Sets the default account for one function group (topup, bill or purchase, from the intent; topup
 * if absent): an account type, a provider from a list, or a last "other" entry with hand-typed SMS
 * and TCP command codes. The screen keeps the chosen type (1 bank, 2 e-purse), a preselect
 * position, and two code arrays loaded per type that run index for index with the provider names.
 * modifyGUI finds the saved SMS code's position, and initSpinners preselects the type. The type
 * spinner then rebinds the provider spinner and reloads the codes, and provider selection fills
 * the code fields. The Send button validates hand-typed codes, saves them through EMConfig and
 * shows a confirmation alert.
 */
package com.caltatec.emobile.form;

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

public class SetAccountTypeActivity extends Activity {
	private TextView txtCommandCodeTCP;
	private EditText edtCommandCodeTCP;
	private TextView txtCommandCodeSMS;
	private EditText edtCommandCodeSMS;
	private Spinner spinBankType;
	private Spinner spinBank;
	
	/**
	 * SMS and TCP codes of the current type, read by provider spinner position; null until a type
	 * has been chosen.
	 */
	private String[] commandCodeSMSs = null;
	private String[] commandCodeTCPs = null;
	/**
	 * Function group whose codes this screen reads and saves; it also selects the title and
	 * message wording.
	 */
	private int functionGroup;
	/**
	 * 1 means bank and 2 means e-purse. It starts from the saved config, and the type spinner then
	 * overwrites it.
	 */
	private int currentCommandCodeType;
	/**
	 * Provider position preselected when the provider spinner is bound; reset to 0 when the type
	 * changes.
	 */
	private int currentCommandCodePos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_account_type);
		
		functionGroup = this.getIntent().getIntExtra("functionGroup", EMConst.FunctionTopup);
		
		spinBankType = (Spinner) findViewById(R.id.spinChooseBankType);
		spinBank = (Spinner) findViewById(R.id.spinBank);
		txtCommandCodeTCP = (TextView) findViewById(R.id.txtCommandCodeTCP);
		edtCommandCodeTCP = (EditText) findViewById(R.id.edtCommandCodeTCP);
		txtCommandCodeSMS = (TextView) findViewById(R.id.txtCommandCodeSMS);
		edtCommandCodeSMS = (EditText) findViewById(R.id.edtCommandCodeSMS);
		
		modifyGUI();

		initSpinners();
		
		initViewsEvent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}	
	
	//UI
	protected void modifyGUI() {	
		//update title
		TextView txtTitle = (TextView) this.findViewById(R.id.txt_title);
		// Only the three known groups set a title; any other keeps the layout's text.
		if(txtTitle != null) {
			switch(functionGroup) {
			case EMConst.FunctionTopup:
				txtTitle.setText(R.string.stitle_topup_default_setting);
				break;
			case EMConst.FunctionBill:
				txtTitle.setText(R.string.stitle_bill_default_setting);
				break;
			case EMConst.FunctionPurchase:
				txtTitle.setText(R.string.stitle_purchase_default_setting);
				break;
			default:
				break;
			}
		}
		//settings group default
		EMConfig emConfig = EMConfig.shareInstance();		
		
		//get current commandCodeType
		currentCommandCodeType = emConfig.getCommandCodeType(functionGroup);
		// Stays 0 when the saved SMS code is not in the type's list, as with codes typed under
		// "other", so the first provider is preselected.
		currentCommandCodePos = 0;
		
		//get current 
		String sourceCommandCode = emConfig.getCommandCode(functionGroup, EMConfig.CONNECTION_SMS_INDEX);
		// Besides returning the list, this call stores it in commandCodeSMSs. Example: if the
		// saved code equals the third entry, the position becomes 2.
		String[] commandCodes = changeCommandCodeSMSs(currentCommandCodeType);		
		for(int i=0; i<commandCodes.length; i++){
			if(sourceCommandCode.equals(commandCodes[i])) {
				currentCommandCodePos = i;
				break;
			}
		}
		
	}
	
	protected void setAction() {
		try {
			String tcpCode = edtCommandCodeTCP.getText().toString();
			String smsCode = edtCommandCodeSMS.getText().toString();
			
			String bankName="";
			//check 'others/khác' 
			if(spinBank.getSelectedItemId() < spinBank.getCount() - 1) { //not 'other'
				// For a listed provider the codes are the ones onSpinBankSelected put into the
				// hidden fields, saved without validation.
				bankName = spinBank.getSelectedItem().toString();
			} else {
				smsCode = edtCommandCodeSMS.getText().toString();
				//check edtCommandCodeSMS
				String message = EMValidator.checkCommandCodeSMS(smsCode, functionGroup);
				// Each validator returns an empty string when the code is acceptable, otherwise
				// the message to show. The first failing field takes focus and nothing is saved.
				if(!message.equals("")) {					
					edtCommandCodeSMS.requestFocus();
					EMGUIConst.getAlertError(this, message).show();
					return;
				}
				//check edtCommandCodeTCP
				message = EMValidator.checkCommandCodeTCP(tcpCode, functionGroup);
				if(!message.equals("")) {
					edtCommandCodeTCP.requestFocus();
					EMGUIConst.getAlertError(this, message).show();
					return;
				}
				// With "other", the typed SMS code stands in for the provider name in the
				// confirmation message.
				bankName = smsCode;
			}
			
			//save commandcodes to config
			EMConfig emConfig = EMConfig.shareInstance();
			// Codes are saved with the currently selected type, not the type read at startup.
			emConfig.setCommandCode(functionGroup, smsCode, tcpCode, currentCommandCodeType);
			
			String screenTitle = "";
			switch(functionGroup) {
			case EMConst.FunctionTopup:
				screenTitle = getString(R.string.msg_function_topup);
				break;
			case EMConst.FunctionBill:
				screenTitle = getString(R.string.msg_function_bill);
				break;
			case EMConst.FunctionPurchase:
				screenTitle = getString(R.string.msg_function_purchase);			
				break;
			default:
				break;
			}
						
			// type 1: bank, otherwise e-purse
			String formatString = currentCommandCodeType==1?getString(R.string.msgFormat_set_account_bank_type):getString(R.string.msgFormat_set_account_epurse_type);			
			// The title is empty for groups outside the three known ones, so the message then
			// names only the provider.
			String message = String.format(formatString, screenTitle, bankName);
						
			EMGUIConst.getAlertInform(this, message).show();
		} catch (Exception e) {
			// Any exception shows the generic error alert. One raised after setCommandCode leaves
			// the saved codes in place.
			Log.e("EMobile", e.toString());
			EMGUIConst.getAlertError(this, R.string.err_set_command_code).show();
		}
		
	}
	
	protected void backAction() {
		finish();
	}
	
	//Processing inits	
	protected void initSpinners() {
		//bankType spin
		ArrayAdapter<CharSequence> bankTypeAdapter;
		// Position 0 of the type list stands for bank (type 1) and any other position for e-purse
		// (type 2), matching onSpinBankTypeSelected.
		bankTypeAdapter = ArrayAdapter.createFromResource(
				this, R.array.bank_provider_types,
				android.R.layout.simple_spinner_item);
		bankTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if(spinBankType != null) {
			spinBankType.setAdapter(bankTypeAdapter);
			//set selection default
			if(currentCommandCodeType == 1) {
				// No listener is bound yet; the spinner reports this selection after layout, which
				// starts the first provider binding.
				spinBankType.setSelection(0);				
			} else {
				spinBankType.setSelection(1);
			}
		}
	}
	
	/**
	 * Type 2 lists mega_names, and any other type lists bank_names.
	 */
	protected void bindSpinBank(int commandCodeType, int commandCodePos, boolean bResetList) {
		ArrayAdapter<CharSequence> adapter; 
		//spin
		if(commandCodeType == 2) {
			adapter = ArrayAdapter.createFromResource(this, R.array.mega_names, android.R.layout.simple_spinner_item);			
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {			
			adapter = ArrayAdapter.createFromResource(this, R.array.bank_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		}
		
		if(spinBank != null) {
			//bind data
			spinBank.setAdapter(adapter);
			
			//set config
			if(commandCodePos < spinBank.getCount()) {
				// A position past the end is ignored, leaving the adapter's first entry selected.
				spinBank.setSelection(commandCodePos);				
			}		
		}
	}	
	
	/**
	 * Every view is wired only if the layout contains it.
	 */
	protected void initViewsEvent() {
		Button btnSent = (Button) this.findViewById(R.id.btnSent);
		if(btnSent != null) {
			btnSent.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	setAction();
			    }
			});
		}
		
	    Button btnBack = (Button) this.findViewById(R.id.btnBack);
		if(btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	backAction();
			    }
			});
		}
		
		if(spinBankType != null) {
	    	spinBankType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
	    			onSpinBankTypeSelected(pos);    			
	    		}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {					
				}
	    	});
		}
		
		if(spinBank != null) {
			spinBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
	    			onSpinBankSelected(pos);    			
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {					
				}
	    	});			
		}		
	}
	
	/**
	 * Changing the type resets the bank to position 0 and reloads both code arrays; the first
	 * selection, of the saved type, keeps the saved bank. The mega_* and bank_* code arrays must
	 * line up index for index with their name arrays, because they are read by spinner position.
	 */
	protected void onSpinBankTypeSelected(int index) {
		// 1: bank, 2: e-purse
		int previousCommandCodeType = currentCommandCodeType;
		// Type spinner position 0 maps to type 1 and every other position to type 2.
		if(index == 0) {
			currentCommandCodeType = 1;
		} else {
			currentCommandCodeType = 2;
		}
		
		// Rebinding makes the provider spinner report a selection after layout, so
		// onSpinBankSelected then reads the arrays loaded by the two calls below.
		if(currentCommandCodeType != previousCommandCodeType) {
			currentCommandCodePos = 0;
		}
		
		//rebind spinBank
		bindSpinBank(currentCommandCodeType, currentCommandCodePos, false);
		
		//change command codes
		changeCommandCodeSMSs(currentCommandCodeType);
		changeCommandCodeTCPs(currentCommandCodeType);
	}
	
	/**
	 * Type 2 loads the mega_* SMS codes and any other type the bank_* ones; the array is stored
	 * and also returned.
	 */
	public String[] changeCommandCodeSMSs(int commandCodeType) {
		Resources res = getResources();
		if (commandCodeType == 2) {
			commandCodeSMSs = res.getStringArray(R.array.mega_sms_command_codes);
		} else {
			commandCodeSMSs = res.getStringArray(R.array.bank_sms_command_codes);
		}
		return commandCodeSMSs;
	}
	
	/**
	 * Same type rule as the SMS list, applied to the TCP code arrays.
	 */
	public String[] changeCommandCodeTCPs(int commandCodeType) {
		Resources res = getResources();
		if (commandCodeType == 2) {
			commandCodeTCPs = res.getStringArray(R.array.mega_tcp_command_codes);
		} else {
			commandCodeTCPs = res.getStringArray(R.array.bank_tcp_command_codes);
		}
		return commandCodeTCPs;		
	}
	
	/**
	 * With both arrays null, the next provider selection fails its lookup and shows the error
	 * alert until a type is chosen again.
	 */
	protected void resetListCommandCode() {
		commandCodeTCPs = null;
		commandCodeSMSs = null;
	}
	
	protected void onSpinBankSelected(int index) {				
		//call change command codes
		if(index < spinBank.getCount()-1) {
	    	// A listed provider hides the hand-entry fields and copies the codes at the same
	    	// index; for example, index 2 takes commandCodeSMSs[2] and commandCodeTCPs[2].
	    	txtCommandCodeTCP.setVisibility(View.GONE);
	    	edtCommandCodeTCP.setVisibility(View.GONE);
	    	txtCommandCodeSMS.setVisibility(View.GONE);
	    	edtCommandCodeSMS.setVisibility(View.GONE);
	    	
	    	//set current value to txt
	    	try {
	    		edtCommandCodeSMS.setText(commandCodeSMSs[index]);
				edtCommandCodeTCP.setText(commandCodeTCPs[index]);
			} catch (Exception e) {
				// A missing array or an index past its end lands here; the alert shows, and the
				// fields keep any code already copied.
				Log.e("EMobile", "onSpinBankSelected:Exception: "+e.getMessage());
				EMGUIConst.getAlertError(SetAccountTypeActivity.this, R.string.err_set_command_code).show();
			}
		} else {
	    	// The last entry shows both fields, and they are cleared so that setAction validates
	    	// only codes the user types.
	    	txtCommandCodeTCP.setVisibility(View.VISIBLE);
	    	edtCommandCodeTCP.setVisibility(View.VISIBLE);
	    	txtCommandCodeSMS.setVisibility(View.VISIBLE);
	    	edtCommandCodeSMS.setVisibility(View.VISIBLE);
	    	
	    	//set current value to txt
	    	edtCommandCodeSMS.setText("");
	    	edtCommandCodeTCP.setText("");	    	
		}
	}

}
