/*
 * Holds a message's header, service code and creation time, and defines the separators used to
 * build message text. md5 returns the lowercase hex MD5 of a string using Bouncy Castle.
 * getRandomID builds a short identifier from the current time, a random digit, a random character
 * and an MD5-derived suffix.
 */
package com.caltatec.emobile.entity;

import com.caltatec.emobile.util.EMConst;

import java.io.Serializable;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.util.encoders.Hex;

public class EMMessage implements Serializable {
	public static final String kRandomFormatDate = "yyMMddHHmmss";

	private static final long serialVersionUID = 1L;
	
	public static final String kSepHeader = " ";
	/**
	 * kSepContentBetweenCouples and kSepChecksum share "#". kSepContentOneCoupleRegex is the
	 * escaped form of "|" that String.split needs.
	 */
	public static final String kSepContentBetweenCouples = "#";
	public static final String kSepChecksum = "#";
	public static final String kSepContentOneCouple = "|";
	public static final String kSepContentOneCoupleRegex = "\\|";
	public static final String kSepInboxBillIds = "$";

	private MessageHeader header;
	private Date created;
	private String serviceCode;
	
	public EMMessage() {
		created = new Date(System.currentTimeMillis());
	}
	
	public Date getCreated() {
		return created;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	public MessageHeader getHeader() {
		return header;
	}

	public void setServiceCode(String code) {
		this.serviceCode = code;
	}

	public String getServiceCode() {
		return serviceCode;
	}
	
	public static String md5(String src) {
		MD5Digest md5Engine = new MD5Digest();
		// getBytes uses the platform default charset, so non-ASCII input can hash differently on
		// platforms with a different default.
		byte[] bytes = src.getBytes();
		md5Engine.update(bytes, 0, bytes.length);
		byte[] digest = new byte[md5Engine.getDigestSize()];
		md5Engine.doFinal(digest, 0);
		return new String(Hex.encode(digest));
	}
	
	// timestamp + random digit + random character + first two hex chars of its MD5
	static String getRandomID() {
		// The result is the 12-character yyMMddHHmmss time, then one digit from 0 to 9, one
		// character from this 62-character alphabet and two hex characters: 16 characters in all.
		String randomStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		String now = EMConst.getNowWithFormat(kRandomFormatDate);

		Random rand = new Random(System.currentTimeMillis());
		now += String.valueOf(Math.abs(rand.nextInt() % 10));
		// Taking the remainder by 62 before Math.abs keeps randomNum in 0..61, so the
		// one-character substring always falls inside randomStr.
		int randomNum = Math.abs(rand.nextInt() % 62);

		String strRandom = randomStr.substring(randomNum, randomNum + 1);
		now = now + strRandom;

		MD5Digest md5Engine = new MD5Digest();
		byte[] bytes = now.getBytes();
		md5Engine.update(bytes, 0, bytes.length);
		byte[] digest = new byte[md5Engine.getDigestSize()];
		md5Engine.doFinal(digest, 0);
		now = now + new String(Hex.encode(digest)).substring(0, 2);

		return now;
	}

}
