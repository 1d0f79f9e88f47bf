/*
 * A form that adds a contact to EMStore or edits one, chosen by the recordIndex extra. ISNEW (the
 * default) means add, and any other value is a position in the list for typeIndex. In edit mode
 * the fields are prefilled from that record. Saving builds a fresh EMContact from the two fields,
 * calls addContact or editContact, and finishes only when the store reports success.
 */
package com.caltatec.emobile.form;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.util.EMStore;

public class OneContactActivity extends Activity {


	/**
	 * recordIndex value that means "add"; ContactsActivity sends no recordIndex when adding, so
	 * the default falls back to this.
	 */
	public static final int ISNEW = -1;
	private EditText edtFullName;
	private EditText edtAccount;
	private int typeIndex = EMContact.SOURCE_BANK;
	private int recordIndex = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.form_one_contact);

		typeIndex = getIntent().getIntExtra("typeIndex", EMContact.SOURCE_BANK);
		recordIndex = getIntent().getIntExtra("recordIndex", ISNEW );
		
		edtFullName = (EditText) findViewById(R.id.edtFullName);
		edtAccount = (EditText) findViewById(R.id.edtAccount);
		
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		
		Button btnSave = (Button) findViewById(R.id.btn_save);

		if( recordIndex == ISNEW ){
			txtTitle.setText(R.string.mtitle_add_contact);
			btnSave.setText(R.string.btn_add);
		}
		else{
			// Edit mode reads the record by position, so recordIndex must be a valid index into
			// this type's list or get() throws.
			EMContact contact = 
				EMStore.shareInstance().readContacts(typeIndex).get(recordIndex);
			
			edtFullName.setText(contact.getFullName());
			edtAccount.setText(contact.getAccountNumber());
			
			txtTitle.setText(R.string.mtitle_edit_contact);
			btnSave.setText(R.string.btn_update);
		}

		initButtonsEvent();
		
	} /* End of onCreate method */

	//////////////////////////////////////
	protected void saveAction() {
		try{
			String fullName = this.edtFullName.getText().toString();
			String account = this.edtAccount.getText().toString();
			
			EMStore store = EMStore.shareInstance();
			
			// A new EMContact is built instead of changing the stored one; only the name and
			// account are set on it.
			EMContact contact = new EMContact();
			contact.setAccountNumber(account);
			contact.setFullName(fullName);
			
			boolean isSuccess = false;
			
			if( recordIndex == ISNEW ){
				isSuccess = store.addContact(typeIndex, contact);
			}
			else{
				isSuccess = store.editContact(typeIndex, recordIndex, contact);
			}
		
			// On failure the screen stays open with the entered values; exceptions are only
			// logged.
			if( isSuccess ){
				finish();
			}
		} catch (Exception e) {
			Log.e("EMobile", e.toString());
		}
	}

	protected void backAction() {
		this.finish();
	}

	protected void initButtonsEvent() {

		Button saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAction();
			}
		});

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
	}

}
