/*
 * A plain holder for a message header's command code, encryption ID, random ID, language ID and
 * content length, with no checks on any value.
 */
package com.caltatec.emobile.entity;

import java.io.Serializable;

public class MessageHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields that are never set stay null for the strings and 0 for the ints.
	 */
	private String commandCode;
	private int encryptID;
	private String randomID;
	private int langID;
	private int contentLeng;

	public void setCommandCode(String code) {
		this.commandCode = code;
	}

	public String getCommandCode() {
		return commandCode;
	}

	public void setEncryptID(int id) {
		this.encryptID = id;
	}

	public int getEncryptID() {
		return encryptID;
	}

	public void setRandomID(String id) {
		this.randomID = id;
	}

	public String getRandomID() {
		return randomID;
	}

	public void setLangID(int id) {
		this.langID = id;
	}

	public int getLangID() {
		return langID;
	}

	public void setContentLeng(int leng) {
		this.contentLeng = leng;
	}

	public int getContentLeng() {
		return contentLeng;
	}

}
