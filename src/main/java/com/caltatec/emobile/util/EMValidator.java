/*
 * Validates form input (accounts, passwords, codes, amounts and quantities) and returns a
 * localized error text. Each check returns an empty string when the input passes. Otherwise it
 * returns one string resource, fetched through the MainApplication singleton, so callers test the
 * result for emptiness. Rules run in a fixed order: null or empty first, then too long, then too
 * short, and only the first failing rule is reported. Length bounds come from the constants below,
 * and the methods share no mutable state.
 */
package com.caltatec.emobile.util;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.R;

public class EMValidator {
	
	/**
	 * Both bounds are inclusive, so OTP codes of 3 to 15 characters pass.
	 */
	public static final int OTPCodeLengthMin = 3;
	public static final int OTPCodeLengthMax = 15;
	
	/**
	 * These account bounds also limit mobile numbers in checkMobileNumber.
	 */
	public static final int AccountLengthMin = 3;
	public static final int AccountLengthMax = 20;
	
	/**
	 * These bounds apply to command codes and also to bank codes in checkBankCode.
	 */
	public static final int CommandCodeLengthMin = 3;
	public static final int CommandCodeLengthMax = 6;

	/**
	 * The minimum password length depends on the account type passed to checkPassword, while the
	 * 15-character maximum applies to every type.
	 */
	public static final int BankPasswordLengthMin = 6;
	public static final int MegaPasswordLengthMin = 3;
	public static final int PasswordLengthMax = 15;
	
	/**
	 * This is the inclusive upper limit in checkQuantity, so "20" passes and "21" is reported as
	 * too large.
	 */
	public static final int SoftpinQuantityMax=20;

	/**
	 * Softpin provider codes are 2 to 6 characters, narrower than bill provider codes, though both
	 * checks use the same error messages.
	 */
	public static final int SoftpinProviderLengthMin = 2;
	public static final int SoftpinProviderLengthMax = 6;	
	
	public static final int BillProviderLengthMin = 2;
	public static final int BillProviderLengthMax = 15;	
	
	public static final int BillCodeLengthMin = 2;
	public static final int BillCodeLengthMax = 40;	
	
