/*
 * Holds process-wide state that the app's screens share through the singleton from getInstance: a
 * saved password, the selected contact and its type, the selected bill and its index, the queried
 * bill list and its update flag, and the open confirm dialog. It also owns a single wait dialog
 * that any activity can show, relabel or hide, and a user's cancel of it suppresses later
 * non-forced shows. At startup it switches the resource locale to the configured language and
 * writes that locale back on each configuration change.
 */
package com.caltatec.emobile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.entity.PaidBillItem;
import com.caltatec.emobile.form.ShowResponseActivity;
import com.caltatec.emobile.util.EMConfig;

import java.util.ArrayList;
import java.util.Locale;

public class MainApplication extends Application
{
	/**
	 * Assigned in onCreate, so getInstance returns null for any caller that runs before the
	 * application has been created.
	 */
	private static MainApplication singleton;

	public static MainApplication getInstance()
	{
		return singleton;
	}

	// --------------------------------------------------------------------------------

	private static String savedPassword = "";
	/**
	 * The field is static, so the password lives for the whole process rather than with this
	 * instance.
	 */
	public void setSavedPassword(String password)
	{
		savedPassword = password;
	}
	public String getSavedPassword()
	{
		return savedPassword;
	}

	private EMContact selectedContact = null;
	/**
	 * UNSET_TYPE goes with a null contact; resetSelectedContact restores both together so they
	 * stay in step.
	 */
	private int contactType = EMContact.UNSET_TYPE;
	public void setSelectedContact(EMContact contact, int type)
	{
		selectedContact = contact;
		contactType = type;
	}
	public void resetSelectedContact()
	{
		selectedContact = null;
		contactType = EMContact.UNSET_TYPE;
	}
	public EMContact getSelectedContact()
	{
		return selectedContact;
	}
	public int getContactType()
	{
		return contactType;
	}

	private BillItem selectedBillItem = null;
	/**
	 * -1 means no bill is selected; the set and reset methods always change the item and the index
	 * together.
	 */
	private int selectedBillIndex = -1;
	public void setSelectedBillItem(BillItem item, int index)
	{
		selectedBillItem = item;
		selectedBillIndex = index;
	}
	public void resetSelectedBill()
	{
		selectedBillItem = null;
		selectedBillIndex = -1;
	}
	public BillItem getSelectedBillItem()
	{
		return selectedBillItem;
	}
	public int getSelectedBillIndex()
	{
		return selectedBillIndex;
	}

	/**
	 * Only updateQueriedBills sets this flag, and it stays set until a reader calls
	 * resetUpdateListBillFlag.
	 */
	private boolean _isUpdateListBill = false;
	public boolean isUpdateListBill()
	{
		return _isUpdateListBill;
	}
	public void resetUpdateListBillFlag()
	{
		_isUpdateListBill = false;
	}

	private ArrayList<BillItem> currentQueriedBills = null;

	public ArrayList<BillItem> getCurrentQueriedBills() {
		return currentQueriedBills;
	}

	public void setCurrentQueriedBills(ArrayList<BillItem> currentQueriedBills) {
		this.currentQueriedBills = currentQueriedBills;
	}

	/**
	 * With a null or empty list the helper is not called and the result is false; for example, no
	 * queried bills gives false whatever paidBills holds. Otherwise the helper's result is both
	 * stored in the flag and returned.
	 */
	public boolean updateQueriedBills(ArrayList<PaidBillItem> paidBills)
	{
		if ((currentQueriedBills == null) || (currentQueriedBills.isEmpty()))
		{
			_isUpdateListBill = false;
		}
		else
		{
			_isUpdateListBill = BillItem.updateWaitBillsFromPaidBills(currentQueriedBills, paidBills);
		}
		return _isUpdateListBill;
	}

	public ShowResponseActivity _currentConfirmDlg = null;

	public void setCurrentConfirmDlg(ShowResponseActivity dlg)
	{
		_currentConfirmDlg = dlg;
	}
	/**
	 * Clearing the field after finish means a second call does nothing.
	 */
	public void finishCurrentConfirmDlg()
	{
		if(_currentConfirmDlg != null)
		{
			_currentConfirmDlg.finish();
			_currentConfirmDlg = null;
		}
	}

	// --------------------------------------------------------------------------------

	Dialog dlgWait = null;
	/**
	 * Set when the user presses Cancel in the wait dialog; it makes later non-forced show calls
	 * return early until a forced show clears it.
	 */
	boolean isUserHideWait = false;

