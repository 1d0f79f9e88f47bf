/*
 * Shows a list of bills, either the waiting-bill inbox kept in EMStore or bills returned by a
 * query and passed in through Intent extras. onCreate first calls parseResponse to fill billItems.
 * If it has a list, it builds the list screen bound through BillItemAdapter; if not, it switches
 * to a dialog theme and shows the response text as a message. Tapping a row records selectedItem
 * and selectedIndex and opens a detail dialog whose buttons pay, delete or save that bill.
 * onResume rebinds the list when flags in MainApplication or EMStore report that the bills
 * changed.
 */
package com.caltatec.emobile.form.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.ServiceFunction;

import java.util.ArrayList;

public class BillItemsActivity extends Activity{
	/**
	 * Dialog id shared by removeDialog, showDialog, dismissDialog and onCreateDialog for the bill
	 * detail dialog.
	 */
	public static final int SHOW_DETAIL_WAIT_BILL_ID = 1;
	
	/**
	 * Raw response text from the "responseString" extra, also used as the message shown when no
	 * bill list is found.
	 */
	private String theResponseString;
	private ResponseMessage theResponseMessage = null;
	/**
	 * Records whether the latest parsing stage in parseResponse succeeded; each stage overwrites
	 * it.
	 */
	private boolean isResponseFormat = false;
	private boolean isNewMessage;
	private int resultCode;
	/**
	 * Starts as ServiceFunction.Unset; parseResponse copies it onto the response message only when
	 * it differs from Unset.
	 */
	private int serviceFunction = ServiceFunction.Unset;
	
