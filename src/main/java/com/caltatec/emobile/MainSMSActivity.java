/*
 * Serves as the app's main menu, as a full-screen list of queried bills, or as a dialog-styled
 * reply viewer, chosen in onCreate from the isResponsePopup extra and the parsed reply. In popup
 * mode parseResponse reads the reply from saved state or intent extras and, only for fresh
 * messages, records it (inbox, activation, account change, paid bills). It then decides between
 * the bill list and the reply dialog. Shared fields such as theResponseMessage, billItems,
 * selectedItem and selectedIndex carry state between parsing, layout setup, button handlers and
 * the managed dialogs. The theme and window features must be chosen before the content view is
 * set, which is why parsing runs before super.onCreate in the popup branch.
 */
package com.caltatec.emobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.entity.LogRequest;
import com.caltatec.emobile.entity.PaidBillItem;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.form.PreferencesActivity;
import com.caltatec.emobile.form.bill.BillItemAdapter;
import com.caltatec.emobile.form.bill.PaySelectedBillActivity;
import com.caltatec.emobile.form.inbox.InboxActivity;
import com.caltatec.emobile.menu.BankActivity;
import com.caltatec.emobile.menu.BillActivity;
import com.caltatec.emobile.menu.MegaActivity;
import com.caltatec.emobile.menu.PurchaseActivity;
import com.caltatec.emobile.menu.TopupActivity;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.ServiceFunction;

import java.io.Serializable;
import java.util.ArrayList;

public class MainSMSActivity extends Activity {
	
	/**
	 * Managed dialog ids passed to showDialog, removeDialog and dismissDialog; onCreateDialog
	 * switches on them.
	 */
	private static final int PASSWORD_DIALOG_ID = 1;
	public static final int SHOW_DETAIL_WAIT_BILL_ID = 2;
	
	/**
	 * False means the plain main-menu layout; true means this instance shows a reply.
	 */
	private boolean isResponsePopup = false;
	/**
	 * Inbox position from the "position" extra, -1 by default; processDeleteMessage uses it to
	 * delete the stored message.
	 */
	private int currentPosition = -1;
	
	private ResponseMessage theResponseMessage = null;
	private String theResponseString;
	/**
	 * True once theResponseMessage holds a usable object, either cast from an extra or unpacked
	 * from the raw string; it governs how text is shown and whether the object is saved on
	 * recreation.
	 */
	private boolean isResponseFormat = false;
	/**
	 * Defaults to MsgSender.SUCCESS; modifyResponseGUI treats values <= 0 as informational and > 0
	 * as errors.
	 */
	private int resultCode;
	private int serviceFunction = ServiceFunction.Unset;
	
	ArrayList<BillItem> billItems = null;
	BillItemAdapter listBillsAdapter;
	/**
	 * Set only when a bill-query reply parsed into a bill list; onResume checks it before
	 * refreshing the list.
	 */
	private boolean isBillItems = false;
	/**
	 * Defaults to true; false means the reply was reopened from the inbox, so no side effects run
	 * and the delete button is shown.
	 */
	private boolean isNewMessage;
	private ListView ltvMsgs;
	
	/**
	 * Position and object of the bill whose detail dialog was last opened, saved across
	 * recreation.
	 */
	private int selectedIndex = -1;
	private BillItem selectedItem = null;
	// the reply as this screen showed it before being recreated (after a rotation, say)
	private ResponseMessage restoredMessage = null;
	
