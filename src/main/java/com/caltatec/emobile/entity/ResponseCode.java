/*
 * String response status codes: "0" means success, "1" means failure.
 */
package com.caltatec.emobile.entity;

public class ResponseCode {
	public static final String SUCCESS	= "0";
	public static final String FAIL		= "1";
}
