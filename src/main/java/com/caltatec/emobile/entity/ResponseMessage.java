/*
 * Encodes a response into a space-separated SMS text format and parses such text back into fields.
 * On the way out, buildSMSContent joins the service code and each non-empty field as "#tag|value".
 * pack(int) Base64-encodes that body and appends a CRC32 hex suffix for any ID but 2, pack(String)
 * encrypts it with a key mixed from a shared key and the header's random ID, and pack2/pack3 write
 * a plain format 2 or 3 line. On the way in, unpack reads the header, checks length and checksum
 * for IDs other than 2 and 3, then decodes or decrypts the body and hands it to setProperties.
 * Header state lives in the inherited header, which both pack and unpack overwrite.
 */
package com.caltatec.emobile.entity;

import android.util.Log;

import com.caltatec.emobile.util.CRC32;
import com.caltatec.emobile.util.EMCryptor;

import java.io.Serializable;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.util.encoders.Base64;

public class ResponseMessage extends EMMessage implements
		Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric tags that prefix each field as "tag|value" in the packed body; setProperties maps
	 * them back to the setters.
	 */
	public static final int RESPONSE_CODE = 100;
	public static final int RESPONSE_TYPE = 101;
	public static final int RESPONSE_MSG = 102;
	public static final int TRANS_NUMBER = 103;
	public static final int DEVICE_ID = 104;
	public static final int PHONE_NUMBER = 105;
	/**
	 * Fields start as empty strings; buildSMSContent and pack3 call length() on them, so they
	 * expect non-null values.
	 */
	private String responseCode = "";
	private String responseType = "";
	private String responseMsg = "";
	private String transNumber = "";
	private String deviceId = "";
	private String phoneNumber = "";

	public int serviceFunction = 0;

	public ResponseMessage() {
		
	}

	@Override
	public String toString() {
		return this.getResponseType() + ": " + this.getResponseMsg();
	}

	// ------------------------------------
	public void setTransNumber(String transNumber) {
		this.transNumber = transNumber;
	}

	public String getTransNumber() {
		return transNumber;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	// /////////////////////////////////////
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public String getResponseType() {
		return responseType;
	}

	// /////////////////////////////////////
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	// /////////////////////////////////////
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	// /////////////////////////////////////
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	// ///////////////////////////////////////
	private String buildSMSContent() {

		// The body starts with the service code, and each non-empty field is then appended as
		// "#tag|value" in this fixed order; e.g. service PAY, code 1 and type CONF give
		// "PAY#100|1#101|CONF". Empty fields are left out, so setProperties leaves them at their
		// defaults.
		String content = this.getServiceCode();

		if (this.getResponseCode().length() > 0) {
			content += "#" + RESPONSE_CODE + "|" + this.getResponseCode();
		}

		if (this.getResponseMsg().length() > 0) {
			content += "#" + RESPONSE_MSG + "|" + this.getResponseMsg();
		}
		if (this.getResponseType().length() > 0) {
			content += "#" + RESPONSE_TYPE + "|" + this.getResponseType();
		}
		if (this.getTransNumber().length() > 0) {
			content += "#" + TRANS_NUMBER + "|" + this.getTransNumber();
		}
		if (this.getDeviceId().length() > 0) {
			content += "#" + DEVICE_ID + "|" + this.getDeviceId();
		}
		if (this.getPhoneNumber().length() > 0) {
			content += "#" + PHONE_NUMBER + "|" + this.getPhoneNumber();
		}

		return content;
	}

	// ///////////////////////////////////////
	protected String pack2() {
		// Format 2 sends the raw message text with no encoding or checksum as "command 2 length
		// text", e.g. "X 2 2 Hi". A fresh random ID is stored in the header but not written to the
		// output.
		String content = this.getResponseMsg();

		this.getHeader().setEncryptID(2);
		this.getHeader().setRandomID(EMMessage.getRandomID());
		this.getHeader().setContentLeng(content.length());

		String result = "";

		result = this.getHeader().getCommandCode() + " ";
		result += this.getHeader().getEncryptID() + " ";
		result += this.getHeader().getContentLeng() + " ";
		result += content;

		return result;

	}

	// /////////////////////////////////////
	protected String pack3() {

		// Format 3 carries the service code, response code and type as plain header fields, using
		// SERV, 1 and INFO when they are absent, then the message length and the message, e.g.
		// "CMD 3 SERV 1 INFO 2 Hi". unpack case 3 reads the fields in this same order.
		String content = this.getResponseMsg();
		if (content == null) {
			content = "";
		}

		String result = "";

		result = this.getHeader().getCommandCode() + " ";
		result += "3" + " ";
		if (this.getServiceCode() != null) {
			result += this.getServiceCode() + " ";
		} else {
			result += "SERV" + " ";
		}
		if (this.getResponseCode().trim().length() > 0) {
			result += this.getResponseCode() + " ";
		} else {
			result += "1" + " ";
		}
		if (this.getResponseType().trim().length() > 0) {
			result += this.getResponseType() + " ";
		} else {
			result += "INFO" + " ";
		}
		result += content.length() + " ";
		result += content;

		return result;
	}

	// ///////////////////////////////////////
	public String pack(int encryptID) {
		// Only 2 is sent to pack2; every other value, including 3, takes the Base64 path and is
		// written as the encrypt ID.
		if (encryptID == 2) {
			return this.pack2();
		}
		String content = this.buildSMSContent();

            // encode
		int checksum;
		// The CRC32 is taken over the Base64 text, not the raw body, which is what unpack
		// recomputes before decoding.
		content = new String(Base64.encode(content.getBytes()));

            // checksum
		CRC32 crc32 = new CRC32();
		crc32.update(content.getBytes());
		checksum = crc32.getValue();

		getHeader().setEncryptID(encryptID);
		// An existing random ID is kept, so a header reused from unpack keeps its ID; only a null
		// or blank one is replaced.
		if (getHeader().getRandomID() == null
				|| getHeader().getRandomID().trim().length() <= 0) {
			getHeader().setRandomID(EMMessage.getRandomID());
		}
		getHeader().setContentLeng(content.length());
		String result = "";

		result = getHeader().getCommandCode() + " ";
		result += getHeader().getEncryptID() + " ";
		result += getHeader().getRandomID() + " ";
		result += getHeader().getLangID() + " ";
		result += getHeader().getContentLeng() + " ";
		// Output is "command encrypt random lang length base64#crc-hex#"; split("#") drops the
		// trailing empty part, so unpack gets exactly two pieces.
		result += content + "#" + Integer.toHexString(checksum) + "#";

		return result;
	}

	// ///////////////////////////////////////
	public String pack(String sharedKey) {

		// Always uses encrypt ID 1 and a fresh random ID, because the random ID is mixed into the
		// key.
		getHeader().setEncryptID(1);
		getHeader().setRandomID(EMMessage.getRandomID());

		String content = this.buildSMSContent();

		// encrypt...
		String symmetricKey =  md5(md5(sharedKey) + getHeader().getRandomID());
		// The key is md5 of (md5 of the shared key + random ID), so the same plaintext encrypts
		// differently for each random ID.
		EMCryptor cryptor = new EMCryptor(symmetricKey); 
		
		byte[] ciphertext = null;
		try     
		{ 
			ciphertext = cryptor.encryptString(content); 
			// The ciphertext is Base64-encoded before the CRC32 and length are taken, so both
			// describe the text actually sent; byte count equals character count for Base64.
			ciphertext = Base64.encode(ciphertext);
		}
		catch( CryptoException      ce )     
		{ 
			ce.printStackTrace(); 
		}   

		int checksum;
		CRC32 crc32 = new CRC32();
		crc32.update(ciphertext);
		checksum = crc32.getValue();

		getHeader().setContentLeng(ciphertext.length);
		String result = "";

		result = getHeader().getCommandCode() + " ";
		result += getHeader().getEncryptID() + " ";
		result += getHeader().getRandomID() + " ";
		result += getHeader().getLangID() + " ";
		result += getHeader().getContentLeng() + " ";
		result += new String(ciphertext) + "#" + Integer.toHexString(checksum) + "#";

		return result;

	}

	// //////////////////////////////////////////
	private void setProperties(String content) throws NumberFormatException {
		// Splits on "#": the first part is the service code and each later "tag|value" part goes
		// to the matching setter. Parts without "|" and unknown tags are skipped. With the split
		// limit of 2, a value may contain "|", but a "#" inside a value cuts it short. A
		// non-numeric tag throws NumberFormatException.
		String fields[] = content.split("#");

		// Set the Service Code
		setServiceCode(fields[0]);

		for (int i = 1; i < fields.length; i++) {
			String fieldValuePair[] = fields[i].split("\\|", 2);
			if (fieldValuePair.length >= 2) {
				int field = Integer.parseInt(fieldValuePair[0]);
				String value = fieldValuePair[1];

				switch (field) {
				case RESPONSE_CODE:
					setResponseCode(value);
					break;
				case RESPONSE_MSG:
					setResponseMsg(value);
					break;
				case RESPONSE_TYPE:
					setResponseType(value);
					break;
				case TRANS_NUMBER:
					setTransNumber(value);
					break;
				case DEVICE_ID:
					setDeviceId(value);
					break;
				case PHONE_NUMBER:
					setPhoneNumber(value);
					break;
				default:
					break;
				}
			}
		}
		/* End of for */
	}

	// /////////////////////////////////////////////
	public void unpack(String content, String sharedKey)
			throws CryptoException, IllegalArgumentException {
		// Splits into at most 7 parts, so spaces inside the trailing body stay in the last part;
		// fewer than 4 parts is rejected.
		String fields[] = content.split(" ", 7);
		boolean needDecrypt = false; // Flag

		if (fields.length < 4) {
			throw new IllegalArgumentException("Invalid Format Message.");
		}
		MessageHeader header = new MessageHeader();

		// Populate Header Fields
		header.setCommandCode(fields[0]);
		header.setEncryptID(Integer.parseInt(fields[1]));

		// The encrypt ID picks the layout: 2 and 3 carry plain text, and every other ID uses the
		// Base64/CRC32 layout written by pack.
		switch (header.getEncryptID()) {
		default:
			if (fields.length < 6) {
				throw new IllegalArgumentException("Invalid Format Message.");
			}
			header.setRandomID(fields[2]);
			header.setLangID(Integer.parseInt(fields[3]));
			header.setContentLeng(Integer.parseInt(fields[4]));

			// Split content and checksum
			String realContent[] = fields[5].split("#");
			// Any extra "#" gives more than two pieces, and the message is rejected.
			if (realContent.length != 2) {
				throw new IllegalArgumentException(
						"Invalid Format Message (in CRC32).");
			}

			// Check Content Length
			content = realContent[0];
			String checksum = realContent[1];
			// Length and checksum are checked on the still-encoded text, mirroring the order used
			// in pack.
			if (content.length() != header.getContentLeng()) {
				throw new IllegalArgumentException(
						"Invalid Message (unsuited content length).");
			}

			// Check with the CRC32
			CRC32 crc32 = new CRC32();
			crc32.update(content.getBytes());

			if (!checksum.equals(Integer.toHexString(crc32.getValue()))) {
				throw new IllegalArgumentException(
						"Invalid Message (wrong checksum).");
			}

			needDecrypt = true;
			break;
		case 2:
			if (fields.length < 4) {
				throw new IllegalArgumentException("Invalid Format Message.");
			}
			// Format 2 keeps its length in the third part; the message is the last length
			// characters of the whole input, so spaces in it survive the split.
			header.setContentLeng(Integer.parseInt(fields[2]));

			// Check Content Length
			content = content.substring(content.length()
					- header.getContentLeng());
			if (content.length() != header.getContentLeng()) {
				throw new IllegalArgumentException(
						"Invalid Message. (Invalid content's length)");
			}

			Log.v("devtest RESPONSE_TYPE ResponseType.INFORMATION",
					ResponseType.INFORMATION);
			setResponseMsg(content);
			// Format 2 carries no type, so it is always recorded as INFORMATION.
			setResponseType(ResponseType.INFORMATION);
			break;
		case 3:
			if (fields.length < 6) {
				throw new IllegalArgumentException("Invalid Format Message.");
			}
			// Format 3 keeps its length in the sixth part; the message is again the last length
			// characters of the input.
			header.setContentLeng(Integer.parseInt(fields[5]));
			// Set the Service Code
			setServiceCode(fields[2]);

			setResponseCode(fields[3]);
			setResponseType(fields[4]);

			// Check Content Length
			content = content.substring(content.length()
					- header.getContentLeng());
			if (content.length() != header.getContentLeng()) {
				throw new IllegalArgumentException(
						"Invalid Message. (Invalid content's length)");
			}

			setResponseMsg(content);
			break;
		}

		// The header is installed before decryption because the key derivation reads the random ID
		// through getHeader().
		setHeader(header);

		if (needDecrypt) {
			if (header.getEncryptID() == 1) {
				// ID 1 derives the key as md5 of the shared key plus the random ID and decrypts
				// the Base64-decoded body; other IDs are only Base64-decoded.
				String symmetricKey = md5(sharedKey + getHeader().getRandomID());
				
				// Decrypt the data
				EMCryptor cryptor = new EMCryptor(symmetricKey);

				byte[] theData = Base64.decode(content.getBytes());

				content = cryptor.decryptString(theData);

				setProperties(content);

			} else {
				// Just need to decode base64
				byte[] theData = Base64.decode(content.getBytes());
				content = new String(theData);
				setProperties(content);
			}
		}

		System.out.println("SMS Content: " + content);
	}

	// /////////////////////////////////////////////////////
	/**
	 * Main Method for Testing
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Unpacks a fixed sample message and swallows any exception; only the console line printed
		// by unpack shows the result.
		ResponseMessage res = new ResponseMessage();
		String content = "VDT2 0 1104211509582C77 1 28 U0VSViMxMDB8MCMxMDF8SU5GTw==#84ef2a3b#";
		try {
			res.unpack(content, "");
		} catch (Exception ex1) {
			// Ignore...
		}

	}

}
