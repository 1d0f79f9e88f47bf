/*
 * Shows a server reply that arrives through the Intent and, the first time a new reply is shown,
 * files it. parseResponse turns the extras, or the copy saved before the screen was recreated,
 * into a ResponseMessage, or keeps them as raw text. processResponseMessage then updates EMConfig
 * and EMStore for activation, confirmation, account-change and bill replies and inserts the reply
 * into the inbox. modifyResponseGUI picks the title, text and buttons from the result. A CONF
 * reply offers a button that sends a transaction confirmation through MsgSender, and the password
 * dialog opens first when MainApplication holds no password.
 */
package com.caltatec.emobile.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.LogRequest;
import com.caltatec.emobile.entity.PaidBillItem;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.ServiceFunction;

import java.io.Serializable;
import java.util.ArrayList;

public class ShowResponseActivity extends Activity {

	public static final int SHOW_DETAIL_WAIT_BILL_ID = 2;

	/**
	 * Set true only when the negative button closes the screen.
	 */
	public boolean isClosed = false;
	/**
	 * True when theResponseMessage holds a structured reply that the text and CONF buttons can
	 * use; when false, the raw string is shown instead.
	 */
	private boolean isResponseFormat;
	/**
	 * Raw reply text from the "response" extra, or an error text when the serializable extra could
	 * not be cast.
	 */
	private String theResponseString;
	private ResponseMessage theResponseMessage = null;
	private int serviceFunction = ServiceFunction.Unset;
	/**
	 * Inbox index that processDeleteMessage removes; -1 when the Intent has no "position" extra.
	 */
	private int posInInbox = -1;
	/**
	 * Defaults to true, so a screen opened without the extra files the reply and hides the delete
	 * button.
	 */
	private boolean isNewMessage;
	// the reply as this screen showed it before being recreated (after a rotation, say)
	private ResponseMessage restoredMessage = null;
	
	/**
	 * Any value above zero switches the title to the error heading, and only MsgSender.SUCCESS
	 * lets raw text be unpacked into a structured reply.
	 */
	private int resultCode = 0;

	// Xử lý dialog nhập mật khẩu khi xác nhận lệnh
	private EditText edtDialogPassword = null;
	
