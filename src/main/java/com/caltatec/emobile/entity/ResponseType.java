/*
 * Four-letter codes stored in responseType; unpack uses INFORMATION for format 2, and pack3 writes
 * the same text INFO when the type is blank.
 */
package com.caltatec.emobile.entity;

public class ResponseType {

	public static final String CONFIRM = "CONF";
	public static final String ERROR = "ERRO";
	public static final String INFORMATION = "INFO";
	public static final String WARNING = "WARN";
	public static final String REPORT = "REPT";
	public static final String ACTIVED = "ACTI";
	public static final String PAYBILLSTATUS = "BILL";

}
