/*
 * Holds a contact's full name and account number, together with the time the object was created.
 */
package com.caltatec.emobile.entity;

import java.io.Serializable;
import java.util.Date;

public class EMContact implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * No code in this class reads these type constants.
	 */
	static public final int UNSET_TYPE = -1;
	static public final int SOURCE_BANK = 0;
	static public final int TARGET_BANK = 1;
	static public final int SOURCE_MEGA = 2;
	static public final int TARGET_MEGA = 3;
	
	private String fullName = "";
	private String accountNumber = "";
	/**
	 * created is fixed when the object is built and has no setter, so getCreatedDate reports the
	 * construction time.
	 */
	private long created = System.currentTimeMillis();
	
	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	
	public EMContact() {}
	
	public EMContact(String name, String accountNumber) {
		this();
		this.fullName = name;
		this.accountNumber = accountNumber;
	}
	
	public Date getCreatedDate() {
		return new Date(created);
	}
	
	/**
	 * toString returns only fullName, so a contact converted to text shows just its name.
	 */
	public String toString() {
		return fullName;
	}
	
}
