/*
 * Collects the inputs for a MegaPay withdrawal (source account, target account, bank, amount and
 * password), asks for confirmation and hands them to MsgSender. Spinner selections drive the form:
 * each spinner's selection listener shows, hides, fills or clears the matching text field. The
 * Send button or menu item runs checkData, then rebuilds and shows the confirm dialog. Only that
 * dialog's OK button calls sendAction, which reads the fields again. Account numbers picked in
 * ContactsActivity come back through the MainApplication singleton and are written into the fields
 * in onResume.
 */
package com.caltatec.emobile.form.mega;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.form.ContactsActivity;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMValidator;

/**
 * MegaPay withdraw activity.
 */
public class MegaWithdrawActivity extends Activity {

  /**
   * Id of the one managed dialog; showDialog, removeDialog, dismissDialog and the switch in
   * onCreateDialog all use it.
   */
  private final static int SHOW_CONFIRM = 1;

  // Views
  private TextView txtTitle;
  /**
   * The bank code label and field are shown only when the last bank entry is selected; for the
   * other entries the code is filled in and hidden.
   */
  private TextView txtBankCode;
  private EditText edtBankCode;
  /**
   * The account fields are hidden and cleared when their spinner is at position 0 and shown
   * otherwise.
   */
  private TextView txtSourceAccount;
  private EditText edtSourceAccount;
  private Spinner spinSourceAccount;
  private Spinner spinTargetAccount;
  private TextView txtTargetAccount;
  private EditText edtTargetAccount;
  private Spinner spinBank;

  /**
   * Loaded on first use from R.array.bank_codes and read by the same index as the bank_names
   * spinner, so both arrays must list banks in the same order.
   */
  private String[] bankCodes;

  private EditText edtPassword;
  private Spinner spinAmount;
  private EditText edtAmount;
  private TextView txtAmount;

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById call, or every lookup below returns null.
    this.setContentView(R.layout.form_withdraw);

    // Find views
    spinBank = (Spinner) findViewById(R.id.spinBank);
    txtBankCode = (TextView) findViewById(R.id.txtBankCode);
    edtBankCode = (EditText) findViewById(R.id.edtBankCode);
    txtSourceAccount = (TextView) findViewById(R.id.txtSourceAccount);
    edtSourceAccount = (EditText) findViewById(R.id.edtSourceAccount);
    spinSourceAccount = (Spinner) findViewById(R.id.spinSourceAccount);
    spinTargetAccount = (Spinner) findViewById(R.id.spinTargetAccount);
    txtTargetAccount = (TextView) findViewById(R.id.txtTargetAccount);
    edtTargetAccount = (EditText) findViewById(R.id.edtTargetAccount);
    edtPassword = (EditText) findViewById(R.id.edtPassword);
    spinAmount = (Spinner) findViewById(R.id.spinAmount);
    edtAmount = (EditText) findViewById(R.id.edtAmount);
    txtAmount = (TextView) findViewById(R.id.txtAmount);

