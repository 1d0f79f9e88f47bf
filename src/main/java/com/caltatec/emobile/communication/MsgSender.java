/*
 * Builds request messages for bank, Mega, top-up, softpin and bill services and sends them to a
 * back end, either as an SMS to a configured gateway or over a TCP socket, then shows the outcome.
 * Each send method fills a RequestMessage from EMConfig, sets the serviceFunction field, often
 * records a LogRequest in EMStore, packs the message and hands the text to sendOneMessage, which
 * picks SMS or TCP from the connection index. Over TCP, one worker thread writes a length-prefixed
 * frame and a second thread reads the length-prefixed reply. Both report through myHandler, which
 * hides the wait dialog and opens the response screen with the shared resultCode and
 * serviceFunction. sendWebservice instead calls SOAP services on a thread and leaves its results
 * in static fields of the EVN activities.
 */
package com.caltatec.emobile.communication;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;
import com.caltatec.emobile.entity.LogRequest;
import com.caltatec.emobile.entity.MessageHeader;
import com.caltatec.emobile.entity.RequestMessage;
import com.caltatec.emobile.form.bank.BankEvnActivity;
import com.caltatec.emobile.form.bank.BankEvnCustomerActivity;
import com.caltatec.emobile.form.bank.BankEvnListPayActivity;
import com.caltatec.emobile.util.CallSoap;
import com.caltatec.emobile.util.ClientEVN;
import com.caltatec.emobile.util.EMConfig;
import com.caltatec.emobile.util.EMConst;
import com.caltatec.emobile.util.EMGUIConst;
import com.caltatec.emobile.util.EMStore;
import com.caltatec.emobile.util.ServiceFunction;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * One instance is tied to one Activity. Its content, socket, resultCode and serviceFunction fields
 * are read and written by the calling thread, the send and receive threads and the handler. A
 * second send on the same instance overwrites values an earlier request may still be using.
 */
public class MsgSender {

	/**
	 * These are the values of resultCode passed to the response screen. The TCP path moves it from
	 * UNSET to RECEIVE_FAIL once the frame is written. The reader thread then sets SUCCESS, or a
	 * failure path sets one of the exception codes.
	 */
	public final static int UNSET = -1;
	public final static int SUCCESS = 0;
	public final static int FAIL = 1;
	public final static int RECEIVE_FAIL = 2;
	public final static int TIMEOUT_EXCEPTION = 3;
	public final static int OTHER_EXCEPTION = 4;
	
