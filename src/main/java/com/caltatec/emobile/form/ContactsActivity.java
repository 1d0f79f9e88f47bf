/*
 * Lists the contacts of one type (source or target bank) read from EMStore, and either returns a
 * chosen contact or opens a detail dialog for editing or deleting it. The intent extras typeIndex
 * and isPopup choose the list and the mode. In popup mode a tap stores the contact in
 * MainApplication and finishes. Otherwise the tap opens a dialog whose buttons start
 * OneContactActivity or remove the record. The list is rebound on every resume, so edits made in
 * OneContactActivity appear on return.
 */
package com.caltatec.emobile.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.util.EMStore;

import java.util.ArrayList;

public class ContactsActivity extends Activity {

	private static ContactsActivity singleton = null;
	public static ContactsActivity getInstance() {
		return singleton;
	}
	
	public static final int SHOW_DETAIL_DIALOG_ID = 1;
	
	/**
	 * Which contact list is shown; taken from the typeIndex extra and defaulting to the
	 * source-bank list.
	 */
	private int typeIndex = EMContact.SOURCE_BANK;
	private boolean isPopup = false;
	private ListView ltvMsgs;
	private ContactItemAdapter listAdapter;
	private EMContact selectedContact = null;
	/**
	 * Position of the tapped row, -1 until a row is tapped; edit and delete do nothing while it is
	 * -1.
	 */
	private int selectedIndex = -1;

	@Override
	public void onCreate(Bundle icicle) {
		
		// Extras are read before super.onCreate so the theme can be set first; only non-popup mode
		// forces the platform Theme, and popup mode keeps the theme declared for the activity.
		typeIndex = getIntent().getIntExtra("typeIndex", EMContact.SOURCE_BANK);
		isPopup = getIntent().getBooleanExtra("isPopup", false);
		
		if( !isPopup ){
		
			Log.d("EMobile", "IsPopup: " + isPopup);
			super.setTheme(android.R.style.Theme); 
		
		}
		super.onCreate(icicle);
		
		setContentView(R.layout.form_contact);

		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		
		ltvMsgs = (ListView) findViewById(R.id.ltv_list_msg);

		if (txtTitle != null){
			// Types other than the two bank constants leave the title unchanged.
			switch (typeIndex) {
				case EMContact.SOURCE_BANK:
					txtTitle.setText(R.string.mtitle_source_bank_contacts);
					break;
				case EMContact.TARGET_BANK:
					txtTitle.setText(R.string.mtitle_target_bank_contacts);
					break;
			}
			
		}

		bindListContent();

		initViewsEvent();
		
		// Resets the application-wide selected contact each time this screen is created, after the
		// list is bound.
		MainApplication.getInstance().resetSelectedContact();

	} /* End of onCreate method */


	@Override
	public void onResume() {
		super.onResume();

		// Rebuilds the adapter from the store on every resume so additions and edits show up;
		// together with onCreate, this binds twice on first launch.
		bindListContent();
	}

	public void bindListContent() {
		ArrayList<EMContact> listContent = EMStore.shareInstance()
				.readContacts(typeIndex);
		listAdapter = new ContactItemAdapter(this, R.layout.row_contact_item,
				listContent);
		Log.d("EMobile", "Size: " + listAdapter.getCount());
		ltvMsgs.setAdapter(this.listAdapter);
	}

	protected void initViewsEvent() {
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnAddNew = (Button) findViewById(R.id.btn_add_new);
		btnAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewContact();
			}
		});
		
		this.ltvMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedOneContact(position);
			}
	    });
	}
	
	protected void addNewContact(){
		Intent newIntent = new Intent(this, OneContactActivity.class);
		newIntent.putExtra("typeIndex", typeIndex);
		startActivity(newIntent);
	}
	
	protected void selectedOneContact( int index ){
		
		// Store the selected contact
		selectedIndex = index;
		// The contact is read again from the store by position instead of from the adapter, so the
		// position must match the store's current order.
		selectedContact = 
			EMStore.shareInstance()
				.readContacts(typeIndex).get(index);
		
		if( isPopup ){
			// Set to Application
			MainApplication.getInstance().setSelectedContact(selectedContact, typeIndex);
			finish();
		}
		else{
			// Removing the dialog before showing it forces onCreateDialog to run again, so the
			// dialog shows the newly selected contact instead of a cached one.
			removeDialog(SHOW_DETAIL_DIALOG_ID);
			showDialog(SHOW_DETAIL_DIALOG_ID);
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {

        Dialog infoDialog = null;

        switch (id) {
            case SHOW_DETAIL_DIALOG_ID: {
                // Create dialog from layout
                infoDialog = new Dialog(this);
                infoDialog.setContentView(
                		R.layout.dialog_contact);
                
                // The title follows the list type: target-bank for TARGET_BANK, source-bank for
                // any other value.
                infoDialog.setTitle(typeIndex == EMContact.TARGET_BANK ? R.string.mtitle_target_bank_contacts : R.string.mtitle_source_bank_contacts);
                
                // Set Width
                
                infoDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, 
                		LayoutParams.WRAP_CONTENT);

                TextView txtAccount = 
                	(TextView) infoDialog.findViewById(R.id.txtAccount);
                TextView txtFullName = 
                	(TextView) infoDialog.findViewById(R.id.txtFullName);
                // selectedContact is null only if no row has been tapped; both fields then show
                // the not-found text.
                if( selectedContact == null ){
                	txtAccount.setText(R.string.msg_not_found);
                	txtFullName.setText(R.string.msg_not_found);
                }
                else{
                	txtAccount.setText(selectedContact.getAccountNumber());
                	txtFullName.setText(selectedContact.getFullName());
                }

                // Event for Edit Button
                Button btn = (Button) infoDialog.findViewById(R.id.btn_dialog_edit);
                if (btn != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Each button dismisses the dialog before acting; the dialog is
                            // rebuilt on the next selection anyway.
                            dismissDialog(SHOW_DETAIL_DIALOG_ID);
                            editSelectedContact();
                        }
                    });
                }

                // Event for Delete Button
                btn = (Button) infoDialog.findViewById(R.id.btn_dialog_delete);
                if (btn != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismissDialog(SHOW_DETAIL_DIALOG_ID);
                            deleteSelectedContact();
                        }
                    });
                }

                // Event for Cancel Button
                btn = (Button) infoDialog.findViewById(R.id.btn_dialog_cancel);
                if (btn != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dismissDialog(SHOW_DETAIL_DIALOG_ID);
                        }
                    });
                }
                
                break;
            }
        }
        return infoDialog;
    }
	
	protected void editSelectedContact(){
		
		if( selectedIndex == -1 ) return;
		
		// Passing the store position as recordIndex makes OneContactActivity open in edit mode for
		// that record.
		Intent newIntent = new Intent(this, OneContactActivity.class);
		newIntent.putExtra("typeIndex", typeIndex);
		newIntent.putExtra("recordIndex", selectedIndex);
		startActivity(newIntent);
	}
	protected void deleteSelectedContact(){
		
		if( selectedIndex == -1 ) return;
		
		// Deletes by position in the store's list for the current type; selectedIndex is not
		// cleared afterwards.
		boolean isSuccess = 
			EMStore.shareInstance().removeContact(typeIndex, selectedIndex );
		// The adapter shares the store's list, which the removal above has already changed.
		if( isSuccess ){
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	
}