	public static String checkSourceAccount(String account, boolean allowEmpty) {
		String msg = "";
		
		// With allowEmpty true, null or "" yields "" and skips the length rules. Otherwise 3 to 20
		// characters pass, so "ab" is too short and a 21-character value is too long.
		if (account == null || account.equals("")) {
			if(!allowEmpty)
				msg = MainApplication.getInstance().getString(R.string.err_empty_source_account);
		}
		else if (account.length() > AccountLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_source_account);
		} else if (account.length() < AccountLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_source_account);
		}

		return msg;
	}

	/**
	 * Behaves like the two-argument overload with allowEmpty false.
	 */
	public static String checkTargetAccount(String account) {
		String msg = "";
		if (account == null || account.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_target_account);
		} else if (account.length() > AccountLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_target_account);
		} else if (account.length() < AccountLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_target_account);
		}

		return msg;
	}

	public static String checkTargetAccount(String account, boolean allowEmpty) {
		String msg = "";
		
		if (account == null || account.equals("")) {
			if(!allowEmpty)
				msg = MainApplication.getInstance().getString(R.string.err_empty_target_account);
		}
		else if (account.length() > AccountLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_target_account);
		} else if (account.length() < AccountLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_target_account);
		}

		return msg;
	}

	// accountType: 1 = bank account, 2 = mega account
	public static String checkPassword(String pass, int accountType) {
		String msg = "";
		// An empty or over-15-character password fails for any type. The minimum is 6 for the bank
		// group and 3 for the mega group, so "abcd" passes for mega but not for bank. Any other
		// accountType gets no minimum.
		if (pass == null || pass.equals(""))
			msg = MainApplication.getInstance().getString(R.string.err_empty_pass);
		else if(pass.length() > PasswordLengthMax)
			msg = MainApplication.getInstance().getString(R.string.err_too_long_pass);	
		else if(accountType == EMConst.FunctionBank && pass.length() < BankPasswordLengthMin)
			msg = MainApplication.getInstance().getString(R.string.err_too_short_pass);	
		else if(accountType == EMConst.FunctionMega  && pass.length() < MegaPasswordLengthMin)
			msg = MainApplication.getInstance().getString(R.string.err_too_short_pass);	
		
		return msg;
	}
	/**
	 * Only emptiness and the 15-character maximum are checked here, with no minimum length.
	 */
	public static  String checkPasswordEvn(String pass){
		String msg = "";
		if (pass == null || pass.equals(""))
			msg = MainApplication.getInstance().getString(R.string.err_empty_pass);
		else if(pass.length() > PasswordLengthMax)
			msg = MainApplication.getInstance().getString(R.string.err_too_long_pass);				
		return msg;
	}
	
	public static String checkNewPassword(String pass) {
		String msg = "";
		// The new password must be exactly 6 characters, so "12345" and "1234567" get the same
		// length message. Its content is not checked.
		if (pass == null || pass.equals(""))
			msg = MainApplication.getInstance().getString(R.string.err_empty_new_pass);
		else if(pass.length()!=6)
			msg = MainApplication.getInstance().getString(R.string.err_length_new_pass);
		return msg;
	}
	
	public static String checkAccountEVN(String code) {
		String msg = "";
		// Any non-empty code passes, since no length rule is applied.
		if (code == null || code.equals(""))
			msg = MainApplication.getInstance().getString(R.string.err_empty_account_evn);		
		return msg;
	}

	public static String checkMobileNumber(String mobile, boolean allowEmpty) {
		String msg = "";
		// Mobile numbers share the account bounds of 3 to 20 characters and the same allowEmpty
		// handling as checkSourceAccount.
		if (mobile == null || mobile.equals("")) {
			if(!allowEmpty)
				msg = MainApplication.getInstance().getString(R.string.err_empty_mobile);
		}
		else if (mobile.length() > AccountLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_mobile);
		} else if (mobile.length() < AccountLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_mobile);
		}

		return msg;
	}

	public static String checkAmount(String amount) {
		String msg = "";

		if (amount == null || amount.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_amount);
		} else {
			// The amount is first normalized by EMConst.getAmountNumber. The parsed value is then
			// discarded, so only a NumberFormatException matters. Decimals and values beyond int
			// range, such as "2147483648", fail, and no sign or zero check follows.
			amount = EMConst.getAmountNumber(amount);
			try {
				Integer.parseInt(amount);
			} catch (NumberFormatException e) {
				msg = MainApplication.getInstance().getString(R.string.err_invalid_amount);
			}
		}

		return msg;
	}

	/**
	 * Bank codes reuse the command code bounds, 3 to 6 characters.
	 */
	public static String checkBankCode(String code) {
		String msg = "";
		if (code == null || code.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_bank_code);
		} else if (code.length() > CommandCodeLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_bank_code);
		} else if (code.length() < CommandCodeLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_bank_code);
		}

		return msg;
	}
	
	public static String checkSoftpinProviderCode(String code) {
		String msg = "";
		if (code == null || code.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_provider_code);
		} else if (code.length() > SoftpinProviderLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_provider_code);
		} else if (code.length() < SoftpinProviderLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_provider_code);
		}

		return msg;
	}
	
	/**
	 * Checks OTP codes for emptiness and against the 3 to 15 character bounds.
	 */
	public static String checkOTPCode(String code) {
		String msg = "";
		if (code == null || code.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_otp_code);
		} else if (code.length() > OTPCodeLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_otp_code);
		} else if (code.length() < OTPCodeLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_otp_code);
		}

		return msg;
	}
	
	public static String checkBillProviderCode(String code) {
		String msg = "";
		// Bill provider codes are 2 to 15 characters and share their messages with
		// checkSoftpinProviderCode.
		if (code == null || code.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_provider_code);
		} else if (code.length() > BillProviderLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_provider_code);
		} else if (code.length() < BillProviderLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_provider_code);
		}

		return msg;
	}
	
	public static String checkBillCode(String code) {
		String msg = "";
		// Bill codes are 2 to 40 characters.
		if (code == null || code.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_bill_code);
		} else if (code.length() > BillCodeLengthMax) {
			msg = MainApplication.getInstance().getString(R.string.err_too_long_bill_code);
		} else if (code.length() < BillCodeLengthMin) {
			msg = MainApplication.getInstance().getString(R.string.err_too_short_bill_code);
		}

		return msg;
	}
	public static String checkQuantity(String quantity) {
		String msg = "";

		if (quantity == null || quantity.equals("")) {
			msg = MainApplication.getInstance().getString(R.string.err_empty_quantity);
		} else {
			try {
				// "21" is too large, "0" or "-3" is invalid, and "abc" throws and is also invalid.
				// Only 1 through 20 pass.
				int val = Integer.parseInt(quantity);
				
				if(val>SoftpinQuantityMax)
					msg = MainApplication.getInstance().getString(R.string.err_too_large_quantity);
				else if(val<=0)
					msg = MainApplication.getInstance().getString(R.string.err_invalid_quantity);	
			} catch (NumberFormatException e) {
				msg = MainApplication.getInstance().getString(R.string.err_invalid_quantity);
			}
		}

		return msg;
	}
	
	// function: 1 = bank transaction, 2 = mega transaction
	public static String checkCommandCodeSMS(String code, int function) {
		// Each rule returns at once with a message chosen by the function group. For a function
		// outside the bank and mega groups, a branch returns nothing and control falls through to
		// the next rule. For "", that means passing the length rules and ending with "".
		if (code == null || code.equals("")) {
			if(function==EMConst.FunctionBank)
				return MainApplication.getInstance().getString(R.string.err_empty_bank_command_code_sms);
			else if(function==EMConst.FunctionMega)
				return MainApplication.getInstance().getString(R.string.err_empty_mega_command_code_sms);
		} 
		
		// This length rule is reached only when no emptiness message was returned above.
		if (code.length() > CommandCodeLengthMax) {
			if(function==EMConst.FunctionBank)
				return MainApplication.getInstance().getString(R.string.err_too_long_bank_command_code_sms);
			else if(function==EMConst.FunctionMega)
				return MainApplication.getInstance().getString(R.string.err_too_long_mega_command_code_sms);
		}
		
		if(code.length()<CommandCodeLengthMin) {
			if(function==EMConst.FunctionBank)
				return MainApplication.getInstance().getString(R.string.err_too_short_bank_command_code_sms);
			else if(function==EMConst.FunctionMega)
				return MainApplication.getInstance().getString(R.string.err_too_short_mega_command_code_sms);
		}	
		
		return "";
	}
	
	// function: 1 = bank transaction, 2 = mega transaction
	public static String checkCommandCodeTCP(String code, int function) {
		// Uses the same rules and fall-through as checkCommandCodeSMS, but picks from the TCP
		// message set instead of the SMS one.
		if (code == null || code.equals("")) {
			if(function==EMConst.FunctionBank)
				return MainApplication.getInstance().getString(R.string.err_empty_bank_command_code_tcp);
			else if(function==EMConst.FunctionMega)
				return MainApplication.getInstance().getString(R.string.err_empty_mega_command_code_tcp);
		} 
		
		if (code.length() > CommandCodeLengthMax) {
			if(function==EMConst.FunctionBank)
				return MainApplication.getInstance().getString(R.string.err_too_long_bank_command_code_tcp);
			else if(function==EMConst.FunctionMega)
				return MainApplication.getInstance().getString(R.string.err_too_long_mega_command_code_tcp);
		}
		
		// A code that passes both bounds, or a function outside both groups, reaches the final "".
		if(code.length()<CommandCodeLengthMin) {
			if(function==EMConst.FunctionBank)
				return MainApplication.getInstance().getString(R.string.err_too_short_bank_command_code_tcp);
			else if(function==EMConst.FunctionMega)
				return MainApplication.getInstance().getString(R.string.err_too_short_mega_command_code_tcp);
		}	
		
		return "";
	}	
}