	/**
	 * True when the bill list comes from stored waiting bills, so deletions are written back to
	 * the store.
	 */
	private boolean isWaitBillInbox = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra must be read before super.onCreate because it decides which theme and layout
        // to apply.
        isResponsePopup = getIntent().getBooleanExtra("isResponsePopup", false);
        if (!isResponsePopup) {
        	super.setTheme(android.R.style.Theme);
            super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	        
	        TextView title = (TextView) findViewById(R.id.txt_title);
        	if (title != null) {
        		title.setText(R.string.mtitle_main);
        		registerForContextMenu(title);
        	}
        } else {
        	// A non-null restored message means the reply was already processed before recreation,
        	// so parseResponse skips its side effects.
        	restoredMessage = savedInstanceState == null ? null
        			: (ResponseMessage) savedInstanceState.getSerializable("oneResponseMessage");
        	// Parsing runs before super.onCreate because whether the reply holds bills decides
        	// between the full-screen and the dialog theme.
        	parseResponse();
        	
        	// An empty or unparsed bill list falls through to the plain reply dialog.
        	if (isBillItems && billItems != null && billItems.size() != 0) {
        		super.setTheme(android.R.style.Theme);
	    		super.onCreate(savedInstanceState);
	            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            setContentView(R.layout.form_bill_items);
	            
	            modifyGUIForBillItems();
	            // Restored here, in onCreate, because the framework rebuilds managed dialogs after
	            // onCreate, and the detail dialog reads selectedItem.
	            if (savedInstanceState != null) {
	            	// the bill whose details were open
	            	selectedIndex = savedInstanceState.getInt("selectedIndex", -1);
	            	selectedItem = (BillItem) savedInstanceState.getSerializable("selectedItem");
	            }
        	} else {
	            // A reply without bills is shown with the system dialog theme over the previous
	            // screen.
	            super.setTheme(android.R.style.Theme_Dialog);
	            super.onCreate(savedInstanceState);
	            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            setContentView(R.layout.response);
	            
	            modifyResponseGUI();
        	}
        }
        
