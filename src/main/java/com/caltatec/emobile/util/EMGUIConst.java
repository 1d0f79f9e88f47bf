/*
 * Builds alert dialogs and sends server responses to the right screen. The alert builders differ
 * only in title source and message type, and they return the Builder unshown; their button and
 * cancel listeners just let the dialog close. getResponseMessageString turns a parsed
 * ResponseMessage into display text. The screen methods pack a response into Intent extras for
 * MainSMSActivity, ShowResponseActivity or BillItemsActivity. The receiver-capable
 * getResponseActivity parses the raw text itself and chooses between a bill list and the generic
 * response screen.
 */
package com.caltatec.emobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.MainSMSActivity;
import com.caltatec.emobile.R;
import com.caltatec.emobile.communication.MsgSender;
import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.entity.ResponseMessage;
import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.form.bill.BillItemsActivity;

import java.util.ArrayList;

public class EMGUIConst {
	public static final String responseAction = "com.caltatec.emobile.intent.action.SHOW_RESPONSE";
	public static final String responseAction1 = "com.caltatec.emobile.intent.action.SHOW_RESPONSE";

	/**
	 * The title is the literal "Error" here, while the int overload takes it from a string
	 * resource.
	 */
	public static AlertDialog.Builder getAlertError(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
          }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder;
	}

	public static AlertDialog.Builder getAlertError(Context context, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_dialog_error);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
          }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder;
	}

	/**
	 * The message is parsed as HTML, so any markup in it is rendered. The int overload shows the
	 * resource text as it is.
	 */
	public static AlertDialog.Builder getAlertInform(Context context, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_dialog_inform);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
          }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder;		
	}
	
	public static AlertDialog.Builder getAlertInform(Context context, int message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_dialog_inform);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
          }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder;
	}
	
	/**
	 * For "ACTI" replies, a code of "0" picks the fixed success text and any other code picks the
	 * failure text. "CONF" replies use the server text, or the expired-confirmation format filled
	 * with the transaction number when that text is empty, and render it as HTML. Every other type
	 * returns the raw response text.
	 */
	public static CharSequence getResponseMessageString(ResponseMessage message) {
		MainApplication app = MainApplication.getInstance();
		if (message == null) return "";
		
		String s;
		if (message.getResponseType().equals("ACTI")) {
			if (message.getResponseCode().equals("0"))
				s = app.getString(R.string.msg_active_successfully);
			else {
				s = app.getString(R.string.err_active_fail);
			}
		}
		else {
			if (message.getResponseType().equals("CONF")) {
				s = message.getResponseMsg();
				if (s == null || s.equals(""))
					s = String.format(app.getString(R.string.errFormat_confirm_expired), message.getTransNumber());
				return Html.fromHtml(s);
			}
			s = message.getResponseMsg();			
		}
		return s;
	}
	
	/**
	 * Opens MainSMSActivity in popup mode with the raw response text and the caller's result code
	 * and function.
	 */
	public static void getResponseScreen(Activity activity, boolean isMobileResponse, String responseMessage, int resultCode, int serviceFunction) {
		Intent intent = new Intent(activity,MainSMSActivity.class);
		intent.putExtra("isNewMessage", isMobileResponse);
		intent.putExtra("isResponsePopup", true);
		intent.putExtra("response", responseMessage);
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("serviceFunction", serviceFunction);
		activity.startActivity(intent);
	}
	
	/**
	 * This overload passes an already parsed message with its list position and always reports
	 * MsgSender.SUCCESS.
	 */
	public static void getResponseScreen(Activity activity, boolean isMobileResponse, ResponseMessage oneResponseMessage, int position) {
		Intent intent = new Intent(activity, MainSMSActivity.class);
		intent.putExtra("isResponsePopup", true);
		intent.putExtra("isNewMessage", isMobileResponse);
		intent.putExtra("oneResponseMessage", oneResponseMessage);
		intent.putExtra("resultCode", MsgSender.SUCCESS);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	/**
	 * Carries the same extras as the parsed-message getResponseScreen except the popup flag, but
	 * targets ShowResponseActivity.
	 */
	public static void getResponseActivity(Context context, boolean isMobileResponse, ResponseMessage oneResponseMessage, int position) {
		Intent intent = new Intent(context, ShowResponseActivity.class);
		intent.putExtra("isNewMessage", isMobileResponse);
		intent.putExtra("oneResponseMessage", oneResponseMessage);
		intent.putExtra("resultCode", MsgSender.SUCCESS);
		intent.putExtra("position", position);

		context.startActivity(intent);
	}
	
	public static void getResponseActivity(boolean isFromReceiver, Context context, boolean isMobileResponse, String responseMessage, int resultCode, int serviceFunction) {
		ResponseMessage oneResponseMessage = null;
		boolean isSingleResponse = false;
		try {
			// Only a successful send has response text to unpack. If unpack throws, the exception
			// is swallowed and isSingleResponse stays false, so the raw text is shown unparsed.
			if (resultCode == MsgSender.SUCCESS)
			{
				oneResponseMessage = new ResponseMessage();
				oneResponseMessage.unpack(responseMessage, "");
				isSingleResponse = true;				
			}
		}
		catch(Exception ex) {
			
		}
		boolean isBillSyntaxList = false; 
		ArrayList<BillItem> billItems = null;
		if (isSingleResponse){
			// The bill-list screen is chosen only for a BILL reply to the configured bill-query
			// service code whose text parses into at least one item. Parse errors fall through to
			// the generic screen.
			if(oneResponseMessage.getResponseType().equals("BILL")
					&& oneResponseMessage.getServiceCode().equals(EMConfig.shareInstance().getText("SERV_SYNT_QUERY_BILLS"))){
				try {
					String message = oneResponseMessage==null ? responseMessage : oneResponseMessage.getResponseMsg();
					billItems = BillItem.getBillItems(message);
					if (billItems != null && billItems.size() > 0) {						 
						isBillSyntaxList = true;
					}					
				}
				catch(Exception ex){} 
			}
		}
		
		if (isBillSyntaxList) {
			Intent intentBills = new Intent(context, BillItemsActivity.class);
			// A receiver context has no task of its own, so NEW_TASK is needed to start an
			// activity from it. REORDER_TO_FRONT brings an existing instance forward instead of
			// stacking a new one.
			if (isFromReceiver) {
				intentBills.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_FORWARD_RESULT
		                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			intentBills.putExtra("isWaitBillInbox",false);
			intentBills.putExtra("resultCode",resultCode);
			intentBills.putExtra("serviceFunction",serviceFunction);
			intentBills.putExtra("billItems",billItems);		
			context.startActivity(intentBills);
			
		}
		else {
			Intent intent = new Intent(context, ShowResponseActivity.class);
			if (isFromReceiver) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_FORWARD_RESULT
		                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			intent.putExtra("isNewMessage", isMobileResponse);
			intent.putExtra("response", responseMessage);
			// The generic screen is always given MsgSender.SUCCESS; the caller's resultCode is
			// forwarded only to the bill screen.
			intent.putExtra("resultCode", MsgSender.SUCCESS);
			intent.putExtra("serviceFunction", serviceFunction);
			// The raw text is always sent; the parsed message is added only when unpack succeeded.
			if(isSingleResponse) {
				intent.putExtra("oneResponseMessage", oneResponseMessage);
			}
			context.startActivity(intent);
			// When called from a ShowResponseActivity, that screen is finished so the new response
			// replaces it rather than stacking on top. The exact class match excludes subclasses.
			if (context.getClass().equals(ShowResponseActivity.class)){				
				((Activity) context).finish(); 
			}			
		}
	}	

	public static void hideSoftKeyboard(Activity activity) {
	}
}