    // Must run after all view fields are assigned, because these methods dereference them; the
    // spinners' first selection callbacks then set the initial visibility of the hidden fields.
    this.modifyGUI();
    this.initSpinners();
    this.initViewsEvent();
  }

  /**
   * The title view may be absent from the layout, hence the null check; onCreateDialog reuses its
   * text as the dialog title.
   */
  protected void modifyGUI() {
    txtTitle = (TextView) this.findViewById(R.id.txt_title);
    if (txtTitle != null) {
     txtTitle.setText(R.string.mtitle_withdraw);
    }
  }

  /**
   * Hides the keyboard first so the error alert or dialog is not covered; an invalid form shows an
   * alert from checkData and no dialog.
   */
  protected void showConfirmDialog() {
    EMGUIConst.hideSoftKeyboard(MegaWithdrawActivity.this);
    if (this.checkData()) {
      // A managed dialog is created once and cached, so it is removed first to make onCreateDialog
      // run again and rebuild the summary from the current field values.
      this.removeDialog(SHOW_CONFIRM);
      this.showDialog(SHOW_CONFIRM);
    }
  }

  /**
   * Checks the fields in a fixed order: bank code, source account, target account, amount,
   * password. It stops at the first non-empty error string from EMValidator, focuses that field,
   * shows the message and returns false.
   */
  protected boolean checkData() {
    String strPassword = edtPassword.getText().toString();
    String strSourceAccount = edtSourceAccount.getText().toString();
    String strTargetAccount = edtTargetAccount.getText().toString();
    String strAmount = edtAmount.getText().toString();
    String strBankCode = edtBankCode.getText().toString();
    String error = "";

    // With ArrayAdapter the item id equals the position, so this is true only for the last entry,
    // the one where the user types the bank code; other entries take their code from bank_codes
    // and are not checked.
    if (spinBank.getSelectedItemId() >= (spinBank.getCount() - 1)) {
      error = EMValidator.checkBankCode(strBankCode);
      if (!error.equals("")) {
        edtBankCode.requestFocus();
        EMGUIConst.getAlertError(this, error).show();
        return false;
      }
    }
    error = EMValidator.checkSourceAccount(strSourceAccount, true);
    if (!error.equals("")) {
      edtSourceAccount.requestFocus();
      EMGUIConst.getAlertError(this, error).show();
      return false;
    }
    error = EMValidator.checkTargetAccount(strTargetAccount, true);
    if (!error.equals("")) {
      edtTargetAccount.requestFocus();
      EMGUIConst.getAlertError(this, error).show();
      return false;
    }
    error = EMValidator.checkAmount(strAmount);
    if (!error.equals("")) {
      edtAmount.requestFocus();
      EMGUIConst.getAlertError(this, error).show();
      return false;
    }
    // The password is checked against the rules for EMConst.FunctionMega, and last, so account and
    // amount errors are reported before it.
    error = EMValidator.checkPassword(strPassword, EMConst.FunctionMega);
    if (!error.equals("")) {
      edtPassword.requestFocus();
      EMGUIConst.getAlertError(this, error).show();
      return false;
    }
    return true;
  }

  /**
   * Called only from the confirm dialog's OK button, after checkData has passed; it reads the
   * fields again, not the values shown in the dialog.
   */
  protected void sendAction() {
    try {
      // Get new values from controls
      String strPassword = edtPassword.getText().toString();
      String strSourceAccount = edtSourceAccount.getText().toString();
      String strTargetAccount = edtTargetAccount.getText().toString();
      String strAmount = edtAmount.getText().toString();
      String strBankCode = edtBankCode.getText().toString();
      // For a listed bank the spinner's display text is sent as the bank, alongside the code from
      // edtBankCode; for the last entry the typed code is sent in both places.
      String strBank = strBankCode;
      if (spinBank.getSelectedItemId() < (spinBank.getCount() - 1)) {
        strBank = spinBank.getSelectedItem().toString();
      }

      MsgSender sender = new MsgSender(this);
      //Save password to enter again
      MainApplication.getInstance().setSavedPassword(strPassword);
      sender.sendMegaWithdrawMsg(strSourceAccount, strBank, strBankCode,
          strTargetAccount, strAmount, strPassword);

    } catch (Exception exc) {
      // Any exception from building or sending the message ends here: the user sees a generic send
      // error and the message is logged.
      EMGUIConst.getAlertError(this, R.string.err_send_message).show();
      Log.e("EMobile", "MegaPayIn:sendMessage:" + exc.getMessage());
    }
  }

  protected void backAction() {
    finish();
  }

  /**
   * Each spinner gets its own adapter, even the two account spinners that share
   * R.array.spin_accounts. A spinner missing from the layout is skipped.
   */
  protected void initSpinners() {
    ArrayAdapter<CharSequence> spinnerArrayAdapter;
    Spinner spin;

    spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
        R.array.spin_accounts, android.R.layout.simple_spinner_item);
    spinnerArrayAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    spin = spinSourceAccount;
    if (spin != null) {
      spin.setAdapter(spinnerArrayAdapter);
    }

    spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
        R.array.spin_accounts, android.R.layout.simple_spinner_item);
    spinnerArrayAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    spin = spinTargetAccount;
    if (spin != null) {
      spin.setAdapter(spinnerArrayAdapter);
    }

    spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
        R.array.spin_amounts, android.R.layout.simple_spinner_item);
    spinnerArrayAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    spin = spinAmount;
    if (spin != null) {
      spin.setAdapter(spinnerArrayAdapter);
    }

    spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
        R.array.bank_names, android.R.layout.simple_spinner_item);
    spinnerArrayAdapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item);
    spin = spinBank;
    if (spin != null) {
      spin.setAdapter(spinnerArrayAdapter);
    }
  }

  /**
   * Each listener only forwards the position to a handler method below; the Send and Back buttons
   * go through the same showConfirmDialog and backAction as the menu items.
   */
  protected void initViewsEvent() {
    Button btn;
    Spinner spin;

    spin = spinSourceAccount;
    if (spin != null) {
      spin.setOnItemSelectedListener(new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
          onSpinSourceAccountSelected(position);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }
    spin = spinTargetAccount;
    if (spin != null) {
      spin.setOnItemSelectedListener(new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
          onSpinTargetAccountSelected(position);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }
    spin = spinAmount;
    if (spin != null) {
      spin.setOnItemSelectedListener(new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
          onSpinAmountSelected(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }
    spin = spinBank;
    if (spin != null) {
      spin.setOnItemSelectedListener(new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int selected,
            long id) {
          onSpinBankSelected(selected);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }

    // Send button
    btn = (Button) this.findViewById(R.id.btnSend);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          showConfirmDialog();
        }
      });
    }
    btn = (Button) this.findViewById(R.id.btnBack);
    if (btn != null) {
      btn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          backAction();
        }
      });
    }
  }

  /**
   * Example: if bank_names has five entries, positions 0 to 3 hide the code field and fill it from
   * bank_codes[0..3], and position 4 shows it empty for typing. An exception here, such as
   * bank_codes holding fewer entries than bank_names, is logged and shown as an error.
   */
  protected void onSpinBankSelected(int selected) {
    try {
      if (selected < (spinBank.getCount() - 1)) {
        txtBankCode.setVisibility(TextView.GONE);
        edtBankCode.setVisibility(EditText.GONE);
        Resources res = getResources();
        if (bankCodes == null) {
          bankCodes = res.getStringArray(R.array.bank_codes);
        }
        edtBankCode.setText(bankCodes[selected]);
      } else {
        txtBankCode.setVisibility(TextView.VISIBLE);
        edtBankCode.setVisibility(EditText.VISIBLE);
      // Cleared so a code left over from an earlier listed bank is not sent as the typed one.
      edtBankCode.setText("");
      }
    } catch (Exception exc) {
      Log.e("EMobile", "onSpinBankSelected: " + exc.getMessage());
      EMGUIConst.getAlertError(this, R.string.err_choose_bank_code).show();
    }
  }

  /**
   * Position 0 hides and empties the field; an empty source account is shown in the confirm dialog
   * as the default e-purse account text.
   */
  protected void onSpinSourceAccountSelected(int position) {
    if (position == 0) {
      txtSourceAccount.setVisibility(TextView.GONE);
      edtSourceAccount.setVisibility(EditText.GONE);
      edtSourceAccount.setText("");
    } else {
      txtSourceAccount.setVisibility(TextView.VISIBLE);
      edtSourceAccount.setVisibility(EditText.VISIBLE);
    }
  }
  protected void onSpinTargetAccountSelected(int position) {
    if (position == 0) {
      txtTargetAccount.setVisibility(TextView.GONE);
      edtTargetAccount.setVisibility(EditText.GONE);
      edtTargetAccount.setText("");
    } else {
      txtTargetAccount.setVisibility(TextView.VISIBLE);
      edtTargetAccount.setVisibility(EditText.VISIBLE);
    }
  }
  
  // Amount
  protected void onSpinAmountSelected(int position) {
    // Every entry except the last is a fixed amount: its text is copied into the hidden edtAmount,
    // which checkData and sendAction then read. The last entry shows the field empty for a typed
    // amount.
    if (position < (spinAmount.getCount() - 1)) {
      txtAmount.setVisibility(TextView.GONE);
      edtAmount.setVisibility(EditText.GONE);
      edtAmount.setText(spinAmount.getSelectedItem().toString());
    } else {
      txtAmount.setVisibility(TextView.VISIBLE);
      edtAmount.setVisibility(EditText.VISIBLE);
      edtAmount.setText("");
    }
  }

  //------------------------------ MENU --------------------------------

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The import items are shown only while their account field is visible, so a picked contact
    // can always be seen in the form. Both items must exist in the inflated menu, or setVisible
    // fails on null.
    super.onPrepareOptionsMenu(menu);

    MenuItem itemImportSourceContacts = menu.findItem(R.id.mItemImportSourceContact);
    itemImportSourceContacts.setVisible(this.edtSourceAccount != null && this.edtSourceAccount.getVisibility() == EditText.VISIBLE);
    MenuItem itemImportTargetContacts = menu.findItem(R.id.mItemImportTargetContact);
    itemImportTargetContacts.setVisible(this.edtTargetAccount != null && this.edtTargetAccount.getVisibility() == EditText.VISIBLE);
    return true;
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.import_contacts, menu);
    return true;
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns false for any item not handled here.
    super.onOptionsItemSelected(item);
    switch (item.getItemId()) {
      case R.id.mItemSend:
        showConfirmDialog();
        return true;
      case R.id.mItemBack:
        backAction();
        return true;
      case R.id.mItemImportSourceContact:
        // Contact type 2: source account
        Intent intent = new Intent(this, ContactsActivity.class);
        // The typeIndex value decides which field onResume fills: SOURCE_MEGA goes to the source
        // account and SOURCE_BANK to the target account.
        intent.putExtra("typeIndex", EMContact.SOURCE_MEGA);
        intent.putExtra("isPopup", true);
        startActivity(intent);
        return true;
      case R.id.mItemImportTargetContact:
        // Contact type 0: target account
        intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("typeIndex", EMContact.SOURCE_BANK);
        intent.putExtra("isPopup", true);
        startActivity(intent);
        return true;
    }
    return false;
  }


  //------------------------------ OVERRIDDEN ACTIONS --------------------------------

  @Override
  public void onResume() {
    // Runs when the user comes back from ContactsActivity; a selected contact is applied once, and
    // the selection is then reset so later resumes do not write it again.
    super.onResume();
    MainApplication app = MainApplication.getInstance();
    EMContact contact = app.getSelectedContact();
    if (contact != null) {
      // Received from ContactsActivity activity
      if (app.getContactType() == EMContact.SOURCE_MEGA) {
        if (edtSourceAccount != null) {
          edtSourceAccount.setText(contact.getAccountNumber());
        }
      } else if (app.getContactType() == EMContact.SOURCE_BANK) {
        if (edtTargetAccount != null) {
          edtTargetAccount.setText(contact.getAccountNumber());
        }
      }
      app.resetSelectedContact();
    }
  }

  //------------------------------ DIALOG --------------------------------

  @Override
  protected Dialog onCreateDialog(int id) {
    // Only SHOW_CONFIRM builds a dialog; any other id returns null. The summary is built here, so
    // it reflects the fields only because showConfirmDialog removes the cached dialog before each
    // show.
    Dialog dialog = null;
    switch (id) {
      case SHOW_CONFIRM: {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_confirm);
        if (txtTitle != null) {
          dialog.setTitle(txtTitle.getText());
        } else {
          dialog.setTitle(R.string.title_dialog_inform);
        }
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);

        TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
        String strSourceAccount = edtSourceAccount.getText().toString();
        String strTargetAccount = edtTargetAccount.getText().toString();
        String strAmount = edtAmount.getText().toString();
        String strBankCode = edtBankCode.getText().toString();
        String strBank = strBankCode;
        // Same rule as sendAction: a listed bank is shown by name and the last entry by the typed
        // code.
        if (spinBank.getSelectedItemId() < (spinBank.getCount() - 1)) {
          strBank = spinBank.getSelectedItem().toString();
        }
        // Empty account fields, left that way when the spinner is at position 0, are shown as
        // default account text rather than blank.
        if (strSourceAccount.equals("")) {
          strSourceAccount = getString(R.string.msg_default_epurse_account);
        }
        if (strTargetAccount.equals("")) {
          strTargetAccount = getString(R.string.msg_default_account);
        }
        // The format string takes its arguments in this order: amount, source account, target
        // account, bank. Its result is parsed as HTML, so markup in the resource is rendered.
        String str = String.format(MainApplication.getInstance().getString(R.string.confFormat_mega_withdraw), strAmount, strSourceAccount, strTargetAccount, strBank);
        if (txtContent != null) {
          txtContent.setText(Html.fromHtml(str));
        }
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelDlg);
        if (btnCancel != null) {
          btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              dismissDialog(SHOW_CONFIRM);
            }
          });
        }
        Button btnOk = (Button) dialog.findViewById(R.id.btnOkDlg);
        if (btnOk != null) {
          btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // The dialog is dismissed before sending, so an error alert raised by sendAction is
              // not left behind the confirm dialog.
              dismissDialog(SHOW_CONFIRM);
              sendAction();
            }
          });
        }
      }
    }
    return dialog;
  }

}
