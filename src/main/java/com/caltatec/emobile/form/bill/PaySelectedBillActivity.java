/*
 * Pays the bill item already selected in MainApplication, asking only for a source account and a
 * password or PIN. The authentication type is always read for the bill function group. It drives
 * the password input mode and the contact type offered by the import menu item. Send runs
 * showConfirmDialog, which checks that a bill item is selected and the inputs are valid, then
 * rebuilds a confirmation dialog showing the item's bill code, product id and amount. The dialog's
 * OK button calls sendAction, which sends the item's fields through MsgSender.
 */
package com.caltatec.emobile.form.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.form.ContactsActivity;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

/**
* This class support the flow of function 
* "Pay the selected bill"
*/
public class PaySelectedBillActivity extends Activity {
	
	/**
	 * Id of the confirmation dialog shared by showDialog, removeDialog, dismissDialog and
	 * onCreateDialog.
	 */
	private static final int SHOW_CONFIRM 	= 1;

	/** The type of function relate authentication mechanism when require transaction */
	private int functionType;
	
	private EditText edtPassword;

	private Spinner spinAccount;
	private EditText edtAccount;
	private TextView txtAccount;

	private TextView txtTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// form_balance must provide txtAccount, edtAccount, spinAccount and edtPassword, because
		// checkData reads both EditTexts without null checks.
		this.setContentView(R.layout.form_balance);

		this.txtAccount = (TextView) this.findViewById(R.id.txtAccount);
		this.edtAccount = (EditText) this.findViewById(R.id.edtAccount);
		this.spinAccount = (Spinner) this.findViewById(R.id.spinAccount);

		this.edtPassword = (EditText) this.findViewById(R.id.edtPassword);
		