	/**
	 * Used as the context for dialogs, toasts, SMS broadcast receivers and the response screen.
	 */
	private Activity parent;
	/**
	 * This is the text to send. It is set by sendOneMessage or setContent and read later on the
	 * send thread, so changing it before that thread runs changes what gets written.
	 */
	private String content;
	/**
	 * sendTCP's thread opens this socket and the response thread reads and closes it. Each sendTCP
	 * call replaces it with a new Socket.
	 */
	Socket sockTCP = null;
	private int resultCode = UNSET; // -1: chua set, 0: thanh cong; 1: gui loi; 2: nhan loi; 3: qua thoi gian; 4: loi he thong
	/**
	 * Each send method sets this before sending, and myHandler passes it unchanged to the response
	 * screen. sendTransConfirmMsg never assigns it, so it keeps whatever the previous call set.
	 */
	private int serviceFunction = ServiceFunction.Unset;

	
	public MsgSender(Activity parent) {
		this.parent = parent;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Stores body as the content and dispatches it. The SMS index goes to sendSMS and any other
	 * connection index goes to sendTCP.
	 */
	public void sendOneMessage(String body, int connectionType) {
		content = body;
		Log.d("EMobile", "sendOneMessage:content: " + content);
		if (connectionType == EMConfig.CONNECTION_SMS_INDEX) {
			sendSMS();
		} else {
			sendTCP();
		}
	}
	
	/**
	 * The gateway number comes from the SMS_GATEWAY setting, or from the default passed to getText
	 * when the setting is missing. Delivery status is tracked through sendSMSWithStatus.
	 */
	public void sendSMS() {
		String smsGate = EMConfig.shareInstance().getText("SMS_GATEWAY", "");
		sendSMSWithStatus(smsGate, content);
	}
	
	/**
	 * Sends with no sent or delivery intents, so no receiver runs and no wait dialog is shown or
	 * updated.
	 */
	public void sendSMSNoStatus(String phone, String content) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phone, null, content, null, null);		
	}

	/**
	 * Shows a wait dialog, registers one receiver each for the sent and delivered broadcasts, then
	 * sends. Each receiver shows a toast, updates the dialog with the outcome, and unregisters
	 * itself after its first broadcast.
	 */
	public void sendSMSWithStatus(String phone, String content) {
		MainApplication mainApp = MainApplication.getInstance();
		mainApp.showWaitDialog(this.parent, R.string.sms_status_sending, true);
		
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Both PendingIntents use request code 0 and no flags and differ only by action string.
		// That difference keeps them distinct and matched to the SENT and DELIVERED IntentFilters
		// below.
		PendingIntent sentPI = PendingIntent.getBroadcast(this.parent, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this.parent, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		parent.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getResultCode holds the status the SMS service set on the sent broadcast.
				// RESULT_OK means the message left the device, and the other cases are SmsManager
				// error codes. A code not listed shows nothing but still reaches the unregister
				// call.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(parent.getBaseContext(), R.string.sms_status_sent,
							Toast.LENGTH_SHORT).show();
					MainApplication.getInstance().showWaitDialog(parent,
							R.string.sms_status_sent, false);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(parent.getBaseContext(),
							R.string.sms_status_generic_failure, Toast.LENGTH_SHORT).show();
					MainApplication.getInstance().showWaitDialog(
							parent, R.string.sms_status_generic_failure, false);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(parent.getBaseContext(), R.string.sms_status_radio_off,
							Toast.LENGTH_SHORT).show();
					MainApplication.getInstance().showWaitDialog(
							parent, R.string.sms_status_radio_off, false);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(parent.getBaseContext(), R.string.sms_status_null_pdu,
							Toast.LENGTH_SHORT).show();
					MainApplication.getInstance().showWaitDialog(
							parent, R.string.sms_status_null_pdu, false);
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(parent.getBaseContext(), R.string.sms_status_no_service,
							Toast.LENGTH_SHORT).show();
					MainApplication.getInstance().showWaitDialog(
							parent, R.string.sms_status_no_service, false);
					break;

				}
				// Unregistering inside onReceive limits each receiver to one broadcast. Every
				// sendSMSWithStatus call registers a fresh pair.
				parent.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		parent.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The delivery report carries RESULT_OK or RESULT_CANCELED as set by the SMS
				// service. Any other code falls through to unregistering without a message.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(parent.getBaseContext(),
							R.string.sms_status_delivered, Toast.LENGTH_SHORT).show();
					MainApplication.getInstance().showWaitDialog(
							parent, R.string.sms_status_delivered, false);
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(parent.getBaseContext(),
							R.string.sms_status_not_delivered, Toast.LENGTH_SHORT)
							.show();
					MainApplication.getInstance().showWaitDialog(
							parent, R.string.sms_status_not_delivered, false);
					break;
				}
				parent.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED));

		// The send comes last so both receivers are already registered when the first status
		// broadcast can arrive.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phone, null, content, sentPI, deliveredPI);
	}
	
	/**
	 * Sends the current content field rather than a new body, with no status tracking.
	 */
	public void sendSMSTest(String phone) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phone, null, content, null, null); 
	}
	
	/**
	 * The socket work runs on a new thread because Android forbids network I/O on the main thread.
	 * The wait dialog is shown first, on the caller's thread.
	 */
	public void sendTCP() {
		MainApplication.getInstance().showWaitDialog(
				this.parent, R.string.sms_status_wait_response, true);
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				String message = "";
				// Resetting here stops a value left by an earlier request from leaking into this
				// one's failure check below.
				resultCode = UNSET;
				MainApplication mainApp = MainApplication.getInstance();
				try {
					EMConfig config = EMConfig.shareInstance();
					String ip = config.getText("TCP_IP", "");
					int port = config.getInt("TCP_PORT", EMConfig.kDefaultTCPPort);
					int timeoutSetting = config.getInt("TCP_TIMEOUT", EMConfig.kDefaultTCPTimeOut);
					// Host, port and timeout come from configuration, with the EMConfig defaults
					// for port and timeout. The same timeout bounds both the connect and each
					// later blocking read on this socket.
					InetSocketAddress isa = new InetSocketAddress(ip, port);
					sockTCP = new Socket();
					sockTCP.connect(isa, timeoutSetting);					
					sockTCP.setSoTimeout(timeoutSetting);
					
					OutputStream out = sockTCP.getOutputStream();
					
					// 4-digit zero-padded length prefix, followed by the message body
					byte[] data = content.getBytes();
					// The length counts bytes in the platform default charset, not characters, so
					// the prefix matches what is written. Example: a 57-byte body gives "57", and
					// len > 9 pads it to "0057"; a 1234-byte body stays "1234". A body of 10000
					// bytes or more gets a five-digit prefix, since nothing pads or caps it.
					int len = data.length;
					String lenStr = "" + len;
					if (len < 1000) {
						if (len > 99)
							lenStr = "0" + lenStr;
						else if (len > 9)
							lenStr = "00" + lenStr;
						else
							lenStr = "000" + lenStr;
					}
					// The prefix and body go out as two writes on one stream, so the server sees
					// them as one byte sequence: four length digits, then the body.
					out.write(lenStr.getBytes());
					out.write(data);
					
					// Marks that sending succeeded. The reader thread later overwrites this with
					// SUCCESS or an error code and sends the handler message.
					resultCode = RECEIVE_FAIL;
					// Gives this worker thread a Looper before the UI helper is called from it.
					Looper.prepare();
					mainApp.showWaitDialog(parent, R.string.sms_status_wait_response, false);
					// Reading happens on another new thread. This thread ends after starting it
					// and leaves the socket open for the reader.
					waitTCPResponseMessage();
				} catch (SocketTimeoutException socketTimeout) {
					Log.e("EMobile",
							"sendTCP:SocketTimeoutException: " + socketTimeout.getMessage());
					resultCode = TIMEOUT_EXCEPTION;
					message = mainApp.getString(R.string.err_send_message_timeout);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					
					Log.e("EMobile", "sendTCP:UnknownHostException: " + e.getMessage());
					resultCode = OTHER_EXCEPTION;
					message = mainApp.getString(R.string.err_send_msg_unknown_host);
				} catch (IOException e) {
					e.printStackTrace();
					
					Log.e("EMobile", "sendTCP:IOException: " + e.getMessage());
					resultCode = TIMEOUT_EXCEPTION;
					message = mainApp.getString(R.string.err_send_msg_by_tcp);

				}
				
				// Only the two failure codes report from here. After a successful write,
				// resultCode is RECEIVE_FAIL and the reader thread does the reporting, so the
				// handler does not get two messages for one request.
				if (resultCode == TIMEOUT_EXCEPTION || resultCode == OTHER_EXCEPTION) {
					try { if (sockTCP != null) sockTCP.close(); } catch (IOException e) {}
					// The error text travels as msg.obj, which myHandler turns back into a String.
					Message msg = myHandler.obtainMessage();
					msg.obj = message;
					myHandler.sendMessage(msg);
				}
			}// end inner run
			
		});
		th.start();
	}
	
	/**
	 * Reads one reply from the socket opened by sendTCP and posts its text, or an error text, to
	 * myHandler. If sendTCP never connected a socket, the else branch reports RECEIVE_FAIL.
	 */
	public void waitTCPResponseMessage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String message;
				Message msg = myHandler.obtainMessage();
				// isConnected stays true once a connect has succeeded, even after the peer has
				// closed. A closed peer surfaces later as an EOFException from readFully.
				if (sockTCP != null && sockTCP.isConnected()) {
					try {
						DataInputStream is = new DataInputStream(sockTCP.getInputStream());
						
						// 4-digit length header, then the response body, each read whole
						byte [] byteArrayHead = new byte[4];
						// readFully blocks until all four bytes arrive, or throws EOFException if
						// the stream ends first. The socket timeout set in sendTCP bounds each
						// wait.
						is.readFully(byteArrayHead, 0, byteArrayHead.length);
						String headStr = new String(byteArrayHead);
						// The header must be decimal digits. For example, "0123" parses to 123 and
						// "0000" to 0. Anything else throws NumberFormatException, which the catch
						// below turns into OTHER_EXCEPTION.
						int lenReceive = Integer.parseInt(headStr);
						
						// A length of zero gives an empty array, so the message becomes an empty
						// string. A negative length throws when the array is created and is caught
						// below.
						byte [] byteArray = new byte[lenReceive];
						is.readFully(byteArray, 0, byteArray.length);
						
						// Decoded with the platform default charset, the same one the request body
						// was encoded with in sendTCP.
						message = new String(byteArray);
					    sockTCP.close();
					    
					    resultCode = SUCCESS;
						
					} catch (Exception e) {
						// Any failure while reading, parsing or closing ends here with a generic
						// receive error text. The socket is closed, ignoring a second failure.
						message = MainApplication.getInstance().getString(R.string.err_receive_msg_by_tcp);
						try { sockTCP.close(); } catch (IOException ioe) {}
						resultCode = OTHER_EXCEPTION;
						Log.e("EMobile", "sendTCP:Exception: " + e.getMessage());
						e.printStackTrace();

					}
				} else {
					// Reached when no connected socket exists, for example if this method is
					// called before sendTCP has connected.
					message = MainApplication.getInstance().getString(R.string.err_send_msg_by_tcp);
					resultCode = RECEIVE_FAIL;
				}
				msg.obj = message;
				Log.v("Devtest","content"+content);
				// The text is sent whether it is the reply or an error text; resultCode tells the
				// response screen which it is.
				myHandler.sendMessage(msg);
				
			}

		}).start();
	}

	/**
	 * Gets both reply and error texts from the worker threads and runs the UI step: it hides the
	 * wait dialog and opens the response screen with the current resultCode and serviceFunction. A
	 * no-argument Handler binds to the Looper of the thread that creates this MsgSender.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every sender in this class sets msg.obj to a String before sending.
			String message = msg.obj.toString();
			Log.v("devtest myHandler ",message);
			MainApplication mainApp = MainApplication.getInstance();
			mainApp.hideWaitDialog();
			EMGUIConst.getResponseActivity(false, parent, true, message,
					resultCode, serviceFunction);
		}
	};
	
	/**
	 * Returns config.isActive(), treating a null config as inactive. When the result is false it
	 * shows the must-activate alert, so callers only need to return.
	 */
	public boolean checkUsingFunctionRight(EMConfig config) {
		boolean isRightAccess = false;
		if (config == null) {
			isRightAccess = false;
		}
		else
			isRightAccess = config.isActive();
		
		if (!isRightAccess) {
			MainApplication mainApp = MainApplication.getInstance();
			String msg = mainApp.getString(R.string.err_must_active);
			EMGUIConst.getAlertError(parent, msg).show();
		}
		return isRightAccess;
	}
	
	/**
	 * This shows the pattern most send methods follow. Set serviceFunction and check activation.
	 * Build a header with the command code for the function group and the current connection, plus
	 * the language. Fill the request fields, then pack with the password and, on TCP only, the
	 * configured current phone number. Finally send.
	 */
	public void sendBalanceMsg(String password, String debitAccount, String deviceID) {
		serviceFunction = ServiceFunction.BankBalance;
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		int connectionType = config.getConnectionIndex();
		RequestMessage reqMsg = new RequestMessage();
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBank, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_BALANCE"));
		reqMsg.setDebitAccount(debitAccount);		
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * Same as sendBalanceMsg but with the statement service code and a device ID read from
	 * config.getIMEI() instead of a parameter.
	 */
	public void sendBankStatementMsg(String password, String debitAccount) {
		serviceFunction = ServiceFunction.BankMiniStatement;	
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();

		RequestMessage reqMsg = new RequestMessage();
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBank, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_STATEMENT"));
		reqMsg.setDebitAccount(debitAccount);		
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);
		sendOneMessage(smsContent, connectionType);
	}

	/**
	 * This method never calls checkUsingFunctionRight, so it runs while config.isActive() is still
	 * false. The password is both set on the request and passed to pack.
	 */
	public void sendActivationMsg(String phoneNumber, String password, String deviceID) {
		EMConfig config = EMConfig.shareInstance();

		serviceFunction = ServiceFunction.BankActivation;
		int connectionType = config.getConnectionIndex();
		RequestMessage reqMsg = new RequestMessage();
		MessageHeader header = new MessageHeader();
		
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBank, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		
		reqMsg.setServiceCode(config.getText("SERV_SYNT_ACTIVATION"));

		reqMsg.setDeviceId(deviceID);
		reqMsg.setPassword(password);
		
		String smsContent = "";
		
		// activation goes over TCP only when it is explicitly enabled, otherwise by SMS
		boolean tcpEnable = connectionType == EMConfig.CONNECTION_TCP_INDEX;
		if (tcpEnable) {
			// Only the value 1 keeps TCP. A missing ENABLE_TCP_ACTIVE setting reads as 0, which
			// sends activation by SMS.
			int enableTCPActive = config.getInt("ENABLE_TCP_ACTIVE", 0);
			if (enableTCPActive != 1)
				tcpEnable = false;
		}		
		
		if (tcpEnable) {
			// On TCP the packed phone number is the caller's phoneNumber, not
			// config.getCurrentPhoneNumber().
			smsContent = reqMsg.pack(password, phoneNumber);
		}
		else {
			// Overriding connectionType here makes sendOneMessage use SMS whatever connection is
			// configured.
			connectionType = EMConfig.CONNECTION_SMS_INDEX;
			smsContent = reqMsg.pack(password, "");
		}
		
		sendOneMessage(smsContent, connectionType);
	}

	/**
	 * No activation check is made. The old password is set on the request and is also the one
	 * passed to pack, while the new password goes only into setPasswordNew.
	 */
	public void sendChangePasswordMsg(String oldPassword, String newPassword, String deviceID) {
		EMConfig config = EMConfig.shareInstance();
		serviceFunction = ServiceFunction.BankChangePassword;
		int connectionType = config.getConnectionIndex();		
		RequestMessage reqMsg = new RequestMessage();
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBank, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_CHANGE_PASS"));
		reqMsg.setDeviceId(deviceID);

		reqMsg.setPassword(oldPassword);
		reqMsg.setPasswordNew(newPassword);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(oldPassword, phone);
		
		Log.d("EMobile", smsContent);
		
		sendOneMessage(smsContent, connectionType);

	}
	
	/**
	 * Activation is checked before serviceFunction is set, so a refused call leaves
	 * serviceFunction as the previous request set it.
	 */
	public void sendBankInnerTransferMsg(String fromAccount, String toAccount, String amount, String password) {
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		serviceFunction = ServiceFunction.BankInnerTransfer;
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		
		RequestMessage reqMsg = new RequestMessage();
		
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBank, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_INNER_TRANSFER"));	

		reqMsg.setDebitAccount(fromAccount);
		reqMsg.setCreditAccount(toAccount);
		reqMsg.setAmount(amount);
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		
		String smsContent = reqMsg.pack(password, phone);
		
		Log.d("EMobile", "sendBankInnerTransferMsg:smsContent: " + smsContent);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    // The log text shows the currency-formatted amount and a default-account label when
	    // fromAccount is empty. fromAccount must not be null, or equals throws before anything is
	    // sent.
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_bank_inner_transfer), 
	    		EMConst.currencyFormat(amount), (fromAccount.equals("")? mainApp.getString(R.string.msg_default_account) : fromAccount), toAccount);
	   
	    // The log entry is keyed by the header's random ID, which links it to this packed request.
	    // It is stored before sending, so it exists even if sending later fails.
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
			    
		sendOneMessage(smsContent, connectionType);
	}
	

	/**
	 * The command code comes from transactionType when that is set. Otherwise it comes from the
	 * given commandCode, falling back to the bank group's code when commandCode is null or empty.
	 * No version is set on this request, and serviceFunction is left unchanged.
	 */
	public void sendTransConfirmMsg(int transactionType, String commandCode, String transNumber, String password, String deviceID) {
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		int connectionType = config.getConnectionIndex();
		RequestMessage reqMsg = new RequestMessage();
		
		MessageHeader header = new MessageHeader();
		if (transactionType != EMConst.FunctionUnset)
			header.setCommandCode(config.getCommandCode(transactionType, config.getConnectionIndex()));
		else {
			if (commandCode == null || commandCode.equals(""))
				header.setCommandCode(config.getCommandCode(EMConst.FunctionBank, config.getConnectionIndex()));
			else
				header.setCommandCode(commandCode);
		}
		
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setServiceCode(config.getText("SERV_SYNT_TRANS_ACCEPT"));		
		reqMsg.setTransNumber(transNumber);		
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		
		String smsContent = reqMsg.pack(password, phone);	
		
		Log.d("EMobile", "sendBankInnerTransferMsg:smsContent: " + smsContent);
		
		sendOneMessage(smsContent, connectionType);
	}
	
	
	/**
	 * The caller supplies both command codes and the connection index picks one: the SMS index
	 * uses commandCode_SMS and any other index uses commandCode_TCP. No activation check is made.
	 */
	public void sendChangeAccountMsg(String commandCode_SMS, 
			 						 String commandCode_TCP, String debitAccount, String password) {
		EMConfig config = EMConfig.shareInstance();
		serviceFunction = ServiceFunction.BankChangeDefaultAccount;
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();
		
		MessageHeader header = new MessageHeader();
		if (connectionType == EMConfig.CONNECTION_SMS_INDEX)
			header.setCommandCode(commandCode_SMS);
		else
			header.setCommandCode(commandCode_TCP);
		
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_CHANGE_ACCOUNT"));
		reqMsg.setDeviceId(deviceID);		
		reqMsg.setDebitAccount(debitAccount);

		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);
		
		sendOneMessage(smsContent, connectionType);

	}

	/**
	 * The Mega counterpart of sendBalanceMsg. It uses the Mega command code, sets the password on
	 * the request, and reads the device ID from config.
	 */
	public void sendMegaBalanceMsg(String password, String debitAccount) {
		serviceFunction = ServiceFunction.MegaBalance;
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();
		
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionMega, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_BALANCE"));
		reqMsg.setPassword(password);
		reqMsg.setDebitAccount(debitAccount);
		reqMsg.setDeviceId(deviceID);

		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);

		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * Unlike sendMegaBalanceMsg, no version is set on this request.
	 */
	public void sendMegaStatementMsg(String password, String debitAccount) {
		serviceFunction = ServiceFunction.MegaMiniStatement;
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();
		
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionMega, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setServiceCode(config.getText("SERV_SYNT_STATEMENT"));
		reqMsg.setPassword(password);
		reqMsg.setDebitAccount(debitAccount);
		reqMsg.setDeviceId(deviceID);
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);
		Log.d("EMobile", smsContent);
		sendOneMessage(smsContent, connectionType);
	}

	/**
	 * The amount goes into the request after EMConst.getAmountNumber, while the log entry formats
	 * the raw input with currencyFormat.
	 */
	public void sendMegaInnerTransferMsg(String fromAccount, String toAccount, String amount, String password) {
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		serviceFunction = ServiceFunction.MegaInnerTransfer;
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		    
		RequestMessage reqMsg = new RequestMessage();
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionMega, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setServiceCode(config.getText("SERV_SYNT_INNER_TRANSFER"));
		reqMsg.setDebitAccount(fromAccount);
		reqMsg.setCreditAccount(toAccount);
		reqMsg.setAmount(EMConst.getAmountNumber(amount));
		reqMsg.setPassword(password);
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();

		String smsContent = reqMsg.pack(password, phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_bank_inner_transfer), 
	    		EMConst.currencyFormat(amount), (fromAccount.equals("")? mainApp.getString(R.string.msg_default_account) : fromAccount), toAccount);
	   
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
	    
	    Log.d("EMobile", "sendBankInnerTransferMsg:smsContent: " + smsContent);
	    
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * Works like sendChangeAccountMsg, picking the caller's SMS or TCP command code, but also sets
	 * the password on the request. No activation check is made.
	 */
	public void sendMegaChangeAccountMsg(	String commandCode_SMS, 
										 	String commandCode_TCP, 
										 	String debitAccount, 
										 	String password) {
		EMConfig config = EMConfig.shareInstance();
		serviceFunction = ServiceFunction.MegaChangeDefaultAccount;
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();
		
		MessageHeader header = new MessageHeader();
		if (connectionType == EMConfig.CONNECTION_SMS_INDEX)
			header.setCommandCode(commandCode_SMS);
		else
			header.setCommandCode(commandCode_TCP);
		
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_CHANGE_ACCOUNT"));
		reqMsg.setDeviceId(deviceID);
		reqMsg.setPassword(password);
		reqMsg.setDebitAccount(debitAccount);

		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);
		
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * No activation check and no version. The old password is both set and passed to pack.
	 */
	public void sendMegaChangePasswordMsg(String oldPassword, String newPassword) {
		EMConfig config = EMConfig.shareInstance();
		serviceFunction = ServiceFunction.MegaChangePassword;
		int connectionType = config.getConnectionIndex();		
		String deviceID = config.getIMEI();		
		RequestMessage reqMsg = new RequestMessage();
		MessageHeader header = new MessageHeader();
		
		header.setCommandCode(config.getCommandCode(EMConst.FunctionMega, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);

		reqMsg.setServiceCode(config.getText("SERV_SYNT_CHANGE_PASS"));
		reqMsg.setDeviceId(deviceID);
		reqMsg.setPassword(oldPassword);
		reqMsg.setPasswordNew(newPassword);

		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(oldPassword, phone);
		
		Log.d("EMobile", smsContent);

		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * On TCP the caller's phoneNumber is packed. Unlike sendActivationMsg, there is no
	 * ENABLE_TCP_ACTIVE check, so the configured connection is always used.
	 */
	public void sendMegaActivationMsg(String phoneNumber, String password) {
		EMConfig config = EMConfig.shareInstance();
		serviceFunction = ServiceFunction.MegaActivation;
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();		
		RequestMessage reqMsg = new RequestMessage();
		MessageHeader header = new MessageHeader();
		
		header.setCommandCode(config.getCommandCode(EMConst.FunctionMega, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_ACTIVATION"));
		reqMsg.setDeviceId(deviceID);
		reqMsg.setPassword(password);

		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = phoneNumber;
		String smsContent = reqMsg.pack(password, phone);
		sendOneMessage(smsContent, connectionType);		
	}

	/**
	 * The source bank and account are debited and toAccount is credited. The amount is normalised
	 * for the request but logged as typed.
	 */
	public void sendMegaPayInMsg(String transNote, String fromBank, String fromAccount, 
								      String toAccount, String amount, String password) {
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		serviceFunction = ServiceFunction.MegaPayIn;
		int connectionType = config.getConnectionIndex();		
		String deviceID = config.getIMEI();
		
		RequestMessage reqMsg = new RequestMessage();			
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionMega, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setServiceCode(config.getText("SERV_SYNT_PAY_IN"));
		reqMsg.setBankCode(fromBank);
		reqMsg.setDebitAccount(fromAccount);
		reqMsg.setCreditAccount(toAccount);
		reqMsg.setAmount(EMConst.getAmountNumber(amount));
		reqMsg.setPassword(password);
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    // An empty source is logged as the default account and an empty target as the default
	    // e-purse account.
	    String actFrom = (fromAccount.equals("")? mainApp.getString(R.string.msg_default_account) : fromAccount);
	    String actTo = (toAccount.equals("")? mainApp.getString(R.string.msg_default_epurse_account) : toAccount);
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_mega_pay_in), 
	    		amount, actFrom, transNote, actTo);
	   
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
	    
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * Same flow as sendMegaPayInMsg with the withdraw service code. toBank is sent as the bank
	 * code and a version is set.
	 */
	public void sendMegaWithdrawMsg(String fromAccount, String transNote, 
								    String toBank, String toAccount, 
								    String amount, String password) {
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		serviceFunction = ServiceFunction.MegaWithdraw;
		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();		
		RequestMessage reqMsg = new RequestMessage();	
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionMega, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_WITHDRAW"));
		reqMsg.setBankCode(toBank);
		reqMsg.setDebitAccount(fromAccount);
		reqMsg.setCreditAccount(toAccount);		
		reqMsg.setAmount(EMConst.getAmountNumber(amount));
		reqMsg.setPassword(password);
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		
		String smsContent = reqMsg.pack(password, phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    // The fallbacks are the reverse of pay-in: an empty source is logged as the e-purse
	    // account and an empty target as the default account.
	    String actFrom = (fromAccount.equals("")? mainApp.getString(R.string.msg_default_epurse_account) : fromAccount);
	    String actTo = (toAccount.equals("")? mainApp.getString(R.string.msg_default_account) : toAccount);
	    
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_mega_withdraw), 
	    		amount, actFrom, actTo, transNote);
	   
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
	    
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * Uses the top-up command code. The device ID comes from the caller rather than from config.
	 */
	public void sendDirectTopupMsg(String fromAccount, String phoneNumber, 
								   String amount, String password, String deviceID) {
		
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;
		
		serviceFunction = ServiceFunction.DirectTopup;
		int connectionType = config.getConnectionIndex();
		
		RequestMessage reqMsg = new RequestMessage();			
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionTopup, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);

		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_TOPUP"));
		reqMsg.setDebitAccount(fromAccount);
		reqMsg.setPhoneNumber(phoneNumber);
		reqMsg.setAmount(EMConst.getAmountNumber(amount));
		reqMsg.setDeviceId(deviceID);
				
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		
		String smsContent = reqMsg.pack(password, phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    // A command code type of 1 makes an empty source log as the default bank account; any
	    // other type logs it as the e-purse account. An empty phoneNumber is logged as the current
	    // mobile number.
	    int fromOption = config.getCommandCodeType(EMConst.FunctionTopup);
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_direct_topup), 
	    		amount, (fromAccount.equals("")? 
	    				 (fromOption == 1? mainApp.getString(R.string.msg_default_bank_account) : mainApp.getString(R.string.msg_default_epurse_account)) : fromAccount), 
	    		(phoneNumber.equals("") ? mainApp.getString(R.string.msg_current_mobile_number) : phoneNumber));
	   
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    
	    EMStore.shareInstance().addLogRequest(logRq);
	    
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * The card denomination becomes the request amount after getAmountNumber, while product code
	 * and quantity go in as given. cardType and provider feed only the log text.
	 */
	public void sendSoftpinMsg(String cardType, String provider, String productCode, 
			String cardDenomination, String cardQuantity, String fromAccount, String password, String deviceID) {
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;

		serviceFunction = ServiceFunction.BuySoftpin;
		int connectionType = config.getConnectionIndex();
		
		RequestMessage reqMsg = new RequestMessage();			
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionTopup, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);

		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_SOFTPIN"));
		reqMsg.setDebitAccount(fromAccount);
		reqMsg.setSoftpinCode(productCode);
		reqMsg.setSoftpinQuantity(cardQuantity);
		reqMsg.setAmount(EMConst.getAmountNumber(cardDenomination));

		reqMsg.setDeviceId(deviceID);
				
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		
		String smsContent = reqMsg.pack(password, phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    int fromOption = config.getCommandCodeType(EMConst.FunctionTopup);
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_softpin), 
	    		cardQuantity, cardDenomination, cardType, 
	    		provider, (fromAccount.equals("")? 
	    				 (fromOption == 1? mainApp.getString(R.string.msg_default_bank_account) : mainApp.getString(R.string.msg_default_epurse_account)) : fromAccount));
	   
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
	    
	    Log.d("EMobile", "sendSoftpinMsg:smsContent: " + smsContent);
	    
		sendOneMessage(smsContent, connectionType);
		
	}
	
	/**
	 * Packed through the one-argument pack with only the phone, so no password goes into this
	 * request.
	 */
	public void sendQueryBillsMsg(String billProductID, String billInBoxIDs) {
		serviceFunction = ServiceFunction.QueryBills;
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;

		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();	
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBill, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_QUERY_BILLS"));
		reqMsg.setBillProductID(billProductID);
		reqMsg.setDeviceId(deviceID);
		reqMsg.setBillInboxIds(billInBoxIDs);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(phone);
		Log.d("EMobile", smsContent);

		sendOneMessage(smsContent, connectionType);
		
	}
	
	/**
	 * Also packed through the one-argument pack. The password reaches the request only through
	 * setPassword. billerName, customerNumber and amount feed only the log entry.
	 */
	public void sendPaySelectedBillMsg(String billID, String billerName, 
									String amount, String issuerCode, 
									String customerNumber, String debitAccount,
									String password) {
		serviceFunction = ServiceFunction.PaySelectedBill;
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;

		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();	
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBill, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_BILL_PAYMENT"));

		reqMsg.setBillId(billID);
		reqMsg.setDebitAccount(debitAccount);
		reqMsg.setPassword(password);
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_pay_other_bill), 
	    		customerNumber, billerName, EMConst.currencyFormat(amount));
	    
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
	   	
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * functionGroup picks between bill payment and item purchase for serviceFunction, service code
	 * and log format. The header always uses the bill group's command code. For example, a
	 * non-bill group logs with logFormat_pay_money and the purchase service code.
	 */
	public void sendPayOtherBillMsg(int functionGroup, String billCode, String customerNumber, 
									String amount, String debitAccount, String password) {
		serviceFunction = (functionGroup == EMConst.FunctionBill ? ServiceFunction.PayOtherBill : ServiceFunction.PurchaseItems);
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;

		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();	
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionBill, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		
		if (functionGroup == EMConst.FunctionBill)
			reqMsg.setServiceCode(config.getText("SERV_SYNT_BILL_PAYMENT"));
		else
			reqMsg.setServiceCode(config.getText("SERV_SYNT_PURCHASE_ITEMS"));
		
		reqMsg.setDeviceId(deviceID);
		reqMsg.setBillNo(customerNumber);
		reqMsg.setIssuerCode(billCode);
		reqMsg.setAmount(amount);
		reqMsg.setDebitAccount(debitAccount);
		reqMsg.setPassword(password);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		
		String smsContent = reqMsg.pack(phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();
	    String logMsg;
	    
	    if (functionGroup == EMConst.FunctionBill) {
	    	logMsg = String.format(mainApp.getString(R.string.logFormat_pay_other_bill), 
	    							customerNumber, billCode,
	    							EMConst.currencyFormat(amount));
	    }
	    else {
	    	logMsg = String.format(mainApp.getString(R.string.logFormat_pay_money), 
	    							EMConst.currencyFormat(amount), billCode,
	    							customerNumber);
	    }
	    
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
	   	
		sendOneMessage(smsContent, connectionType);
		
	}
	
	/**
	 * Uses the purchase group's command code and packs with the password.
	 */
	public void sendConfirmPaymentMsg(String transNumber, String password, String debitAccount) {
		serviceFunction = ServiceFunction.ConfirmPayment;
		EMConfig config = EMConfig.shareInstance();
		if (!checkUsingFunctionRight(config))
			return;

		int connectionType = config.getConnectionIndex();
		String deviceID = config.getIMEI();
		RequestMessage reqMsg = new RequestMessage();	
		MessageHeader header = new MessageHeader();
		header.setCommandCode(config.getCommandCode(EMConst.FunctionPurchase, config.getConnectionIndex()));
		header.setLangID(config.getLangID());
		reqMsg.setHeader(header);
		
		reqMsg.setVersion(config.getVersion(connectionType));
		reqMsg.setServiceCode(config.getText("SERV_SYNT_CONFIRM_PAYMENT"));
		
		reqMsg.setTransNumber(transNumber);
		reqMsg.setPassword(password);
		reqMsg.setDebitAccount(debitAccount);
		reqMsg.setDeviceId(deviceID);
		
		String phone = "";
		if (connectionType == EMConfig.CONNECTION_TCP_INDEX)
			phone = config.getCurrentPhoneNumber();
		String smsContent = reqMsg.pack(password, phone);
		
		//log request
	    MainApplication mainApp = MainApplication.getInstance();	    
	    int fromOption = config.getCommandCodeType(EMConst.FunctionPurchase);

	    // The request already holds the empty debitAccount. This replacement only changes the log
	    // text, choosing the bank label for command code type 1 and the e-purse label otherwise.
	    if (debitAccount.equals(""))
	    	debitAccount = (fromOption == 1? mainApp.getString(R.string.msg_default_bank_account) : mainApp.getString(R.string.msg_default_epurse_account));
	    
	    String logMsg = String.format(mainApp.getString(R.string.logFormat_confirm_payment), transNumber, 
	    		debitAccount);
	   
	    
	    LogRequest logRq = new LogRequest(reqMsg.getHeader().getRandomID(), logMsg);
	    EMStore.shareInstance().addLogRequest(logRq);
	   	
		sendOneMessage(smsContent, connectionType);
	}
	
	/**
	 * Calls SOAP services instead of SMS or TCP. A service value of 0 looks up bills for the
	 * customer in clientevn and 1 pays one bill; any other value makes the thread do nothing.
	 */
	public void sendWebservice(final int service, final ClientEVN clientevn){
		EMConfig config = EMConfig.shareInstance();
		// The EVN screens wait for their result, so the must-activate message ends that wait.
		if (!config.isActive()) {
			// Both screens get the must-activate text. The method returns without showing a dialog
			// or starting a thread.
			BankEvnActivity.rslt = BankEvnListPayActivity.rslt = MainApplication.getInstance().getString(R.string.err_must_active);
			return;
		}
		MainApplication.getInstance().showWaitDialog(
				this.parent, R.string.sms_status_wait_response, true);
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				// Reset so that the handler message sent for a paid bill carries UNSET rather than
				// an earlier request's code.
				resultCode = UNSET;
				MainApplication mainApp = MainApplication.getInstance();
				ArrayList<ClientEVN> listRslt = null;
				
				try {
					EMConfig config = EMConfig.shareInstance();
					switch (service) {
					case 0:{
							// look up the customer's EVN bills
							try {
							CallSoap cs=new CallSoap();
							// A non-null list is shared with the list and customer screens and
							// marks success. A null list means failure: cs.result of 1 gives the
							// not-found text and any other value gives the EVN system error.
							listRslt = cs.CallService(clientevn.getMaKh());
							
							// Looper.prepare throws if this thread already has a Looper. Since
							// each call starts a new thread, it runs once per thread here, and a
							// failure would land in the catch below.
							Looper.prepare();
							// The dialog is updated and then hidden immediately, once the SOAP
							// call has returned.
							mainApp.showWaitDialog(parent, R.string.sms_status_wait_response, false);
							mainApp.hideWaitDialog();
							
							if (listRslt != null) {
								BankEvnListPayActivity.listRslt = listRslt;
								BankEvnCustomerActivity.listRslt = listRslt;
								BankEvnActivity.rslt = "Success";
							}
							else {
												
								System.out.println("cs.result" + cs.result);
								if (cs.result==1)
									BankEvnActivity.rslt = mainApp.getString(R.string.msg_not_foundevn);
								else
									BankEvnActivity.rslt = mainApp.getString(R.string.err_systemevn_error);
							}
							} catch (Exception e) {
							mainApp.hideWaitDialog();
							BankEvnActivity.rslt = mainApp.getString(R.string.err_system_error);
							}
							break;
					}
					case 1:{
							// pay the selected EVN bill
							try{
							    // The reply is a status code compared as text. Each listed code
							    // selects a result string for the list screen, any other non-null
							    // code gives the generic system error, and a null reply gives the
							    // EVN system error.
							    String mess = (new CallSoap()).CallServicePayEVN(clientevn);	
								Looper.prepare();
								mainApp.showWaitDialog(parent, R.string.sms_status_wait_response, false);
								mainApp.hideWaitDialog();
								if(mess!=null){
									System.out.println("resp :" + mess);
									if (mess.equals("200"))
										BankEvnListPayActivity.rslt = mainApp.getString(R.string.msg_err_pass_evn);
									else
									if (mess.equals("201"))
										BankEvnListPayActivity.rslt = mainApp.getString(R.string.msg_err_amount_evn);
									else
									if ((mess.equals("111"))||(mess.equals("110"))){
										// Only for 111 and 110 does the handler also open the
										// response screen with the paid text. The payment is then
										// written to the file log with clientevn.getMaHd() and
										// getSoTien().
										Message msg = myHandler.obtainMessage();
										msg.obj = mainApp.getString(R.string.msg_pay_evn);
										myHandler.sendMessage(msg);
										BankEvnListPayActivity.rslt = "Success";	
										EMStore.shareInstance().logToFile((mainApp.getString(R.string.msg_pay_evn)+" "+clientevn.getMaHd()+" : "+clientevn.getSoTien()));
									}	
									else
									if((mess.equals("000")))
									BankEvnListPayActivity.rslt = mainApp.getString(R.string.msg_err_pay_evn);	
									else
									BankEvnListPayActivity.rslt = mainApp.getString(R.string.err_system_error);
								}									
									else BankEvnListPayActivity.rslt = mainApp.getString(R.string.err_systemevn_error);
								
							}
							catch(Exception e){
								// Any exception from the SOAP call, Looper.prepare or the UI
								// helpers ends as the generic system error for the list screen.
								mainApp.hideWaitDialog();
								BankEvnListPayActivity.rslt = mainApp.getString(R.string.err_system_error);
							}
							break;
					}
					}
				} catch (Exception e) {
					// Handles only what escapes the inner catches. It sets TIMEOUT_EXCEPTION but
					// sends nothing to the handler and sets no screen result.
					e.printStackTrace();
					Log.e("EMobile", "sendTCP:IOException: " + e.getMessage());
					resultCode = TIMEOUT_EXCEPTION;
					mainApp.getString(R.string.err_send_msg_by_tcp);
				}
			}
		});
		th.start();
	}
}