	public void showWaitDialog(final Context ctx, final int strId, boolean forceShow)
	{
		if(ctx == null)
		{
			return;
		}
		try{
			if(ctx.isRestricted())
			{
				return;
			}
			// Assumes the context is an Activity; any other context throws ClassCastException,
			// which the catch below logs and shows as a toast.
			Activity actx = (Activity)ctx;
			if(actx.isRestricted() || actx.isFinishing())
			{
				return;
			}
			// The check compares exact classes, so a subclass of ShowResponseActivity skips the
			// isClosed test.
			if (ctx.getClass().equals(ShowResponseActivity.class))
			{
				ShowResponseActivity dlg = (ShowResponseActivity)ctx;
				if(dlg.isClosed)
				{
					return;
				}
			}
	    	if((this.dlgWait != null) && dlgWait.isShowing())
	    	{
				Log.d("EMobile", "showWait:isShowing: " + strId);
				// A Handler built with no arguments uses the calling thread's Looper, so the text
				// change is queued on that thread rather than done inline.
				Handler mainHandler = new Handler();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						TextView txtContent = (TextView)dlgWait.findViewById(R.id.txtContent);
						if(txtContent != null)
						{
							txtContent.setText(strId);
						}
					}
				});
	    	}
	    	else
	    	{
				Log.d("EMobile", "showWait:notShowing: " + strId);
				// Example: after a cancel, showWaitDialog(ctx, id, false) returns without showing
				// anything, while forceShow true builds and shows a new dialog and clears the
				// flag.
				if(!forceShow)
				{
					if(isUserHideWait)
					{
						return;
					}
				}
	        	this.dlgWait = this.getWaitDialog(ctx, strId);
				this.dlgWait.show();
				isUserHideWait = false;
	    	}
		}catch(Exception e){
			Log.d("EMobile", "MainApp:showWait:Exception: " + e.getMessage());
			Toast.makeText(this, "showWait:Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void hideWaitDialog()
	{
		try{
			if((this.dlgWait != null) && dlgWait.isShowing())
			{
				dlgWait.dismiss();
			}
			// The field is nulled even when the dialog was not showing, so the next show call
			// builds a fresh dialog for whatever context it is given.
			this.dlgWait = null;
		}catch(Exception e){
			Log.d("EMobile", "MainApp:hideWait:Exception: " + e.getMessage());
			Toast.makeText(this, "hideWait:Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private Dialog getWaitDialog(Context context, final int strId)
	{
		final Dialog dlg = new Dialog(context);
		dlg.setContentView(R.layout.dialog_wait);
		dlg.setTitle(R.string.title_dialog_inform);
		dlg.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		TextView txtContent = (TextView)dlg.findViewById(R.id.txtContent);
		if(txtContent != null)
		{
			txtContent.setText(strId);
		}

		Button btnCancel = (Button)dlg.findViewById(R.id.btnCancelDlg);
		if(btnCancel != null)
		{
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This dismisses whatever dialog the field holds at click time. The field
					// stays non-null, but because that dialog is no longer showing, the next show
					// call takes the create branch.
					dlgWait.dismiss();
					isUserHideWait = true;
				}
			});
		}
		return dlg;
	}

	// --------------------------------------------------------------------------------

	private String lang;
	/**
	 * Stays null unless onCreate changed the language; onConfigurationChanged treats null as
	 * nothing to reapply.
	 */
	private Locale locale = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        singleton = this;

        // The singleton is assigned before this point, so getInstance already works while the
        // language is being set.
        Configuration config = getBaseContext().getResources().getConfiguration();
        lang = EMConfig.shareInstance().getLang();
        Log.d("EMobile", "Change Lang Dynamic: " + lang);

        // Apply the configured language if one is set and differs from the current one
        if (! "".equals(lang)
                && ! config.locale.getLanguage().equals(lang))
        {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            // update config
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        super.onConfigurationChanged(config);
        // The incoming configuration carries the system locale, so the stored locale is written
        // over it each time to keep the language chosen at startup.
        if (! (locale == null))
        {
        	Log.d("EMobile", "Change Lang Dynamic");
        	config.locale = locale;
        	Locale.setDefault(locale);
        	Log.d("EMobile", "OK!");
        	getBaseContext().getResources().updateConfiguration(config,
        			getBaseContext().getResources().getDisplayMetrics());
        	Log.d("EMobile", "Update Configuration!");
        }
    }
}