		// The authentication type always comes from the bill group, the same group as the
		// other-bill flow.
		this.functionType = EMConfig.shareInstance().getCommandCodeType(EMConst.FunctionBill);
		// modifyGUI reads functionType, so it runs after the assignment above; the spinner
		// listener is attached after its adapter is set.
		this.modifyGUI();
		this.initSpinners();
		this.initViewsEvent();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	protected void modifyGUI() {

		this.txtTitle = (TextView)this.findViewById(R.id.txt_title);
		// The title is null-checked here; onCreateDialog falls back to a fixed title when it is
		// missing.
		if(this.txtTitle != null)
			this.txtTitle.setText(R.string.btitle_pay_selected_bill);
		
		if (this.edtPassword != null) {
			// With type 1 the password field takes digits only and is masked; any other type uses
			// a masked text-password field.
			if (functionType == 1) {
				this.edtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				this.edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			else {
				this.edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}
	
	protected void showConfirmDialog() {
		
		EMGUIConst.hideSoftKeyboard(this);
		if (this.checkData()) {
			// The cached dialog is dropped so onCreateDialog rebuilds it from the currently
			// selected bill item.
			this.removeDialog(SHOW_CONFIRM);
			this.showDialog(SHOW_CONFIRM);
		}
	}
	
	/**
	* Method check input data
	* @return
	* 		true if data is valid <br>
	* 		false if data is not valid
	*/
	protected boolean checkData() {
		
		String tmpPassword = this.edtPassword.getText().toString();		
		String tmpSourceAccount = this.edtAccount.getText().toString();
		
		MainApplication app = MainApplication.getInstance();
		// The bill item is checked first. Without one, a fixed message is shown and neither field
		// is validated.
		BillItem bItem = app.getSelectedBillItem();
		if(bItem == null) {
			EMGUIConst.getAlertError(this, "No Bill Item").show();
			return false;
		}

		// check source account
		String strErrAccount = EMValidator.checkSourceAccount(tmpSourceAccount, true);
		// The account is checked before the password; the first error focuses its field, shows an
		// alert and returns false.
		if(!strErrAccount.equals("")) {
			this.edtAccount.requestFocus();
			EMGUIConst.getAlertError(this, strErrAccount).show();
			return false;
		}

		// check password or pin
		String strErrPassword = EMValidator.checkPassword(tmpPassword, functionType);
		if(!strErrPassword.equals("")) {
			this.edtPassword.requestFocus();
			EMGUIConst.getAlertError(this, strErrPassword).show();
			return false;
		}

		return true;
	}
	
	protected void sendAction() {
		try {
			
			String tmpPassword = this.edtPassword.getText().toString();
			String tmpSourceAccount = this.edtAccount.getText().toString();
				
			BillItem billItem = MainApplication.getInstance().getSelectedBillItem();
			// tmpBillId holds the product id, so the product id fills both the second and the
			// fourth argument. The item's own id, amount and bill code are taken directly from the
			// BillItem.
			String tmpBillId = billItem.getProductId();
			// The password is stored in MainApplication before sending, so it stays stored even if
			// sending throws.
			MainApplication.getInstance().setSavedPassword(tmpPassword);
			
			new MsgSender(this).sendPaySelectedBillMsg(billItem.getId(), tmpBillId, billItem.getAmount(),
					billItem.getProductId(), billItem.getBillCode(), tmpSourceAccount, tmpPassword);

		}
		catch(Exception ex) {
			// A failure is logged and reported with a generic send-error alert; the activity stays
			// open.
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
		//* Initialize source account
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this,
				R.array.spin_accounts,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (this.spinAccount != null) {
			this.spinAccount.setAdapter(adapter);
		}
	}

	protected void initViewsEvent() {
		if (this.spinAccount != null) {
			this.spinAccount.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					onSpinAccountSelected(pos);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		Button btnSend = (Button) this.findViewById(R.id.btnSend);
		if (btnSend != null) {
			btnSend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showConfirmDialog();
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

	protected void onSpinAccountSelected(int position) {
		// Position 0 hides the account field but keeps its text, so anything typed earlier is
		// still validated and sent.
		if (position == 0) {
			this.txtAccount.setVisibility(View.GONE);
			this.edtAccount.setVisibility(View.GONE);
		}
		else {
			this.txtAccount.setVisibility(View.VISIBLE);
			this.edtAccount.setVisibility(View.VISIBLE);
		}
	}
	
	///////////////// Handle Menu ///////////////////
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.mItemImportSourceContact);
		// The import-contact item is shown only while the account field is visible.
		item.setVisible(this.edtAccount != null && this.edtAccount.getVisibility() == View.VISIBLE);
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.import_source_contact, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.mItemSend: {
			showConfirmDialog();
			return true;
		}

		case R.id.mItemBack: {
			backAction();
			return true;
		}
		
		case R.id.mItemImportSourceContact: {
			Intent mIntent = new Intent(this, ContactsActivity.class);
			// The contact list type follows functionType: SOURCE_BANK for 1, SOURCE_MEGA
			// otherwise.
			if(functionType == 1)
				mIntent.putExtra("typeIndex", EMContact.SOURCE_BANK);
			else mIntent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
			mIntent.putExtra("isPopup", true);
			
			startActivity(mIntent);
			
			return true;
		}

		}
		
		return false;
	}
	
	///////////////// End handle Menu ///////////////////
	
	
	///////////////// Handle dialog ///////////////////
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case SHOW_CONFIRM: {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_confirm);
			if(this.txtTitle != null) {
				dialog.setTitle(this.txtTitle.getText());
			}
			else {
				dialog.setTitle(R.string.title_dialog_inform);
			}
			dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			TextView txtContent = (TextView)dialog.findViewById(R.id.txtContent);
			
			MainApplication app = MainApplication.getInstance();
			// This dialog is reached through showConfirmDialog after checkData has confirmed a
			// selected item, so bItem is used without a null check.
			BillItem bItem = app.getSelectedBillItem();
			String tmpProviderCode = bItem.getProductId();
			// It uses the same format string as the other-bill flow, filled with bill code,
			// product id and formatted amount in that order.
			String tmpStrConfirm = String.format(this.getString(R.string.confFormat_pay_other_bill),
					bItem.getBillCode(), tmpProviderCode, EMConst.currencyFormat(bItem.getAmount()));
			
			if(txtContent != null) {
				txtContent.setText(Html.fromHtml(tmpStrConfirm));
			}
			Button btnCancel = (Button)dialog.findViewById(R.id.btnCancelDlg);
			if(btnCancel != null) {
				btnCancel.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						dismissDialog(SHOW_CONFIRM);
					}
				});
			}
			Button btnOk = (Button)dialog.findViewById(R.id.btnOkDlg);
			if(btnOk != null) {
				btnOk.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// OK closes the dialog and then sends; Cancel only closes it.
						dismissDialog(SHOW_CONFIRM);
						sendAction();
					}
				});
			}
		}
		break;
		}

		return dialog;
	}
	///////////////// End Handle dialog ///////////////////
}
