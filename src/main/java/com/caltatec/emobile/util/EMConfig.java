/*
 * Central access to app settings from two sources: a properties file in the raw resource emobile,
 * loaded once into the lazily created singleton, and the default SharedPreferences, which hold
 * values changed at run time. Most getters try the preferences first, treating -1 or an empty
 * string as unset, then fall back to the properties file and finally to a hard-coded default.
 * Command codes are keyed by function group and connection index, and can be staged under
 * temporary keys and promoted together.
 */
package com.caltatec.emobile.util;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EMConfig {
	public static final int kDefaultTCPPort = 1503;
	public static final int kDefaultTCPTimeOut = 10000;
	public static final String SERV_SYNT_ACTIVATION = "SERV_SYNT_ACTIVATION";
	public static final String SERV_SYNT_STATEMENT = "SERV_SYNT_STATEMENT";
	public static final String SERV_SYNT_TRANS_ACCEPT = "SERV_SYNT_TRANS_ACCEPT";
	public static final String SERV_SYNT_QUERY_BILLS = "SERV_SYNT_QUERY_BILLS";
	public static final String SERV_SYNT_CHANGE_ACCOUNT = "SERV_SYNT_CHANGE_ACCOUNT";
	public static final String SERV_SYNT_PAY_IN = "SERV_SYNT_PAY_IN";
	public static final String SERV_SYNT_WITHDRAW = "SERV_SYNT_WITHDRAW";
	public static final String SERV_SYNT_CHANGE_PASS = "SERV_SYNT_CHANGE_PASS";
	public static final String SERV_SYNT_TOPUP = "SERV_SYNT_TOPUP";
	public static final String SERV_SYNT_BILL_PAYMENT = "SERV_SYNT_BILL_PAYMENT";
	public static final String SERV_SYNT_BALANCE = "SERV_SYNT_BALANCE";
	public static final String SERV_SYNT_INNER_TRANSFER = "SERV_SYNT_INNER_TRANSFER";
	public static final String SERV_SYNT_PURCHASE_ITEMS = "SERV_SYNT_PURCHASE_ITEMS";
	public static final String SERV_SYNT_SOFTPIN = "SERV_SYNT_SOFTPIN";
	public static final String TEMP_PHONE_NUMBER = "TEMP_PHONE_NUMBER";
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	public static final String CONNECT_INDEX = "CONNECT_INDEX";
	public static final String ACTIVE_FLAG = "ACTIVE_FLAG";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String LANG_INDEX = "LANG_INDEX";
	public static final String SMS_GATEWAY = "SMS_GATEWAY";
	public static final String TCP_IP = "TCP_IP";
	public static final String TCP_PORT = "TCP_PORT";
	public static final String TCP_TIMEOUT = "TCP_TIMEOUT";
	/**
	 * Filled as String.format(group, connection), so group 3 over TCP gives COMMAND_CODE_3_1.
	 */
	public static final String fCOMMAND_CODE = "COMMAND_CODE_%d_%d";  // key format with functionGroup and connection index
	public static final String fCOMMAND_CODE_TEMP = "COMMAND_CODE_TEMP_%d_%d"; // key format with functionGroup and connection index
	public static final String CONNECTION_INDEX = "CONNECTION_INDEX";
	/**
	 * One type per function group, not per connection.
	 */
	public static final String fCOMMAND_CODE_TYPE = "COMMAND_CODE_TYPE_%d";
	public static final String MAX_INBOX_ITEMS = "MAX_INBOX_ITEMS";
	public static final String MAX_CONTACT_ITEMS = "MAX_CONTACT_ITEMS";
	public static final String MAX_WAIT_BILL_ITEMS = "MAX_WAIT_BILL_ITEMS";
	public static final String MAX_PAID_BILL_ITEMS = "MAX_PAID_BILL_ITEMS";
	public static final String MAX_LOG_REQUESTS = "MAX_LOG_REQUESTS";
	public static final String VERSION_CONNECT_TCP = "VERIONS_CONNECT_TCP";
	public static final String VERSION_CONNECT_SMS = "VERSION_CONNECT_SMS";
	public static final String ENABLE_TCP_ACTIVE = "ENABLE_TCP_ACTIVE";
	/**
	 * Connection indices also pick the entry in the spin_connections array in getConnection.
	 */
	public static final int CONNECTION_TCP_INDEX = 1;
	public static final int CONNECTION_SMS_INDEX = 0;
	/**
	 * Returned by getLangID when the language lookup fails.
	 */
	public static final int VN_LANG_ID = 1;
	/**
	 * Created on the first shareInstance call and kept in this static field afterwards.
	 */
	private static EMConfig _singleton;
	
	/**
	 * properties stays null until loadConfig runs; logRequestsMax uses -1 to mean the limit has
	 * not been read yet.
	 */
	Properties properties = null; int logRequestsMax = -1;
	
	/**
	 * @return EMConfig
	 * Init all properties into memory
	 */
	public static EMConfig shareInstance() {
        if (_singleton == null) {
        	_singleton = new EMConfig();
        	// Loading right after construction means getters normally find properties already set.
        	_singleton.loadConfig();
        }
        return _singleton;
	}
	
	/**
	 * Load configuration from the raw resource
	 */
	private void loadConfig() {
		// A missing resource or a read error is logged and leaves an empty Properties, so getters
		// then return their defaults instead of failing; a successful load returns early to skip
		// that fallback.
		try {
			Resources resource = MainApplication.getInstance().getResources();
			InputStream rawResource = resource.openRawResource(R.raw.emobile);
			try {
				properties = new Properties(); 
				properties.load(rawResource);
			} finally {
				// Closing in finally releases the stream even when load throws.
				rawResource.close();
			}
			return;
		} catch (Resources.NotFoundException e) {
        	Log.e("EMobile", "Did not find raw config file! Exception: " + e);
		} catch (IOException e) {
        	Log.e("EMobile", "Failed to open raw config file! Exception: " + e);
       }
		// Also discards any keys read before a failure midway through load.
		properties = new Properties();
	}
	
	
	/**
	 * @return String
	 * Get text from key in application config
	 */
	public String getText(String key, String defaultValue) {
		// Since loadConfig assigns properties whenever it returns normally, this reload only
		// matters if it has not run yet.
		if (properties == null) {
			loadConfig();
		}
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * @return String
	 * Get text from key in application config
	 */
	public String getText(String key) {
		if (properties == null) {
			loadConfig();
		}
		// Returns null for a missing key, which is how CallSoap's SOAP_ADDRESS can end up null.
		return properties.getProperty(key);
	}
	
	/**
	 * @return int
	 * Get integer from key in application config
	 */
	public int getInt(String key, int defaultValue) {
		if (properties == null) {
			loadConfig();
		}
		String value = properties.getProperty(key);
		// The default applies only to a missing key; a present but non-numeric value such as abc
		// makes parseInt throw NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value);
	}
	
	/**
	 * @return int
	 * Get current language selected
	 */
	public int getLangIndex() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		// -1 marks an unset preference, so the config value and then 0 are used; a stored -1 is
		// treated the same way.
		int value = settings.getInt(LANG_INDEX, -1);
		if (value == -1) {

			return getInt(LANG_INDEX, 0);
		}
		return value;
	}

	public int getConnectionIndex() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		int value = settings.getInt(CONNECT_INDEX, -1);
		if (value == -1) {
			// Falls back to the config value and then to TCP (1).
			return getInt(CONNECT_INDEX, CONNECTION_TCP_INDEX);
		}
		return value;
	}
	
	public String getLang() {
		// Maps the language index through the spin_language_codes resource array, so index 1 gives
		// that array's second entry.
		int currentID = getLangIndex();
		TypedArray defaultLangCodes = MainApplication.getInstance().getResources().obtainTypedArray(R.array.spin_language_codes);
		String langCode = defaultLangCodes.getString(currentID);
		// Recycling returns the TypedArray obtained above; it must not be read afterwards.
		defaultLangCodes.recycle();
		Log.d("EMobile", langCode);
		return langCode;
	}
	
	public String getConnection() {
		// Picks the entry at the connection index from spin_connections, so 0 or 1 chooses between
		// the array's first two entries.
		int currentID = getConnectionIndex();
		TypedArray codes = MainApplication.getInstance().getResources().obtainTypedArray(R.array.spin_connections);
		String code = codes.getString(currentID);
		codes.recycle();
		Log.d("EMobile", code);
		return code;
	}
	
	
	

	
	/**
	 * @return int
	 * Get current language selected
	 */
	public int getLangID() {
		int currentID = 0;
		try {
			currentID = getLangIndex();
			int[] ids = MainApplication.getInstance().getResources().getIntArray(R.array.spin_language_ids);
			// Any failure, such as an index past the end of the ids array, falls back to
			// VN_LANG_ID.
			return ids[currentID];
		} catch (Exception e) {
			Log.d("EMobile", "getLangID:Exception: " + e.getMessage());
			// fall back to Vietnamese
			return VN_LANG_ID;
		}
	}
	
	/**
	 * @return void
	 * Set some info to shared preferences
	 */
	public void setDeviceID(String deviceID) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DEVICE_ID, deviceID);
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}
	
	/**
	 * The need about active
	 * @return true or false
	 */
	public boolean isActive() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		// False until turnActiveFlag stores true; no method here clears it.
		return settings.getBoolean(ACTIVE_FLAG, false);
	}
	
	public void turnActiveFlag() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ACTIVE_FLAG, true);
		editor.commit();
	}
	
	public String getCurrentPhoneNumber() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		// Empty string when no number has been saved.
		return settings.getString(PHONE_NUMBER,"");
	}
	
	public void setCurrentPhoneNumber(String phoneNumber) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PHONE_NUMBER, phoneNumber);
		editor.commit();
	}
	
	public void setTemporaryPhoneNumber(String phoneNumber) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TEMP_PHONE_NUMBER, phoneNumber);
		editor.commit();
	}
	
	public String getTemporaryPhoneNumber() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		return settings.getString(TEMP_PHONE_NUMBER, "");
	}	

	/**
	 * @return String
	 * Command code from shared preferences if present,
	 * else from application config, else the default function group's code
	 */
	public String getCommandCode(int functionGroup, int connectionIndex) {
		// Lookup order is preferences, then config, then the FunctionBank group's code for the
		// same connection; the recursion stops because the FunctionBank call never recurses again,
		// and it may still return an empty string.
		String key = String.format(fCOMMAND_CODE, functionGroup, connectionIndex);
		Log.v("devtest key :", key);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		// An empty string from preferences counts as unset, so a saved empty code also falls
		// through to config.
		String commandCode = settings.getString(key, "");
		Log.v("devtest commandCode:", commandCode);
		
		if ("".equals(commandCode)) {commandCode = getText(key, ""); }
		
		// For example, group 5 over SMS with no stored or configured code returns
		// getCommandCode(FunctionBank, 0).
		if ("".equals(commandCode) && functionGroup != EMConst.FunctionBank) {
			// Unavailable function group => use default
			return getCommandCode(EMConst.FunctionBank, connectionIndex);
		}
		return commandCode;
	}

	// Move temporary command codes into the active command codes
	public boolean setCommandCodeFromTemp(int functionGroup) {
		// Both staged codes must exist; if either is missing nothing changes and false is
		// returned, otherwise both are promoted and the staged keys removed in one commit.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		String SMS = settings.getString(String.format(fCOMMAND_CODE_TEMP, functionGroup, CONNECTION_SMS_INDEX), null);
		if (SMS == null) return false;
		String TCP = settings.getString(String.format(fCOMMAND_CODE_TEMP, functionGroup, CONNECTION_TCP_INDEX), null);
		if (TCP == null) return false;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(String.format(fCOMMAND_CODE, functionGroup, CONNECTION_SMS_INDEX), SMS);
		editor.putString(String.format(fCOMMAND_CODE, functionGroup, CONNECTION_TCP_INDEX), TCP);
		editor.remove(String.format(fCOMMAND_CODE_TEMP, functionGroup, CONNECTION_SMS_INDEX));
		editor.remove(String.format(fCOMMAND_CODE_TEMP, functionGroup, CONNECTION_TCP_INDEX));
		editor.commit();
		Log.d("EMobile", "setCommandCodeFromTemp:SMS: " + SMS);
		Log.d("EMobile", "setCommandCodeFromTemp:functionGroup: " + functionGroup);
		return true;
	}
	
	public void setCommandCodeTemp(int functionGroup, String SMS, String TCP) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		SharedPreferences.Editor editor = settings.edit();
		// Staged codes take effect only after setCommandCodeFromTemp promotes them.
		editor.putString(String.format(fCOMMAND_CODE_TEMP, functionGroup, CONNECTION_SMS_INDEX), SMS);
		editor.putString(String.format(fCOMMAND_CODE_TEMP, functionGroup, CONNECTION_TCP_INDEX), TCP);
		editor.commit();
	}

	public void setCommandCode(int functionGroup, String SMS, String TCP, int commandCodeType) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		SharedPreferences.Editor editor = settings.edit();
		// Overwrites both active codes at once, with no staging step.
		editor.putString(String.format(fCOMMAND_CODE, functionGroup, CONNECTION_SMS_INDEX), SMS);
		editor.putString(String.format(fCOMMAND_CODE, functionGroup, CONNECTION_TCP_INDEX), TCP);
		
		// FunctionBank and FunctionMega store no type, so getCommandCodeType reports 1 for them.
		if (functionGroup != EMConst.FunctionBank && functionGroup != EMConst.FunctionMega) {
			editor.putInt(String.format(fCOMMAND_CODE_TYPE, functionGroup), commandCodeType);
		}
		editor.commit();
	}

	public int getCommandCodeType(int functionGroup) {
		String key = String.format(fCOMMAND_CODE_TYPE, functionGroup);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		int value = settings.getInt(key, -1);
		// An unset type, read as the -1 sentinel, defaults to 1.
		return value != -1 ? value : 1;		
	}
	
	public int getMaxOfInbox() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		int value = settings.getInt(MAX_INBOX_ITEMS, -1);
		// Same preference-then-config lookup as the other limits, defaulting to 20 items.
		if (value == -1) {
			return getInt(MAX_INBOX_ITEMS, 20);
		}		
		return value;
	}
	
	public int getMaxOfWaitBillInbox() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		int value = settings.getInt(MAX_WAIT_BILL_ITEMS, -1);
		if (value == -1) {
			return getInt(MAX_WAIT_BILL_ITEMS, 20);
		}		
		return value;
	}
	
	public int getMaxOfPaidBillInbox() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
		int value = settings.getInt(MAX_PAID_BILL_ITEMS, -1);
		if (value == -1) {
			return getInt(MAX_PAID_BILL_ITEMS, 20);
		}		
		return value;
	}
	

	public int getMaxOfLogRequests() {
		// Cached after the first read and taken only from config, unlike the other limits that
		// check preferences first.
		if (logRequestsMax != -1) {
			return logRequestsMax;
		} 
		
		logRequestsMax = getInt(MAX_LOG_REQUESTS, 20);
		// A config value of -1 cannot be told apart from the not-cached state, so it is re-read on
		// every call.
		return logRequestsMax;
	}
	
	public String getInboxItemDateFormat() {
		// The date format comes from string resources, not from the properties file.
		return MainApplication.getInstance().getString(R.string.dateFormat_inbox_item);
	}

	public String getIMEI() {
		return "123456";
	}

	public String getVersion(int id) {
		return "";
	}
}
