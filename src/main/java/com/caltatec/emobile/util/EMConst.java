/*
 * Constants for menu function codes and the log tag, plus static helpers that format dates with
 * SimpleDateFormat and convert amount strings between grouped and plain-digit forms.
 */
package com.caltatec.emobile.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EMConst {
	public static final int FunctionUnset = -1;
	public static final int FunctionBank = 1;
	public static final int FunctionMega = 2;
	public static final int FunctionTopup = 3;
	public static final int FunctionBill = 4;
	public static final int FunctionPurchase = 5;
	public static final int FunctionInbox = 6;
	public static final int FunctionSetting = 7;
	
	public static final String EMobileLogTag = "EMobile";
	
	public static String getNowWithFormat(String format)
	{
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
	}
	public static String getDateTimeString(Date d, String format)
	{
	    try {
	
	        // A null date gives an empty string, and so does a pattern SimpleDateFormat rejects,
	        // which is also logged.
	        if (d == null)
	            return "";
	        return new SimpleDateFormat(format).format(d);
		} catch (Exception e) {
			Log.e(EMobileLogTag, "getDateTimeString:Exception: "+e.getMessage());
		}
	    return "";
	}
	public static String getAmountNumber(String value)
	{
		// Both separators are stripped, so "1,234.50" becomes "123450". Null or empty input gives
		// "0".
		if (value == null || value.equals("")) return "0";
		
        return value.replace( ",", "").replace(".", "");
	}
	public static String currencyFormat(String amount) {
		return currencyFormat(amount, ",");
	}
	public static String currencyFormat(String amount, String ds) {
	    try {
	        if (amount == null || amount.length() == 0)
	        	return "0";
	
	        // Text after the first dot becomes the fractional part. A bare "." splits to an empty
	        // array and gives "0".
	        String[] a = amount.split("\\.");
	        if (a.length == 0)
	             return "0";
	        String value = a[0];
	        String cent = "";
	        if (a.length >=2 )
	            cent = a[1];
	        // insert the separator before every third digit, counted from the right
	        int len = value.length()-1;
	        int c = 0;
	        // Inserting at index i only shifts characters to its right, so the lower indices still
	        // to be visited stay valid: "1234567" gets a separator at 4 ("1234,567"), then at 1
	        // ("1,234,567").
	        for (int i = len ; i >= 1; i--) {
	            c+=1;
	            if (c == 3) {
	                int idx = i;
	                value = value.substring(0, idx)+ds+value.substring(idx);
	                c = 0;
	            }
	        }
	        if (cent.length() != 0)
	        	return value+"."+cent;
	        
	        return value;
	    } catch (Exception e) {
	    	// Failures give an empty string, not the "0" returned for empty input.
	    	Log.d(EMobileLogTag, "currentFormat:Exception: "+e.getMessage());
	    	return "";
	    }
	}
}