        // Runs for all three layouts; each lookup is null-checked because each layout holds only
        // some of these buttons.
        initViewsEvent();
    }
	
	/**
	 * Fills the reply fields from intent extras, builds or casts the ResponseMessage, runs side
	 * effects for new replies, and extracts bill or paid-bill data.
	 */
	protected void parseResponse() {
		isWaitBillInbox = getIntent().getBooleanExtra("isWaitBillInbox", false);
		isNewMessage = getIntent().getBooleanExtra("isNewMessage", true);
		theResponseString = getIntent().getStringExtra("response");
		resultCode = getIntent().getIntExtra("resultCode", MsgSender.SUCCESS);
        serviceFunction = getIntent().getIntExtra("serviceFunction", ServiceFunction.Unset);
        // The restored message wins over the intent extra so a recreated screen shows the already
        // rewritten text instead of reprocessing the original.
        Serializable serializable = restoredMessage != null ? restoredMessage
        		: getIntent().getSerializableExtra("oneResponseMessage");
        currentPosition = getIntent().getIntExtra("position", -1);
        
        try {
            isResponseFormat = false;
            if (serializable != null) {
            	try {
	                // A failed cast falls back to the raw string, with a generic error text if
	                // none was given.
	                theResponseMessage = (ResponseMessage) serializable;
	                isResponseFormat = true;
            	} catch (Exception e2) {
            		if (theResponseString == null) {
            			theResponseString = getString(R.string.err_response_message);
            		}
            		isResponseFormat = false;
            	}
            } else {
            	theResponseMessage = null;
            }
            // The raw string is unpacked only when no object came in and the send result was
            // SUCCESS; error strings are shown as plain text.
            if ((!isResponseFormat) && (theResponseString != null) && (resultCode == MsgSender.SUCCESS) &&
            		(theResponseMessage == null)) {
            	theResponseMessage = new ResponseMessage();
            	theResponseMessage.unpack(theResponseString, "");
            	isResponseFormat = true;
            }
            // Side effects run once per reply: never for inbox reopenings and never after
            // recreation, so the inbox is not written twice.
            if (isNewMessage && isResponseFormat && restoredMessage == null) {
                // A service function passed in the intent overrides the one carried by the
                // message.
                if (serviceFunction != ServiceFunction.Unset) {
                	theResponseMessage.serviceFunction = serviceFunction;
                }
                processResponseMessage(theResponseMessage);
            }
        } catch (Exception e) {
        	Log.e("EMobile", e.toString());
            isResponseFormat = false;
        }
        
        // A "BILL" reply is split by its service code: bill queries become a list, bill payments
        // update stored bills.
        if (theResponseMessage != null) {
        	if (theResponseMessage.getResponseType().equals("BILL") &&
        			theResponseMessage.getServiceCode().equals(EMConfig.shareInstance().
        					getText("SERV_SYNT_QUERY_BILLS"))) {
	            billItems = null;
        		try {
	            	billItems = BillItem.getBillItems(theResponseMessage == null ? 
	            			theResponseString : theResponseMessage.getResponseMsg());
	            	isBillItems = true;
	            	// Publishing to the application is skipped only when an old message is
	            	// reopened from the wait-bill inbox.
	            	if (isNewMessage || !isWaitBillInbox) {
	            		MainApplication.getInstance().setCurrentQueriedBills(billItems);
	            	}
        		} catch (Exception e) {
        			billItems = null;
        			isBillItems = false;
        		}
        	} else if (theResponseMessage.getResponseType().equals("BILL") &&
        			theResponseMessage.getServiceCode().equals(EMConfig.shareInstance().
        					getText("SERV_SYNT_BILL_PAYMENT"))) {
        		try {
	            	ArrayList<PaidBillItem> paidItems = PaidBillItem.getPaidBillItems(theResponseMessage == null ? 
	            			theResponseString : theResponseMessage.getResponseMsg());
	            	// Stores are updated only for a fresh, unrestored reply with at least one paid
	            	// item; the shown text becomes the first item's short info.
	            	if (isNewMessage && restoredMessage == null && paidItems != null && paidItems.size() > 0) {
		            	MainApplication.getInstance().updateQueriedBills(paidItems);
		            	EMStore.shareInstance().updateWaitBills(paidItems);
		            	EMStore.shareInstance().addPaidBills(paidItems);
	            	
		            	theResponseMessage.setResponseMsg(paidItems.get(0).getShortInfo());
	            	}
        		} catch (Exception e) {
        		}
        	}
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The message is saved only when it is an object; otherwise the raw string is read again
		// from the intent. The selection is always saved, as -1 and null when nothing is selected.
		super.onSaveInstanceState(outState);
		if (isResponseFormat)
			outState.putSerializable("oneResponseMessage", theResponseMessage);
		outState.putInt("selectedIndex", selectedIndex);
		outState.putSerializable("selectedItem", selectedItem);
	}
	
	/**
	 * Only the bill-list layout has this list view, so ltvMsgs stays null in the other layouts.
	 */
	protected void modifyGUIForBillItems() {
		TextView title = (TextView) findViewById(R.id.txt_title);
    	if (title != null) {
    		title.setText(R.string.btitle_queried_bills);
    	}
    	ltvMsgs = (ListView) findViewById(R.id.ltv_list_msg);
		bindListBillsContent();
	}
	
	/**
	 * Builds a fresh adapter over the current billItems each time; used at creation, after the
	 * application reports a changed list, and after a partial save.
	 */
	protected void bindListBillsContent() {
		listBillsAdapter = new BillItemAdapter(this, R.layout.row_bill_item, billItems);
		if (ltvMsgs != null) {
			ltvMsgs.setAdapter(listBillsAdapter);
		}
	}
	
	/**
	 * The title follows resultCode, the text prefers the formatted message, a "CONF" reply gains a
	 * confirm button, and delete is shown only for reopened inbox messages.
	 */
	protected void modifyResponseGUI() {
		TextView title = (TextView) findViewById(R.id.txt_title);
		if (resultCode <= 0) {
			title.setText(R.string.title_dialog_inform);
		} else {
			title.setText(R.string.title_dialog_error);
		}
		
		TextView message = (TextView) findViewById(R.id.txt_message);
		if (isResponseFormat && (theResponseMessage != null)) {
			message.setText(EMGUIConst.getResponseMessageString(theResponseMessage));
		} else {
			message.setText(this.theResponseString);
		}
		
		boolean isConfirm = isResponseFormat ? (theResponseMessage != null && 
				theResponseMessage.getResponseType().equals("CONF")) 
				: false;
		if (isConfirm) {
			Button btn = (Button) findViewById(R.id.btn_positive);
			if (btn != null) {
				btn.setVisibility(Button.VISIBLE);
			}
			btn = (Button) findViewById(R.id.btn_negative);
			if (btn != null) {
				btn.setText(R.string.btn_cancel);
			}
		}
		
		if (isNewMessage) {
			Button btn = (Button) findViewById(R.id.btn_delete);
			if (btn != null) {
				btn.setVisibility(Button.GONE);
			}
		} else {
			Button btn = (Button) findViewById(R.id.btn_delete);
			if (btn != null) {
				btn.setVisibility(Button.VISIBLE);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the application flags its queried-bill list as changed, the list is reloaded from
		// it; the flag is reset on every resume so the same change is not rebound twice.
		if (isBillItems && billItems != null) {
			MainApplication app = MainApplication.getInstance();
			if (app.isUpdateListBill()) {
				billItems = app.getCurrentQueriedBills();
				bindListBillsContent();
			}
			app.resetUpdateListBillFlag();
		}
	}
	
	protected void initViewsEvent() {
		Button btn = (Button) findViewById(R.id.btnMainBank);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    changeSubView(EMConst.FunctionBank);
                }
            });	
		}
		btn = (Button) findViewById(R.id.btnMainTopup);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    changeSubView(EMConst.FunctionTopup);
                }
            });	
		}
		btn = (Button) findViewById(R.id.btnMainInbox);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    changeSubView(EMConst.FunctionInbox);
                }
            });	
		}
		btn = (Button) findViewById(R.id.btnMainSetting);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    changeSubView(EMConst.FunctionSetting);
                }
            });	
		}
		btn = (Button) findViewById(R.id.btn_positive);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	processConfirmButton();
                }
            });	
		}
		btn = (Button) findViewById(R.id.btn_negative);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	finish();
                }
            });	
		}
		btn = (Button) findViewById(R.id.btn_delete);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	processDeleteMessage();
                }
            });	
		}
		
		btn = (Button) findViewById(R.id.btnBack);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	finish();
                }
            });	
		}
		// Item clicks are wired only when the bill-list layout supplied the list view.
		if (ltvMsgs != null) {
			ltvMsgs.setOnItemClickListener(new OnItemClickListener() {
			    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			    	selectOneBillItem(position);
			    }
			});
		}
		
		btn = (Button) findViewById(R.id.btnDeleteAll);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	deleteAllBillItems();
                }
            });	
		}
		btn = (Button) findViewById(R.id.btnSaveAll);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	saveAllBillItems();
                }
            });	
		}
	}
	
	/**
	 * Clears the list in memory only; nothing in the store changes here.
	 */
	protected void deleteAllBillItems() {
		billItems.clear();
		listBillsAdapter.clear();
		ltvMsgs.refreshDrawableState();
	}
	
	/**
	 * ADD_SUCCESS empties the shown list; ADD_NOT_ALL rebinds the list and warns the user; any
	 * other result leaves the screen as it is.
	 */
	protected void saveAllBillItems() {
		int result = EMStore.shareInstance().addWaitBills(billItems, false);
		if (result == EMStore.ADD_SUCCESS) {
			listBillsAdapter.clear();
			ltvMsgs.refreshDrawableState();
		} else if (result == EMStore.ADD_NOT_ALL) {
			bindListBillsContent();
			EMGUIConst.getAlertInform(this, R.string.msg_wait_bills_add_not_all).show();
		}
	}
	
	/**
	 * Records the tapped bill and opens its detail dialog; an out-of-range position throws from
	 * get and is swallowed, so no dialog opens.
	 */
	protected void selectOneBillItem(int pos) {
		try {
			selectedIndex = pos;
			selectedItem = billItems.get(pos);
			
			// recreate the dialog so it shows the newly selected bill
			removeDialog(SHOW_DETAIL_WAIT_BILL_ID);
			showDialog(SHOW_DETAIL_WAIT_BILL_ID);
		} catch (Exception e) {}
	}
	
	/**
	 * Hands the bill and its index to the application, then opens the payment screen with
	 * QueryBills as the parent function.
	 */
	protected void paySelectedItem() {
		if (selectedItem != null) {
			MainApplication.getInstance().setSelectedBillItem(selectedItem, selectedIndex);
			Intent intent = new Intent(this, PaySelectedBillActivity.class);
			intent.putExtra("serviceFunctionParent", ServiceFunction.QueryBills);
			startActivity(intent);
		}
	}
	
	/**
	 * Removes by index from billItems and by object from the adapter; the store is rewritten only
	 * in wait-bill inbox mode.
	 */
	protected void deleteSelectedItem() {
		if (selectedItem != null) {
			if (selectedIndex >= 0) {
				billItems.remove(selectedIndex);
				if (isWaitBillInbox) {
					EMStore.shareInstance().saveWaitBillItems(billItems);
				}
				listBillsAdapter.remove(selectedItem);
		        if (ltvMsgs != null) {
		        	ltvMsgs.refreshDrawableState();
		        }
			}
		}
	}
	
	/**
	 * Maps a menu id to its screen; ids without a case do nothing. The main layout wires only
	 * Bank, Topup, Inbox and Setting.
	 */
	protected void changeSubView(int iMenuID) {
		switch (iMenuID) {
		case EMConst.FunctionBank:
			startActivity(new Intent(this, BankActivity.class));  
			break;
		case EMConst.FunctionMega:
			startActivity(new Intent(this, MegaActivity.class));  
			break;
		case EMConst.FunctionTopup:
			startActivity(new Intent(this, TopupActivity.class));  
			break;
		case EMConst.FunctionBill:
			startActivity(new Intent(this, BillActivity.class));  
			break;
		case EMConst.FunctionPurchase:
			startActivity(new Intent(this, PurchaseActivity.class));  
			break;
		case EMConst.FunctionInbox:
			startActivity(new Intent(this, InboxActivity.class));  
			break;
		case EMConst.FunctionSetting:
			startActivity(new Intent(this, PreferencesActivity.class));  
			break;
		}
	}
	
	/**
	 * Rewrites the reply text by type before it is stored: "ACTI" becomes a success or failure
	 * note, and "CONF" quotes the logged request found by the header's random id, or an expiry
	 * note with the transaction number. Other types with the change-account service code and
	 * response code "0" promote the temporary command code to Bank or Mega. The inbox insert at
	 * the end stores the rewritten text.
	 */
	protected void processResponseMessage(ResponseMessage theResponseMessage) {
		EMConfig config = EMConfig.shareInstance();
		boolean isUpdateActive = false;
		String resultMsg = "";
		
		if (theResponseMessage.getResponseType().equals("ACTI")) {
        	resultMsg = getString(R.string.msg_active_successfully);
			if (theResponseMessage.getResponseCode().equals("0")) {
				isUpdateActive = true;
			} else {
				resultMsg = getString(R.string.err_active_fail);
			}
			theResponseMessage.setResponseMsg(resultMsg);
		} else if (theResponseMessage.getResponseType().equals("CONF")) {
			LogRequest logRequest = EMStore.shareInstance().readLogRequest(theResponseMessage.getHeader().getRandomID());
			if (logRequest != null) {
				resultMsg = String.format(getString(R.string.format_confirm_transaction), 
						logRequest.getContent(), theResponseMessage.getTransNumber());
			} else {
				resultMsg = String.format(getString(R.string.errFormat_confirm_expired), 
						theResponseMessage.getTransNumber());
			}
			theResponseMessage.setResponseMsg(resultMsg);
		} else {
			Log.d("EMobile", "ServiceCode: ");
			if (theResponseMessage.getServiceCode().equals(config.getText("SERV_SYNT_CHANGE_ACCOUNT", ""))) {
				if (theResponseMessage.getResponseCode().equals("0")) {
					config.setCommandCodeFromTemp(serviceFunction == ServiceFunction.BankChangeDefaultAccount ? EMConst.FunctionBank : EMConst.FunctionMega);
				}
			}
		}
		// Activation succeeded: store the phone number when present, set the active flag, then
		// store the device id.
		if (isUpdateActive) {
			if (theResponseMessage.getPhoneNumber() != null) {
				config.setCurrentPhoneNumber(theResponseMessage.getPhoneNumber());
			}
			config.turnActiveFlag();
		}
		if (isUpdateActive) {
			config.setDeviceID(theResponseMessage.getDeviceId());
		}
		
		EMStore.shareInstance().insertOneToInbox(theResponseMessage);
	}
	
	/**
	 * Sends the transaction confirmation with the function group, command code, transaction
	 * number, saved password and IMEI, then closes. An empty saved password opens the password
	 * dialog instead; its send button saves the password and calls back here.
	 */
	protected void processConfirmButton() {
		try {
			String transNum = theResponseMessage.getTransNumber();
			String commandCode = theResponseMessage.getHeader().getCommandCode();
			
			if (MainApplication.getInstance().getSavedPassword().equals(""))
				showDialog(PASSWORD_DIALOG_ID);
			else {
				int groupFunction = ServiceFunction.GetFunctionGroup(serviceFunction);
				MsgSender sender = new MsgSender(this);
				sender.sendTransConfirmMsg(groupFunction, commandCode, transNum, 
						MainApplication.getInstance().getSavedPassword(), getIMEI());
				
				finish();
			}
		} catch (Exception e) {
			Log.e("EMobile", e.toString());
		}
	}
	
	/**
	 * Reads the device id from the telephony service; processConfirmButton sends it with the
	 * confirmation.
	 */
	public String getIMEI() {    
		TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
        return mTelephonyMgr.getDeviceId(); 
    }
	
	private EditText edtDialogPassword = null;
	
	/**
	 * Only a reopened inbox message is deleted, by its stored position; a new reply simply closes
	 * the screen.
	 */
	protected void processDeleteMessage() {
		try {
			if (!isNewMessage) {
				EMStore.shareInstance().deleteOneInInbox(currentPosition);
			}
			finish();
		} catch (Exception e) {
			Log.e("EMobile", e.toString());
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case PASSWORD_DIALOG_ID:
	    	
	        dialog = new Dialog(MainSMSActivity.this);
	        dialog.setContentView(R.layout.dialog_password);
	        dialog.setTitle("Custom Dialog");
	        // Kept in a field so the send handler reads whatever the user typed when the button is
	        // pressed.
	        edtDialogPassword = (EditText) dialog.findViewById(R.id.edtPassword);
	        Button btn = (Button) dialog.findViewById(R.id.btn_dialog_send);
			if (btn != null) {
				btn.setOnClickListener(new OnClickListener() {
	                public void onClick(View v) {
	                	String pass = edtDialogPassword != null ? edtDialogPassword.getText().toString() : "";
	                	MainApplication.getInstance().setSavedPassword(pass);
	                	
	                	dismissDialog(PASSWORD_DIALOG_ID);
	                	
	                	processConfirmButton();
	                }
	            });	
			}
			btn = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
			if (btn != null) {
				btn.setOnClickListener(new OnClickListener() {
	                public void onClick(View v) {
	                	dismissDialog(PASSWORD_DIALOG_ID);
	                }
	            });	
			}
	        return dialog;
	    case SHOW_DETAIL_WAIT_BILL_ID:
	    	dialog = new Dialog(MainSMSActivity.this);
	        dialog.setContentView(R.layout.dialog_wait_bill);
	        dialog.setTitle(R.string.title_dialog_view_detail);
	        // Widens the detail dialog to the screen width, since the default dialog width wraps
	        // its content.
	        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        
	        String dateStr = EMConst.getDateTimeString(selectedItem.getCreatedDate(), 
	        		EMConfig.shareInstance().getInboxItemDateFormat());
	        TextView txtDate = (TextView) dialog.findViewById(R.id.txtRowDate);
	        TextView txtContent = (TextView) dialog.findViewById(R.id.txtRowContent);
	        TextView txtDetail = (TextView) dialog.findViewById(R.id.txtRowDetail);
	        if (txtDate != null) {
	        	txtDate.setText(dateStr);
	        }
	        // Format arguments in order: bill code, product id, amount, month.
	        String content = String.format(MainApplication.getInstance().getString(R.string.msgFormat_view_bill), 
	        		selectedItem.getBillCode(), selectedItem.getProductId(), selectedItem.getAmount(), 
					selectedItem.getMonth());
	        if (txtContent != null) {
	        	txtContent.setText(content);
	        }
	        if (txtDetail != null) {
        		txtDetail.setText(selectedItem.getProductId());
	        }
	        
	        Button btnPay = (Button) dialog.findViewById(R.id.btnDialogPay);
			if (btnPay != null) {
				btnPay.setOnClickListener(new OnClickListener() {
	                public void onClick(View v) {
	                	// Payment starts before the dialog is dismissed; the selection fields stay
	                	// set for the payment hand-off.
	                	paySelectedItem();
	                	dismissDialog(SHOW_DETAIL_WAIT_BILL_ID);
	                }
	            });	
			}
			Button btnDelete = (Button) dialog.findViewById(R.id.btnDialogDelete);
			if (btnDelete != null) {
				btnDelete.setOnClickListener(new OnClickListener() {
	                public void onClick(View v) {
	                	// Deletion uses selectedIndex; the dialog closes whether or not anything
	                	// was removed.
	                	deleteSelectedItem();
	                	dismissDialog(SHOW_DETAIL_WAIT_BILL_ID);
	                }
	            });	
			}
			Button btnCancel = (Button) dialog.findViewById(R.id.btnDialogCancel);
			if (btnCancel != null) {
				btnCancel.setOnClickListener(new OnClickListener() {
	                public void onClick(View v) {
	                	dismissDialog(SHOW_DETAIL_WAIT_BILL_ID);
	                }
	            });	
			}
	        break;
	    }
	    return dialog;
	}
}