	/**
	 * True, which is also the default when the extra is missing, selects the waiting-bill inbox;
	 * false selects a queried-bill result.
	 */
	private boolean isWaitBillInbox = true;
	//Layout
	private ListView ltvMsgs;
	BillItemAdapter listBillsAdapter;
	ArrayList<BillItem> billItems;
	BillItem selectedItem;
	/**
	 * Position in billItems of the row last tapped, read together with selectedItem by the dialog
	 * actions.
	 */
	public int selectedIndex;
	BillItem selectedResMsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme depends on whether parseResponse produced a list, so it runs first and the
		// theme is set before super.onCreate.
		parseResponse();
		if(billItems != null) {
			super.setTheme(android.R.style.Theme);
			super.onCreate(savedInstanceState);

			setContentView(R.layout.form_bill_items);
			TextView txtTitle = (TextView) findViewById(R.id.txt_title);
			
			// In inbox mode the list already comes from EMStore's waiting bills, so the button
			// that adds all bills to that store is hidden.
			if(isWaitBillInbox) {
				if(txtTitle != null) {
					txtTitle.setText(R.string.btitle_wait_bill_inbox);
				}
				Button btnSaveAll = (Button) findViewById(R.id.btnSaveAll);
				if(btnSaveAll != null) {
					btnSaveAll.setVisibility(View.GONE);
				}
			} else {
				if(txtTitle != null) {
					txtTitle.setText(R.string.btitle_queried_bills);
				}
			}
			ltvMsgs = (ListView)findViewById(R.id.ltv_list_msg);
			
			bindListContent();
		} else {
			// No list was obtained, so the activity becomes a full-width, untitled, full-screen
			// dialog; requestWindowFeature has to come before setContentView.
			super.setTheme(android.R.style.Theme_Dialog);
			super.onCreate(savedInstanceState);
			
			getWindow().setLayout(
					ViewGroup.LayoutParams.FILL_PARENT
					, ViewGroup.LayoutParams.WRAP_CONTENT
			);

			//full screen
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			
			setContentView(R.layout.response);
			
			modifyNoItemGUI();
		}
		// Runs in both modes; every view lookup is null-checked, so controls missing from the
		// chosen layout are skipped.
		initViewsEvent();
	}
	/*
	 * Điều chỉnh tiêu đề và nội dung thông báo khi không có hoá đơn
	 */
	protected void modifyNoItemGUI() {
		//Modify nội dung tiêu đề giao diện thông báo cho người dùng
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		if(txtTitle != null) {
			// A result code of zero or below gets the inform title and a positive one gets the
			// error title; parseResponse defaults it to MsgSender.SUCCESS.
			if(resultCode <= 0) {
				txtTitle.setText(R.string.title_dialog_inform);
			} else {
				txtTitle.setText(R.string.title_dialog_error);
			}
		}
		//Modify nội dung thông báo cho người dùng
		TextView txtMessage = (TextView) findViewById(R.id.txt_message);
		
		// Uses text formatted from the parsed response message when there is one, otherwise the
		// raw string, which parseResponse sets to err_response_message if it was null.
		if(theResponseMessage != null) {
			txtMessage.setText(
					EMGUIConst.getResponseMessageString(theResponseMessage)
			);
		} else {
			txtMessage.setText(theResponseString);
		}
		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		if(btnDelete != null) {
			btnDelete.setVisibility(View.GONE);
		}
	}
	private void parseResponse() {
		// Inbox mode reads no other extra: its list comes straight from EMStore.
		isWaitBillInbox = getIntent().getBooleanExtra("isWaitBillInbox", true);
		if(!isWaitBillInbox) {
			isNewMessage = getIntent()
					.getBooleanExtra("isNewMessage", true);
			resultCode = getIntent()
					.getIntExtra("resultCode", MsgSender.SUCCESS);
	
			theResponseString = getIntent()
					.getStringExtra("responseString");
			Object resObj = getIntent().getSerializableExtra("responseObject");
			Object billObj = getIntent().getSerializableExtra("billItems");
	
			isResponseFormat = false;
			// Takes the message from the "responseObject" extra. A failed cast falls back to the
			// error text. If the extra is absent and the call succeeded, a message is unpacked
			// from the raw string. Any exception clears both the message and the flag.
			try {
				if(resObj != null) {
					try {
						theResponseMessage = (ResponseMessage) resObj;
						isResponseFormat = true;
					} catch(Exception e1) {
						if(theResponseString == null) {
							theResponseString = getString(R.string.err_response_message);
						}
						isResponseFormat = false;
					}
				} else {
					theResponseMessage = null;
				}
				if(!isResponseFormat) {
					if(theResponseString != null && resultCode == MsgSender.SUCCESS 
							&& theResponseMessage == null) {
						theResponseMessage = new ResponseMessage();
						theResponseMessage
							.unpack(theResponseString, "");
						
						isResponseFormat = true;
					}
				}
				// Copies serviceFunction only for a new, parsed message and only when it is set.
				if(isNewMessage && isResponseFormat && serviceFunction != ServiceFunction.Unset) {
					theResponseMessage.serviceFunction = serviceFunction;
				}
			} catch(Exception e) {
				Log.e("EMobile", e.toString());
				theResponseMessage = null;
				isResponseFormat = false;
			}
			//Lay thong tin danh sach hoa don
			billItems = null;
			if(billObj != null) {
				try {
					billItems = (ArrayList<BillItem>) billObj;
					isResponseFormat = true;
				} catch(Exception e) {
					billItems = null;
					isResponseFormat = false;
				}
			}
			if(billItems == null) {
				try {
					String billResponseValue = theResponseString;
					if(theResponseMessage != null) {
						billResponseValue = theResponseMessage.getResponseMsg();
					}
					billItems = BillItem.getBillItems(billResponseValue);
					isResponseFormat = true;
				} 
				catch(Exception e) {
					billItems = null;
					isResponseFormat = false;
				}
			}
			// Without a list, the fallback text gives the dialog something to show. Inside this
			// branch isWaitBillInbox is false, so a found list is always published as
			// MainApplication's current queried bills.
			if(billItems == null) {
				if(theResponseString == null) {
					theResponseString = getString(R.string.err_response_message);
				}
				isResponseFormat = false;
			} else {
				if(isNewMessage || !isWaitBillInbox) {
					MainApplication.getInstance().setCurrentQueriedBills(billItems);
				}
			}
		} else {
			// If the store returns null, onCreate shows the message dialog instead of the list.
			billItems = EMStore.shareInstance().getWaitBillItems();
		}
	}
	/**
	 * Creates a new adapter over the current billItems on each call, so a replaced billItems
	 * reference is picked up.
	 */
	public void bindListContent() {
		listBillsAdapter = new BillItemAdapter(this,
				R.layout.row_bill_item, billItems);
		if(ltvMsgs != null) {
			ltvMsgs.setAdapter(listBillsAdapter);
		}
	}
	/*
	 * Bắt buộc cập nhật lại list để thể hiện thông báo mới
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Only the list screen rebinds; in dialog mode billItems is null.
		if(billItems != null) {
			if(!isWaitBillInbox) {
				MainApplication application = MainApplication.getInstance();
				// Takes the latest queried list only when the application flag is set, and clears
				// the flag either way.
				if(application.isUpdateListBill()) {
					//Cap nhat danh sach hoa don vua mới tra ve khi ở giao diện này
					billItems = application.getCurrentQueriedBills();
					bindListContent();
				}
				application.resetUpdateListBillFlag();
			} else {
				EMStore store = EMStore.shareInstance();
				// Rebinds the same billItems reference and resets the store flag only when it was
				// set.
				if(store.getUpdateWaitBillFlag()) {
					bindListContent();
					store.resetUpdateWaitBillFlag();
				}
			}
		}
	}
	/**
	 * Khởi gán lắng nghe sự kiện nút lệnh
	 */
	protected void initViewsEvent() {
		Button btnBack = (Button) findViewById(R.id.btnBack);
		if(btnBack != null) {
			btnBack.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		//Chọn một dòng trong danh sách hóa đơn để thanh toán
		if(ltvMsgs != null) {
			ltvMsgs.setOnItemClickListener( new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int pos, long id) {
					selectOneBillItem(pos);
				}
			});
		}
		//Các nút lệnh ở dưới
		Button    btnNegative   = (Button) findViewById(R.id.btn_negative);
		if(btnNegative != null) {
			btnNegative.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		Button btnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
		if(btnDeleteAll != null) {
			btnDeleteAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAllBillItems();
				}
			});
		}
		Button btnSaveAll = (Button) findViewById(R.id.btnSaveAll);
		if(btnSaveAll != null) {
			btnSaveAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveAllBillItems();
				}
			});
		}
	}
	/**
	 * Xoá hết hoá đơn trong danh sách
	 */
	protected void deleteAllBillItems() {
		// Queried bills are cleared only on screen; only inbox mode writes the emptied list back
		// to EMStore.
		billItems.clear();
		listBillsAdapter.clear();
		if(isWaitBillInbox) {
			EMStore.shareInstance().saveWaitBillItems(billItems);
		}
		ltvMsgs.refreshDrawableState();
	}
	protected void saveAllBillItems() {
		int status = EMStore.shareInstance()
				.addWaitBills(billItems, false);
		// Success empties the view. ADD_NOT_ALL rebinds and warns that not all bills were added.
		// Any other status leaves the list as it is.
		if(status == EMStore.ADD_SUCCESS) {
			listBillsAdapter.clear();
			ltvMsgs.refreshDrawableState();
		} else if(status == EMStore.ADD_NOT_ALL) {
			bindListContent();
			EMGUIConst.getAlertInform(this
					, R.string.msg_wait_bills_add_not_all)
				.show();
		}
	}
	/*
	 * Khi người dùng chọn một dòng trong danh sách hóa đơn:
	 * hiển thị dialog chi tiết hoá đơn được chọn
	 */
	protected void selectOneBillItem(int position) {
		try {
			// Any exception, such as a position outside billItems, is swallowed and no dialog
			// opens.
			selectedIndex = position;
			selectedItem = billItems.get(position);
			
			// Removing the cached dialog makes onCreateDialog run again, so the dialog shows the
			// newly selected bill and not the first one.
			removeDialog(SHOW_DETAIL_WAIT_BILL_ID);
			showDialog(SHOW_DETAIL_WAIT_BILL_ID);
		} catch(Exception e) {
		}
	}
	/**
	 * Đẩy hoá đơn thanh toán và chuyển sang máy trạng thái thanh toán 
	 * cho hoá đơn được chọn
	 */
	protected void paySelectedItem() {
		if(selectedItem != null) {
			MainApplication app = MainApplication.getInstance();
			// The bill and its index reach the payment screen through MainApplication; the intent
			// only carries QueryBills as the parent service function.
			app.setSelectedBillItem(selectedItem, selectedIndex);
			Intent i = new Intent(this, PaySelectedBillActivity.class);
			i.putExtra("serviceFunctionParent", ServiceFunction.QueryBills);
			startActivity(i);
		}
	}
	protected void deleteSelectedItem() {
		if(selectedItem != null) {
			// Removes the bill by index from billItems and by object from the adapter; only inbox
			// mode saves the updated list to EMStore.
			if(selectedIndex >= 0) {
				billItems.remove(selectedIndex);
				if(isWaitBillInbox) {
					EMStore.shareInstance()
						.saveWaitBillItems(billItems);
				}
				
				listBillsAdapter.remove(selectedItem);
				if(ltvMsgs != null) {
					ltvMsgs.refreshDrawableState();
				}
			}
		}
	}
	protected void saveSelectedItem() {
		// Needs a prior row selection; the outcome of adding the bill to the waiting store decides
		// whether it leaves this list or an alert is shown.
		if(selectedItem != null && selectedIndex >= 0) {
			int result = EMStore
				.shareInstance().addWaitBill(selectedItem, false);
			// Success moves the bill out of this list. ADD_FAIL_BECAUSE_FULL reports that the store
			// is full. Other results report a general failure.
			if(result == EMStore.ADD_SUCCESS) {
				billItems.remove(selectedIndex);
				listBillsAdapter.remove(selectedItem);
				if(ltvMsgs != null) {
					ltvMsgs.refreshDrawableState();
				}
			} else if(result == EMStore.ADD_FAIL_BECAUSE_FULL) {
				EMGUIConst.getAlertInform(this
						, R.string.msg_wait_bills_add_fail_because_full)
					.show();
			} else {
				EMGUIConst.getAlertInform(this
						, R.string.msg_wait_bills_add_fail)
					.show();
			}
		}
	}
	/**
	 * Khởi tạo dialog hiển thị chi tiết hoá đơn trong danh sách
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only SHOW_DETAIL_WAIT_BILL_ID is handled; any other id returns null.
		switch(id) {
		case SHOW_DETAIL_WAIT_BILL_ID:
			dialog = new Dialog(this);
			// Inbox and queried modes use different dialog layouts. Each button below is wired
			// only if that layout has it, so a layout offers just the actions it contains.
			if(isWaitBillInbox) {
				dialog.setContentView(R.layout.dialog_wait_bill);
			} else {
				dialog.setContentView(R.layout.dialog_queried_bill);
			}
			String title = getString(R.string.title_dialog_view_detail);
			dialog.setTitle(title);
			dialog.getWindow().setLayout(
					ViewGroup.LayoutParams.FILL_PARENT
					, ViewGroup.LayoutParams.WRAP_CONTENT
			);
			// Fills the same three texts and the same summary format as the list rows in
			// BillItemAdapter.
			String dateString = EMConst.getDateTimeString(
					selectedItem.getCreatedDate(),
					EMConfig.shareInstance().getInboxItemDateFormat()
			);
			
			TextView txtRowDate = (TextView) dialog.findViewById(R.id.txtRowDate);
			TextView txtRowContent = (TextView)dialog.findViewById(R.id.txtRowContent);
			TextView txtRowDetail = (TextView)dialog.findViewById(R.id.txtRowDetail);
			
			if(txtRowDate != null) {
				txtRowDate.setText(dateString);
			}
			String msgTemplate = MainApplication.getInstance()
					.getString(R.string.msgFormat_view_bill);
			String infoString = String.format(msgTemplate
					, selectedItem.getBillCode()
					, selectedItem.getProductId()
					, selectedItem.getAmount()
					, selectedItem.getMonth()
			);
			if(txtRowContent != null) {
				txtRowContent.setText(Html.fromHtml(infoString));
			}
			if(txtRowDetail != null) {
				txtRowDetail.setText(selectedItem.getProductId());
			}
			Button btnPay = (Button)dialog.findViewById(R.id.btnDialogPay);
			if(btnPay != null) {
				btnPay.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each action button runs its action and then dismisses the dialog; Pay
						// starts the payment activity before dismissing.
						paySelectedItem();
						dismissDialog(SHOW_DETAIL_WAIT_BILL_ID);
					}
				});
			}
			Button btnDelete = (Button)dialog.findViewById(R.id.btnDialogDelete);
			if(btnDelete != null) {
				btnDelete.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteSelectedItem();
						dismissDialog(SHOW_DETAIL_WAIT_BILL_ID);
					}
				});
			}
			Button btnSave = (Button)dialog.findViewById(R.id.btnDialogSave);
			if(btnSave != null) {
				btnSave.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveSelectedItem();
						dismissDialog(SHOW_DETAIL_WAIT_BILL_ID);
					}
				});
			}
			Button btnCancel = (Button)dialog.findViewById(R.id.btnDialogCancel);
			if(btnCancel != null) {
				btnCancel.setOnClickListener( new OnClickListener() {
					@Override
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
