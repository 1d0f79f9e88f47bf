/*
 * Pairs a request's random ID with its content and its creation time, so callers can test whether
 * the entry has outlived a time limit.
 */
package com.caltatec.emobile.entity;

import java.io.Serializable;
import java.util.Date;

public class LogRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String randomID = "";
	private String content = "";
	private long created = System.currentTimeMillis();
	
	public LogRequest() {}
	
	public Date getCreatedDate() {
		return new Date(created);
	}
	
	public long getCreated() {
		return created;
	}
	
	public String getRandomID() {
		return randomID;
	}
	
	public String getContent() {
		return content;
	}
	
	public LogRequest(String randomID, String content) {
		this();
		// Null arguments leave the "" defaults in place.
		if (randomID!=null) this.randomID = randomID;
		if (content!=null) this.content = content;
	}
	
	public boolean isExpired(int millisecs) {
		// Expiry is strict: an entry created exactly millisecs ago is not yet expired, and one
		// millisecond later it is.
		return System.currentTimeMillis() - created > millisecs;
	}
	
}