	/**
	 * Id passed to showDialog; onCreateDialog builds the password dialog only for this value.
	 */
	private static final int PASSWORD_DIALOG_ID = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Gọi phân tích tin nhắn để có thể hiện thị nội dung tin hoặc lỗi khi
		// cần thiết
		restoredMessage = savedInstanceState == null ? null
				: (ResponseMessage) savedInstanceState.getSerializable("oneResponseMessage");
		// Runs before the layout is set so that the fields modifyResponseGUI reads are already
		// filled. restoredMessage must be assigned first because it replaces the Intent extra and
		// also stops the reply from being filed a second time.
		parseResponse();

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.response);

		modifyResponseGUI();
		initViewsEvent();
	}

	protected void modifyResponseGUI() {
		TextView tv = (TextView) findViewById(R.id.txt_title);
		// Zero or negative codes get the inform title: for example, resultCode 0 shows the inform
		// title and 2 shows the error title.
		if (resultCode <= 0) {
			tv.setText(R.string.title_dialog_inform);
		} else {
			tv.setText(R.string.title_dialog_error);
		}

		tv = (TextView) findViewById(R.id.txt_message);
		// Structured replies are formatted by EMGUIConst; otherwise the raw string is shown, which
		// may be the error text set in parseResponse.
		if ((isResponseFormat) && (theResponseMessage != null)) {
			tv.setText(EMGUIConst.getResponseMessageString(theResponseMessage));
		} else {
			tv.setText(theResponseString);
		}

		boolean isConfirm;
		// Lệnh xác nhận giao dịch
		isConfirm = false;
		// Only a structured reply of type CONF turns this into a confirmation screen.
		if ((isResponseFormat) && (theResponseMessage != null)) {
			String responseType = theResponseMessage.getResponseType();
			isConfirm = (responseType.equals("CONF"));
		}

		// Shows the positive button, which is wired to processConfirmButton, and relabels the
		// negative button as cancel.
		if ((isResponseFormat) && (isConfirm)) {
			Button btn = (Button) findViewById(R.id.btn_positive);
			if (btn != null)
				btn.setVisibility(View.VISIBLE);

			btn = (Button) findViewById(R.id.btn_negative);
			if (btn != null)
				btn.setText(R.string.btn_cancel);
		}

		// Ẩn nút xoá nếu là tin mới nhận
		if (isNewMessage) {
			Button btn = (Button) findViewById(R.id.btn_delete);
			if (btn != null) 
				btn.setVisibility(View.GONE);

		}
		else {
			// Only messages opened from the inbox can be deleted, because only they have a
			// meaningful posInInbox.
			Button btn = (Button) findViewById(R.id.btn_delete);
			if (btn != null) 
				btn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a structured reply is saved. On recreation, onCreate hands it to parseResponse as
		// restoredMessage, so the reply is shown again without being filed twice; raw text is read
		// from the Intent again instead.
		if (isResponseFormat)
			outState.putSerializable("oneResponseMessage", theResponseMessage);
	}
	
	protected void initViewsEvent() {
		Button btn = (Button) findViewById(R.id.btn_positive);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processConfirmButton();
				}
			});
		}
		
		btn = (Button) findViewById(R.id.btn_negative);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isClosed = true;
					finish();
				}
			});
		}
		
		btn = (Button) findViewById(R.id.btn_delete);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processDeleteMessage();
				}
			});
		}

	}


	/**
	 * Sends the confirmation for the shown reply, using its transaction number and the original
	 * command code. When no password is saved in MainApplication, it opens the password dialog
	 * instead; the dialog's send button stores the typed text and calls this method again. Any
	 * exception, including one from a missing reply, is only logged.
	 */
	protected void processConfirmButton() {
		try {
			// Khi xác nhận phải dùng số giao dịch bỏ vào giúp MsgSender
			String transNumber = theResponseMessage.getTransNumber();

			// CommandCode vẫn phải xác nhận theo CommandCode gốc
			String commandCode = theResponseMessage.getHeader().getCommandCode();

			if (MainApplication.getInstance().getSavedPassword().equals("")) {
				showDialog(PASSWORD_DIALOG_ID);
			} else {
				// The function group sent with the confirmation is derived from the
				// serviceFunction extra.
				int iFunctionGroup = ServiceFunction.GetFunctionGroup(serviceFunction);
				MsgSender theSender = new MsgSender(this);
				theSender.sendTransConfirmMsg(iFunctionGroup, commandCode,
						transNumber, MainApplication.getInstance().getSavedPassword(), getDeviceId(this));
			}
		} catch (Exception e) {
			Log.e("EMobile", e.toString());
		}

	}

	protected void processDeleteMessage () {
		try {
			// A new message has no inbox position to remove, so the screen is only closed.
			if (!isNewMessage) 
				EMStore.shareInstance().deleteOneInInbox(posInInbox);
			finish();
		} catch (Exception e) {
			Log.e("EMobile", e.toString());
		}
	}
	
	/**
	 * On Android 10 (Q) and later, returns the Secure ANDROID_ID. On older versions it returns the
	 * TelephonyManager device id, or ANDROID_ID when that id is null. The telephony lookup goes
	 * through this activity, while the resolver comes from the given context.
	 */
	public String getDeviceId(Context context) {  
	     String deviceId;  
	     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){  
	         deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
	     } else {  
		     final TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		     if (mTelephony.getDeviceId() != null) {  
		         deviceId = mTelephony.getDeviceId();  
		     } else {  
		         deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
		     }  
	     }  
	     return deviceId;  
	}
	
	/**
	 * Returns the TelephonyManager device id directly, without the ANDROID_ID fallback that
	 * getDeviceId uses.
	 */
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	// Xử lý thông điệp trả về
	protected void parseResponse() {
		// Every extra has a default: unless the caller says otherwise, a reply counts as new and
		// successful, with no service function and no inbox position.
		isNewMessage = getIntent().getBooleanExtra("isNewMessage", true);
		resultCode = getIntent().getIntExtra("resultCode", MsgSender.SUCCESS);
		serviceFunction = getIntent().getIntExtra("serviceFunction", ServiceFunction.Unset);
		posInInbox = getIntent().getIntExtra("position", -1);
		theResponseString = getIntent().getStringExtra("response");

		// A message saved before recreation takes precedence over the Intent extra.
		Serializable obj = restoredMessage != null ? restoredMessage
				: getIntent().getSerializableExtra("oneResponseMessage");
		try {
			isResponseFormat = false;

			// Ở đây giả định là nội dung phải có cấu trúc, nếu ko phải rồi xử lý
			// sau
			if (obj != null) {
				try {
					// A failed cast leaves theResponseMessage null, so the raw text, or the error
					// text set below, decides what is shown.
					theResponseMessage = (ResponseMessage) obj;
					isResponseFormat = true;
				} catch (Exception ex) {
					// Không cast được, nếu rỗng thì hiện thông báo lỗi
					if (theResponseString == null) {
						theResponseString = getString(R.string.err_response_message);
					}
					isResponseFormat = false;
				}
			} else {
				theResponseMessage = null;
				isResponseFormat = false;
			}

			// Dự đoán có thể là text, nên ở đây tiếp tục dự đoán là nội dung có
			// cấu trúc ngay từ hederID
			if ((!isResponseFormat) && (theResponseString != null)
					&& resultCode==MsgSender.SUCCESS && (theResponseMessage == null)) {
				// When only raw text came with a successful result, it is unpacked into a new
				// ResponseMessage and treated as structured from here on.
				theResponseMessage = new ResponseMessage();
				theResponseMessage.unpack(theResponseString, "");
				// Xong cũng có thể là kết quả ra là text, chổ này phải dùng theo
				// tính cách của ResponseMsg mới biết được chổ khác thì không
				isResponseFormat = true;
			}
			
			// Update responseMsg and save to database, once: a restored reply was already filed
			if (isNewMessage && isResponseFormat && restoredMessage == null) {
				// A known service function from the Intent overrides the one in the reply before
				// filing, so the inbox entry carries it.
				if (serviceFunction != ServiceFunction.Unset) {
					theResponseMessage.serviceFunction = serviceFunction;
				}
				
				processResponseMessage(theResponseMessage);
			}

		} catch (final Exception e) {
			// Any failure while parsing or filing falls back to showing the raw string.
			Log.e("EMobile", e.toString());
			isResponseFormat = false;
		}

	}
	
	/**
	 * Rewrites the reply text and updates stored state according to the kind of reply. The checks
	 * run in this order: ACTI, CONF, the change-account service code, then a BILL reply for the
	 * bill-payment service. Only the first match runs, and afterwards the reply is inserted into
	 * the inbox. parseResponse passes theResponseMessage here, which is why the bill branch can
	 * use that field directly.
	 */
	protected void processResponseMessage(ResponseMessage theResMsg) {
		// Save some private information into EMConfig file
		EMConfig config = EMConfig.shareInstance();
		boolean bActivate = (theResMsg.getResponseType().equals("ACTI"));
		if (bActivate) {
			String notiMessage = getString(R.string.msg_active_successfully);
			// Response code 0 counts as success. The phone number is taken from the reply; when
			// the reply has none and TCP activation is enabled on the TCP connection, the
			// temporary number stored by BankActivationActivity is used instead and then cleared.
			if (theResMsg.getResponseCode().equals("0")) {
				if ((theResMsg.getPhoneNumber() != null) && (!theResMsg.getPhoneNumber().equals(""))) {
					config.setCurrentPhoneNumber(theResMsg.getPhoneNumber());
				} else if (config.getInt("ENABLE_TCP_ACTIVE", 0) == 1) {
					if (config.getConnectionIndex() == EMConfig.CONNECTION_TCP_INDEX) { // Chỉ xử lý cho TCP
						// Trong trường hợp này lấy Phone người dùng đã nhập
						// trước đó trong lệnh ACTI
						String theTempPhone = config.getTemporaryPhoneNumber();
						if (!(theTempPhone.equals(""))) {
							config.setCurrentPhoneNumber(theTempPhone);
							config.setTemporaryPhoneNumber("");
						}
					}				
				}
				// The active flag and the device ID are stored only on success.
				config.turnActiveFlag();
				// Save DeviceID into EMConfig
				config.setDeviceID(theResMsg.getDeviceId());
			}
			else {
				notiMessage = getString(R.string.err_active_fail);				
			}
			
			theResMsg.setResponseMsg(notiMessage);
			
		} else if (theResMsg.getResponseType().equals("CONF")) {
			// Update process
			LogRequest theLog = EMStore.shareInstance().readLogRequest(theResMsg.getHeader().getRandomID());
			// The log request is looked up by the header's random ID. If it is not found, the
			// reply is shown as an expired confirmation carrying only its transaction number.
			if (theLog!=null) {
				String notiMessage = String.format(getString(R.string.format_confirm_transaction), theLog.getContent(),theResMsg.getTransNumber());
				theResMsg.setResponseMsg(notiMessage);

			} else {
				String notiMessage = String.format(getString(R.string.errFormat_confirm_expired),theResMsg.getTransNumber());
				theResMsg.setResponseMsg(notiMessage);
			}
		}
		else if (theResMsg.getServiceCode().equals(config.getText("SERV_SYNT_CHANGE_ACCOUNT", ""))) {
			// On success, the command code held in temp becomes the bank group's code when the
			// change came from BankChangeDefaultAccount, and the mega group's code otherwise.
			if (theResMsg.getResponseCode().equals("0")) {
				// Save user info
				if (serviceFunction == ServiceFunction.BankChangeDefaultAccount) {
					config.setCommandCodeFromTemp(EMConst.FunctionBank);
				} else {
					config.setCommandCodeFromTemp(EMConst.FunctionMega);
				}
				
			}
		} 
		else if (theResponseMessage.getResponseType().equals("BILL") &&
					theResponseMessage.getServiceCode()
							.equals(EMConfig.shareInstance().getText("SERV_SYNT_BILL_PAYMENT"))) {
			// Update BillStatus
			try {
				// Paid bills are parsed from the reply text. The queried and waiting bills are
				// updated, the paid bills are added, and the message is replaced by the first
				// bill's short info. Errors here are ignored, so the reply still reaches the
				// inbox.
				ArrayList<PaidBillItem> paidBills = PaidBillItem.getPaidBillItems((theResponseMessage==null)?theResponseString:theResponseMessage.getResponseMsg());
				
				if ((isNewMessage) && (paidBills != null) && paidBills.size() > 0) {
					MainApplication.getInstance().updateQueriedBills(paidBills);
					
					EMStore.shareInstance().updateWaitBills(paidBills);
					
					EMStore.shareInstance().addPaidBills(paidBills);
					
					theResponseMessage.setResponseMsg(paidBills.get(0).getShortInfo());
				}
			} catch (Exception e) {
			}		
		}
		// Insert to Inbox
		EMStore.shareInstance().insertOneToInbox(theResMsg);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per managed dialog id and reuses the dialog on later showDialog
		// calls, so edtDialogPassword keeps pointing at the same field. Any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case PASSWORD_DIALOG_ID:
			dialog = new Dialog(ShowResponseActivity.this);
			dialog.setContentView(R.layout.dialog_password);
			dialog.setTitle("Custom Dialog");

			edtDialogPassword = (EditText) dialog.findViewById(R.id.edtPassword);

			Button theButton = (Button) dialog.findViewById(R.id.btn_dialog_send);
			if (theButton != null) {
				theButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The typed password is stored in MainApplication before the retry, so the
						// next processConfirmButton call can send without asking again.
						String pwd = "";
						if (edtDialogPassword != null)
							pwd = edtDialogPassword.getText().toString();

						// Save password into MainApplication (program context)
						MainApplication.getInstance().setSavedPassword(pwd);
						// Dismiss dialog
						dismissDialog(PASSWORD_DIALOG_ID);
						// Do send message
						processConfirmButton();
					}
				});
			}
			theButton = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
			if (theButton != null) {
				theButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancel only closes the dialog; nothing is sent.
						dismissDialog(PASSWORD_DIALOG_ID);
					}
				});
			}

			break;
		}
		return dialog;
	}

}
