/*
 * Lets the user pick a bank from a spinner, or a mega provider when functionGroup is the mega
 * group, enter an account and password, and send a change-account message through MsgSender.
 * onCreate reads functionGroup from the intent, finds the views, then styles them, fills the
 * spinner and attaches listeners, so each spinner selection either fills or reveals the SMS and
 * TCP command-code fields. The last spinner entry means manual entry: its codes are typed and
 * validated, while every other entry takes its codes from parallel string arrays at the same
 * index. onResume copies the account of a contact held as selected by MainApplication, then clears
 * that selection.
 */
package com.caltatec.emobile.form.bank;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.form.ContactsActivity;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

public class BankChangeAccountActivity extends Activity 
{
	// 1: bank functions, 2: mega functions
	private int functionGroup = EMConst.FunctionBank;
	/**
	 * Loaded on first use and indexed by spinner position, so each array must line up entry for
	 * entry with the spinner's name array.
	 */
	private String []commandCodeSMSs;
	private String []commandCodeTCPs;
	private Spinner spinBank;
	private EditText edtAccount;
	private EditText edtPassword;
	private TextView txtCommandCodeSMS;
	private TextView txtCommandCodeTCP;
	private EditText edtCommandCodeSMS;
	private EditText edtCommandCodeTCP;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_default_account);
		
		Intent curIntent = getIntent();
		// Falls back to the bank group when the caller passes no functionGroup extra.
		functionGroup = curIntent.getIntExtra("functionGroup", EMConst.FunctionBank);
		
		edtAccount = (EditText)this.findViewById(R.id.edtAccount);
		edtPassword = (EditText)this.findViewById(R.id.edtPassword);
		spinBank = (Spinner)this.findViewById(R.id.spinBank);
		txtCommandCodeTCP = (TextView)this.findViewById(R.id.txtCommandCodeTCP);
		edtCommandCodeTCP = (EditText)this.findViewById(R.id.edtCommandCodeTCP);
		txtCommandCodeSMS = (TextView)this.findViewById(R.id.txtCommandCodeSMS);
		edtCommandCodeSMS = (EditText)this.findViewById(R.id.edtCommandCodeSMS);
		
		// modifyGUI and initSpinners both branch on functionGroup, so it must be read first; the
		// adapter is set before the listener, and the first selection callback then fills the
		// command-code fields.
		modifyGUI();
		initSpinners();
		initButtonsEvent();
	}
	
	protected void modifyGUI()
	{
		TextView txtTitle = (TextView)this.findViewById(R.id.txt_title);
		if(txtTitle!=null)
			txtTitle.setText(R.string.btitle_default_account);
		if(edtPassword!=null )
		{
			if(functionGroup == EMConst.FunctionBank)
			{
				// numeric PIN, masked
				edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			else
			{
				// The non-bank group takes free text, masked through the password variation
				// instead of a transformation method.
				edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}
	
	protected void sendAction()
	{
		try
		{
			String password = edtPassword.getText().toString();
			String account = edtAccount.getText().toString();
			String commandCodeTCP = edtCommandCodeTCP.getText().toString();
			String commandCodeSMS = edtCommandCodeSMS.getText().toString();
			
			// last spinner entry means the command codes are typed in by the user
			if(spinBank.getSelectedItemId()>=spinBank.getCount()-1)
			{
				// Each validator returns an empty string when the value is fine, otherwise the
				// message to show.
				String test = EMValidator.checkCommandCodeSMS(commandCodeSMS, functionGroup);
				if(!test.equals(""))
				{
					edtCommandCodeSMS.requestFocus();
					EMGUIConst.getAlertError(this, test).show();
					return;
				}

				test = EMValidator.checkCommandCodeTCP(commandCodeTCP, functionGroup);
				if(!test.equals(""))
				{
					edtCommandCodeTCP.requestFocus();
					EMGUIConst.getAlertError(this, test).show();
					return;
				}
			}
			
			// Checks run SMS code, TCP code, account, password; the first failure focuses its
			// field, shows the message and stops before anything is sent.
			String test = EMValidator.checkSourceAccount(account, true);
			if(!test.equals(""))
			{
				edtAccount.requestFocus();
				EMGUIConst.getAlertError(this, test).show();
				return;
			}
			test = EMValidator.checkPassword(password, functionGroup);
			if(!test.equals(""))
			{
				edtPassword.requestFocus();
				EMGUIConst.getAlertError(this, test).show();
				return;
			}
			MsgSender s = new MsgSender(this);
			// The codes are stored under the current function group before the message goes out.
			EMConfig.shareInstance().setCommandCodeTemp(functionGroup, commandCodeSMS, commandCodeTCP);
			if(functionGroup == EMConst.FunctionMega)
				s.sendMegaChangeAccountMsg(commandCodeSMS, commandCodeTCP, account, password);
			else
				s.sendChangeAccountMsg(commandCodeSMS, commandCodeTCP, account, password);
		}
		catch(Exception ex)
		{
			// Any exception from validation or sending ends here with a generic error and a log
			// line.
			EMGUIConst.getAlertError(this,R.string.err_send_message).show();
			Log.e("EMobile", "BankChangeAccount:sendMessage:"+ex.getMessage());
		}
	}
	
	protected void backAction()
	{
		this.finish();
	}
	
	protected void initSpinners()
	{
		if(functionGroup == EMConst.FunctionMega)
		{
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.mega_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if(spinBank!=null)
				spinBank.setAdapter(adapter);
		}
		else
		{
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.bank_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if(spinBank!=null)
				spinBank.setAdapter(adapter);
		}
	}
	
	protected void initButtonsEvent()
	{
		if(spinBank!=null)
		{
			spinBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) 
				{
			    	onSpinBankSelected(pos);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			});
		}
		
		Button btnSend = (Button)this.findViewById(R.id.btnSend);
		if(btnSend!=null)
		{
			btnSend.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					sendAction();
				}
			});
		}
		
		Button btnBack = (Button)this.findViewById(R.id.btnBack);
		if(btnBack!=null)
		{
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backAction();
				}
			});
		}
	}
	
	protected void onSpinBankSelected(int index)
	{
		try
		{
			// Preset entry: hide the code fields and fill them from the arrays, e.g. with 5
			// entries index 2 reads commandCodeSMSs[2] and commandCodeTCPs[2]. Arrays shorter than
			// the spinner list throw, which the catch below reports as a command-code error.
			if(index<spinBank.getCount()-1)
			{
				txtCommandCodeSMS.setVisibility(View.GONE);
				txtCommandCodeTCP.setVisibility(View.GONE);
				edtCommandCodeSMS.setVisibility(View.GONE);
				edtCommandCodeTCP.setVisibility(View.GONE);

				Resources res = getResources();
				
				// Resources are read once per activity instance, picking the mega or bank arrays
				// by functionGroup.
				if(commandCodeSMSs == null)
				{
					if(functionGroup==EMConst.FunctionMega)
						commandCodeSMSs = res.getStringArray(R.array.mega_sms_command_codes);
					else
						commandCodeSMSs = res.getStringArray(R.array.bank_sms_command_codes);
				}
				edtCommandCodeSMS.setText(commandCodeSMSs[index]);	
				
				if(commandCodeTCPs == null)
				{
					if(functionGroup==EMConst.FunctionMega)
						commandCodeTCPs = res.getStringArray(R.array.mega_tcp_command_codes);
					else
						commandCodeTCPs = res.getStringArray(R.array.bank_tcp_command_codes);
				}
				edtCommandCodeTCP.setText(commandCodeTCPs[index]);
			}
			else
			{
				// Manual entry: show the fields and clear them so codes from an earlier preset are
				// not kept.
				txtCommandCodeSMS.setVisibility(View.VISIBLE);
				txtCommandCodeTCP.setVisibility(View.VISIBLE);
				edtCommandCodeSMS.setVisibility(View.VISIBLE);
				edtCommandCodeTCP.setVisibility(View.VISIBLE);
				edtCommandCodeTCP.setText("");
				edtCommandCodeSMS.setText("");
			}
		}catch(Exception ex)
		{
			Log.e("EMobile", "onSpinBankSelected:Exception: "+ex.getMessage());
			EMGUIConst.getAlertError(this, R.string.err_set_command_code).show();
		}
		
	}
	
	/**
	 * The contact import item is offered only while the account field is visible.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		MenuItem importSourceContact = menu.findItem(R.id.mItemImportSourceContact);
		
		if(edtAccount!=null && edtAccount.getVisibility()==View.VISIBLE)
		{
			importSourceContact.setVisible(true);
		}
		else
		{
			importSourceContact.setVisible(false);
		}
		
		return true;
	}
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.import_source_contact, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The superclass result is ignored; unknown items return false.
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
		case R.id.mItemSend:
				sendAction();
				return true;

		case R.id.mItemImportSourceContact:
		{
			// Opens the contact list as a popup filtered to the source type of the current group;
			// onResume then picks up whichever contact MainApplication holds as selected.
			Intent contactsIntent = new Intent(this, ContactsActivity.class);
			if(functionGroup == EMConst.FunctionBank )
				contactsIntent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			else 
				contactsIntent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			contactsIntent.putExtra("isPopup", true);
			startActivity(contactsIntent);
		}
        	return true;

		case R.id.mItemBack:
			backAction();
			return true;
			
			
		default:
			return false;
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		EMContact sourceContact = MainApplication.getInstance().getSelectedContact();
		if(sourceContact!=null)
		{
			if(edtAccount!=null)
				edtAccount.setText(sourceContact.getAccountNumber());
			// Clearing the selection keeps a later resume from overwriting an account the user has
			// since edited.
			MainApplication.getInstance().resetSelectedContact();
		}
	}
}
