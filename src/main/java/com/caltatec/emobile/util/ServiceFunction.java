package com.caltatec.emobile.util;

/**
 * Function codes are grouped by tens: 1 to 10 bank, 11 to 20 mega, and higher ranges for the other
 * services.
 */
public class ServiceFunction {
	public static final int Unset				= 0;
	
	//BANK FUNCTIONS
	public static final int BankBalance			= 1;
	public static final int BankInnerTransfer	= 2;
	public static final int BankMiniStatement	= 3;
	public static final int BankChangePassword	= 4;
	public static final int BankChangeDefaultAccount		= 5;
	public static final int BankActivation		= 6;

	
	//MEGA FUNCTIONS
	public static final int MegaBalance			= 11;
	public static final int MegaInnerTransfer	= 12;
	public static final int MegaMiniStatement	= 13;
	public static final int MegaChangePassword	= 14;
	public static final int MegaChangeDefaultAccount		= 15;
	public static final int MegaActivation		= 16;
	public static final int MegaPayIn			= 17;
	public static final int MegaWithdraw		= 18;

		
	//Pay Phone functions
	public static final int DirectTopup			= 21;
	public static final int BuySoftpin			= 22;
	
	//Bill Code functions
	public static final int QueryBills			= 31;
	public static final int PaySelectedBill		= 32;
	public static final int PayOtherBill		= 33;
	public static final int PurchaseItems		= 41;
	public static final int ConfirmPayment		= 42;
	
	public static final int SetAccountType		= 100;
	
	/**
	 * Returns -1 for Unset and for every code above 20, such as 21, 41, 42 or 100; only bank and mega
	 * codes get a group.
	 */
	public static int GetFunctionGroup(int function) {
		int group = EMConst.FunctionUnset;
		
		if(function == Unset)
			group = EMConst.FunctionUnset;
		else if(function<=10)
			group = EMConst.FunctionBank;	//BANK FUNCTIONS
		else if(function <=20)
			group = EMConst.FunctionMega;	//MEGA FUNCTIONS
			
		return group;
	}
}
