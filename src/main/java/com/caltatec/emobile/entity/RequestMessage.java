/*
 * Builds and parses the text form of a request message. Each non-empty field becomes a
 * "#code|value" segment after the service code. pack(String) Base64-encodes that body, while
 * pack(String, String) first encrypts it with EMCryptor under a key derived from two random IDs.
 * Both put five space-separated header tokens in front (command code, encrypt ID, random ID,
 * language ID, body length) and add a "#crcHex#" trailer behind. unpack reverses this: it reads
 * the header, checks length and CRC, decodes or decrypts, and sets fields back through the
 * setters.
 */
package com.caltatec.emobile.entity;

import android.util.Log;

import com.caltatec.emobile.util.CRC32;
import com.caltatec.emobile.util.EMCryptor;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.util.encoders.Base64;

public class RequestMessage extends EMMessage {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Numeric field codes written before the '|' of each "#code|value" segment. The switch in
	 * unpack maps only codes 1 to 10 back to setters, so the other codes are written by
	 * buildSMSContent but not read back.
	 */
	public static final int PASSWORD 		= 1;
	public static final int PASSWORD_NEW 	= 2;
	public static final int DEBIT_ACCOUNT 	= 3;
	public static final int CREDIT_ACCOUNT 	= 4;
	public static final int AMOUNT 			= 5;
	public static final int DESCRIPTION 	= 6;
	public static final int TRANS_NUMBER 	= 7;
	public static final int PHONE_NUMBER 	= 8;
	public static final int DEVICE_ID 		= 9;
	public static final int VERSION 		= 10;
	public static final int BILL_CODE 		= 11;
	public static final int BILL_MONTH 		= 12;
	public static final int BILLPRODUCTID 	= 13;
	public static final int BILLAMOUNT 		= 14;
	public static final int BILLCUSTOMERID = 15;
	public static final int BILLPAYDATE 	= 16;
	public static final int BILLSERIALNO 	= 17;
	public static final int SOFTPINCODE 	= 18;
	public static final int SOFTPINQUANTITY = 19;
    public static final int MEGASTARTDATE   = 20;
    public static final int MEGAENDDATE     = 21;
    public static final int BANKCODE        = 22; //ma ngan hang
    public static final int DRIVERCODE      = 30; // ma tai xe

    public static final int BILLID			= 40;
    public static final int BILLINBOXIDS 	= 41;
    public static final int BILLMODIFYTYPE  = 42;
    public static final int ISSUERCODE      = 43; //ma nguoi phat hanh hoa don

    public static final int CONTENTMSG      = 51;

	/**
	 * Every field starts as "", so buildSMSContent leaves it out. None may be null, because
	 * buildSMSContent calls length() on each getter and would throw NullPointerException.
	 */
	private String password 		= "";
	private String passwordNew 		= "";
	private String debitAccount 	= "";		// So TK(the) no
	private String creditAccount 	= "";		// So TK(the) co
	private String amount 			= "";		// So tien
	private String description 		= "";		// Noi dung
	private String transNumber 		= "";		// So GD
	private String phoneNumber 		= "";		// Số điện thoại
	private String deviceId 		= "";		// ID Device
	private String version 			= "";		// Phiên bản phần mềm
	private String billNo 			= "";
	private String billMonth 		= "";
	private String billProductID 	= "";
	private String billAmount 		= "";
	private String billCustomerID 	= "";
	private String billPayDate 		= "";
	private String billSerialNo 	= "";
	private String billId 		    = "";
    private String billInboxIds 	= "";
    private String issuerCode       = "";
	private String softpinCode 		= "";
	private String softpinQuantity 	= "";
    private String bonusID 			= "";
    private String megaStartDate   = "";
    private String megaEndDate     = "";
    private String bankCode        = "";
    private String driverCode      = "";

    public String getDriverCode() {
        return driverCode;
    }

    public void setDriverCode(String driverCode) {
        this.driverCode = driverCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getMegaStartDate() {
        return megaStartDate;
    }

    public void setMegaStartDate(String megaStartDate) {
        this.megaStartDate = megaStartDate;
    }

    public String getMegaEndDate() {
        return megaEndDate;
    }

    public void setMegaEndDate(String megaEndDate) {
        this.megaEndDate = megaEndDate;
    }

    public String getBonusID() {
        return bonusID;
    }

    public String getSoftpinCode() {
        return softpinCode;
    }

    public void setSoftpinCode(String softpinCode) {
        this.softpinCode = softpinCode;
    }

    public String getSoftpinQuantity() {
        return softpinQuantity;
    }

    public void setSoftpinQuantity(String softpinQuantity) {
        this.softpinQuantity = softpinQuantity;
    }

    public String getBillSerialNo() {
        return billSerialNo;
    }

    public void setBillSerialNo(String billSerialNo) {
        this.billSerialNo = billSerialNo;
    }

    public String getBillPayDate() {
        return billPayDate;
    }

    public void setBillPayDate(String billPayDate) {
        this.billPayDate = billPayDate;
    }

    public String getBillMonth() {
        return billMonth;
    }

    public void setBillMonth(String billMonth) {
        this.billMonth = billMonth;
    }

    public String getBillProductID() {
        return billProductID;
    }

    public void setBillProductID(String billProductID) {
        this.billProductID = billProductID;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public String getBillCustomerID() {
        return billCustomerID;
    }

    public void setBillCustomerID(String billCustomerID) {
        this.billCustomerID = billCustomerID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPasswordNew(String passwordNew) {
        this.passwordNew = passwordNew;
    }

    public String getPasswordNew() {
        return passwordNew;
    }

    public void setDebitAccount(String debitAccount) {
        this.debitAccount = debitAccount;
    }

    public String getDebitAccount() {
        return debitAccount;
    }

    public void setCreditAccount(String creditAccount) {
        this.creditAccount = creditAccount;
    }

    public String getCreditAccount() {
        return creditAccount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTransNumber(String transNumber) {
        this.transNumber = transNumber;
    }

    public String getTransNumber() {
        return transNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillInboxIds(String billInboxIds) {
        this.billInboxIds = billInboxIds;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    public String getBillInboxIds() {
        return billInboxIds;
    }

    //Tao noi dung tin nhan: ma dich vu + cac truong "#ma|gia tri"
	private String buildSMSContent() {
		// The body starts with the service code, then appends segments in the fixed order of the
		// checks below, not in numeric code order. For example, service code "TR" with amount
		// "100000" and description "abc" gives "TR#5|100000#6|abc".
		String content = getServiceCode();
		if(getPassword().length() > 0)
			content += "#" + PASSWORD + "|" + getPassword();
		if(getPasswordNew().length() > 0)
			content += "#" + PASSWORD_NEW + "|" + getPasswordNew();
		if(getDebitAccount().length() > 0)
			content += "#" + DEBIT_ACCOUNT + "|" + getDebitAccount();
		if(getCreditAccount().length() > 0)
			content += "#" + CREDIT_ACCOUNT + "|" + getCreditAccount();
		if(getAmount().length() > 0)
			content += "#" + AMOUNT + "|" + getAmount();
		if(getDescription().length() > 0)
			content += "#" + DESCRIPTION + "|" + getDescription();
		if(getTransNumber().length() > 0)
			content += "#" + TRANS_NUMBER + "|" + getTransNumber();
		if(getPhoneNumber().length() > 0)
			content += "#" + PHONE_NUMBER + "|" + getPhoneNumber();
		if(getDeviceId().length() > 0)
			content += "#" + DEVICE_ID + "|" + getDeviceId();
		if(getVersion().length() > 0)
			content += "#" + VERSION + "|" + getVersion();
		if(getBillNo().length() > 0)
			content += "#" + BILL_CODE + "|" + getBillNo();
		
		// BILLAMOUNT (14) and BILLCUSTOMERID (15) are written before BILL_MONTH (12). Order does
		// not matter to unpack, because each segment carries its own code.
		if(getBillAmount().length() > 0)
			content += "#" + BILLAMOUNT + "|" + getBillAmount();
		if(getBillCustomerID().length() > 0)
			content += "#" + BILLCUSTOMERID + "|" + getBillCustomerID();
		if(getBillMonth().length() > 0)
			content += "#" + BILL_MONTH + "|" + getBillMonth();
		if(getBillProductID().length() > 0)
			content += "#" + BILLPRODUCTID + "|" + getBillProductID();
		if(getBillPayDate().length() > 0)
			content += "#" + BILLPAYDATE + "|" + getBillPayDate();
		if(getBillSerialNo().length() > 0)
			content += "#" + BILLSERIALNO + "|" + getBillSerialNo();

        if(getBillId().length() > 0)
            content += "#" + BILLID + "|" + getBillId();
        if(getBillInboxIds().length() > 0)
            content += "#" + BILLINBOXIDS + "|" + getBillInboxIds();

        //phat hanh hoa don
        if(getIssuerCode().length() > 0)
            content += "#" + ISSUERCODE + "|" + getIssuerCode();
		
		if(getSoftpinCode().length() > 0)
			content += "#" + SOFTPINCODE + "|" + getSoftpinCode();
		if(getSoftpinQuantity().length() > 0)
			content += "#" + SOFTPINQUANTITY + "|" + getSoftpinQuantity();

        //mega
        if(getMegaStartDate().length() > 0)
            content += "#" + MEGASTARTDATE + "|" + getMegaStartDate();
        if(getMegaEndDate().length() > 0)
            content += "#" + MEGAENDDATE + "|" + getMegaEndDate();

        //bank code
        if(getBankCode().length() > 0)
            content += "#" + BANKCODE + "|" + getBankCode();
        if(getDriverCode().length() > 0)
            content += "#" + DRIVERCODE + "|" + getDriverCode();

		// A value containing '#' would be cut into extra segments when unpack splits on '#'. A '|'
		// inside a value survives, because unpack splits each segment only at its first '|'.
		return content;
	}
	
	// Dong goi tin nhan khong ma hoa (chi Base64)
	public String pack(String customDisplayNumber) {
		
		String content = buildSMSContent();		
		// The Base64 text is what goes into the packed string, so its byte count becomes the
		// header's content length and it is also the CRC input, matching the checks in unpack.
		byte contentByte[] = Base64.encode(content.getBytes());
		//crc32
		CRC32 crc32 = new CRC32();
		crc32.update(contentByte);
		int crc32Value = crc32.getValue();
		
		// Set Header
		getHeader().setEncryptID(0);
		// Encrypt ID 0, set just above, makes unpack(String, String) hand the text to
		// unpack(String) for Base64-only decoding.
		getHeader().setRandomID(EMMessage.getRandomID());
		getHeader().setContentLeng(contentByte.length);
		
		
		// Pack
		String ret = "";
		ret += getHeader().getCommandCode() + " ";
		ret += getHeader().getEncryptID() + " ";
		ret += getHeader().getRandomID() + " ";
		ret += getHeader().getLangID() + " ";
		ret += getHeader().getContentLeng() + " ";
		// An optional display number becomes an extra space-separated token between the length and
		// the body. unpack reads the body as the sixth token, so it only accepts texts packed
		// without this number.
		if(customDisplayNumber != null && !customDisplayNumber.isEmpty()) ret += customDisplayNumber + " ";
		ret += new String(contentByte);
		
		//sign : crc32
		ret += "#";
		// Integer.toHexString gives lowercase hex without leading zeros, and a negative CRC value
		// prints as eight digits of its two's complement. unpack compares against the same string
		// form.
		String crc32Hex = Integer.toHexString(crc32Value);
		ret += crc32Hex + "#";
		
		return ret;
	}

	//! ENCRYPT SMS
	public String pack(String currentRandomID, String customDisplayNumber) {
		// Encrypt ID 1 and the header random ID must be set before the key is derived, since the
		// key mixes in getHeader().getRandomID() and the receiver reads that ID from the third
		// header token.
		getHeader().setEncryptID(1);
		getHeader().setRandomID(EMMessage.getRandomID());
		String clearContent = buildSMSContent();
		// Ma hoa RandomID
		String key = md5(md5(currentRandomID) + getHeader().getRandomID());
		EMCryptor cryptor = new EMCryptor(key);
		byte[] encryptByte = null;
		try {
			encryptByte = cryptor.encryptString(clearContent);
			System.out.println(new String(encryptByte));
			// Ciphertext bytes are Base64-encoded so the body is printable text free of the space
			// and '#' separators the packed format relies on.
			encryptByte = Base64.encode(encryptByte);
			System.out.println(new String(encryptByte));
		} catch (CryptoException e) {
			Log.e("EMobile","RequestMessage:pack: " + e.getMessage());
			e.printStackTrace();
		}
		//crc32
		CRC32 crc32 = new CRC32();

		// As in the plain pack, the CRC and the content length are taken from the Base64 bytes,
		// not from the raw ciphertext.
		crc32.update(encryptByte);
		int crc32Value = crc32.getValue();

		getHeader().setContentLeng(encryptByte.length);

		String ret = "";
		ret += getHeader().getCommandCode() + " ";
		ret += getHeader().getEncryptID() + " ";
		ret += getHeader().getRandomID() + " ";
		ret += getHeader().getLangID() + " ";
		ret += getHeader().getContentLeng() + " ";
		if(customDisplayNumber != null && !customDisplayNumber.isEmpty()) ret += customDisplayNumber + " ";
		
		 ret += new String(encryptByte);

		//sign : crc32
		ret += "#";

		String crc32Hex = Integer.toHexString(crc32Value);
		ret += crc32Hex + "#";
		
		return ret;
	}
	
	/**
	 * Giai ma va kiem tra checksum
	 * @param smsText
	 * @param randomID
	 * @throws CryptoException, IllegalArgumentException, NumberFormatException
	 */
	public void unpack(String smsText, String randomID) 
			throws CryptoException, IllegalArgumentException, NumberFormatException {
		// A limit of 6 keeps everything after the fifth space as one token, so the body plus its
		// "#crc#" trailer arrive intact in headerFromSplit[5].
		String[] headerFromSplit = smsText.split(" ", 6);
		if(headerFromSplit.length != 6) throw new IllegalArgumentException("Invalid Format Message.");
		// Splitting "body#crc#" on '#' drops the trailing empty string and yields exactly two
		// parts. Any extra '#', or a missing checksum, changes the count and is rejected.
		String[] splitCRC = headerFromSplit[5].split("#");
		if(splitCRC.length != 2) throw new IllegalArgumentException("Invalid Format Message (in CRC32).");
		
		MessageHeader h = new MessageHeader();
		h.setCommandCode(headerFromSplit[0]);
		// Encrypt ID, language ID and length must be decimal integers, or Integer.parseInt throws
		// NumberFormatException to the caller.
		h.setEncryptID(Integer.parseInt(headerFromSplit[1]));
		h.setRandomID(headerFromSplit[2]);
		h.setLangID(Integer.parseInt(headerFromSplit[3]));
		h.setContentLeng(Integer.parseInt(headerFromSplit[4]));
		// Plain texts are handed to unpack(String), which parses the header again and does not use
		// randomID.
		if (h.getEncryptID()==0) {
			unpack(smsText);
			return;
		}
		
		// The header is stored before the length and CRC checks, so a rejected text still replaces
		// this object's header.
		this.setHeader(h);
		
		//check checksum
		String content = splitCRC[0];
		String csValue = splitCRC[1];
		// The length check counts characters of the Base64 body. For a 12-character body, the
		// fifth header token must be 12.
		if( content.length() != h.getContentLeng() ) {
			throw new IllegalArgumentException("Invalid Message (unsuited content length).");
		}
		CRC32 crc32 = new CRC32();
		crc32.update(content.getBytes());
		// This is a string match, so a checksum written in uppercase or zero-padded hex fails even
		// when the numeric value is equal.
		if( !csValue.equals( Integer.toHexString( crc32.getValue() ) ) ) {
			throw new IllegalArgumentException("Invalid Message (wrong checksum).");
		}
		
		// Decrypt SMS
		String newKey = md5(randomID + getHeader().getRandomID());
		EMCryptor cryptorDecrypt = new EMCryptor(newKey);
		String contentStr = cryptorDecrypt.decryptString(Base64.decode(content.getBytes()));		
		String[] smsContent = contentStr.split("#");
		// Text before the first '#' is the service code. Each later segment is split at its first
		// '|', so values may contain '|'.
		this.setServiceCode( smsContent[0] );
		for(int i=1; i<smsContent.length; i++) {
			String[] fieldValuePair = smsContent[i].split("\\|", 2);
			// Segments without '|' are skipped, but a segment whose code is not numeric throws
			// NumberFormatException.
			if(fieldValuePair.length < 2) continue;
			int field = Integer.parseInt( fieldValuePair[0] );
			String value = fieldValuePair[1];
			// Only codes 1 to 10 are restored. Bill, softpin, mega, bank, driver and issuer codes
			// fall through the switch and leave their fields unchanged.
			switch(field) {
				case PASSWORD 		: this.setPassword(value); break;
				case PASSWORD_NEW 	: this.setPasswordNew(value); break;
				case DEBIT_ACCOUNT 	: this.setDebitAccount(value); break;
				case CREDIT_ACCOUNT	: this.setCreditAccount(value); break;
				case AMOUNT 		: this.setAmount(value); break;
				case DESCRIPTION 	: this.setDescription(value); break;
				case TRANS_NUMBER 	: this.setTransNumber(value); break;
				case PHONE_NUMBER 	: this.setPhoneNumber(value); break;
				case DEVICE_ID 		: this.setDeviceId(value); break;
				case VERSION 		: this.setVersion(value); break;
			}
		}
	}
	/**
	 * Plain counterpart of the encrypted unpack: the same header parsing and length and CRC
	 * checks, then Base64 decoding instead of decryption, followed by the same field parsing.
	 */
	public void unpack(String smsText) 
			throws IllegalArgumentException, NumberFormatException {
		String[] headerFromSplit = smsText.split(" ", 6);
		if(headerFromSplit.length != 6) throw new IllegalArgumentException("Invalid Format Message.");
		String[] splitCRC = headerFromSplit[5].split("#");
		if(splitCRC.length != 2) throw new IllegalArgumentException("Invalid Format Message (in CRC32).");
		
		MessageHeader h = new MessageHeader();
		h.setCommandCode(headerFromSplit[0]);
		h.setEncryptID(Integer.parseInt(headerFromSplit[1]));
		h.setRandomID(headerFromSplit[2]);
		h.setLangID(Integer.parseInt(headerFromSplit[3]));
		h.setContentLeng(Integer.parseInt(headerFromSplit[4]));
		
		// As in the encrypted path, the header is replaced before validation.
		this.setHeader(h);
		
		//check checksum
		String content = splitCRC[0];
		String csValue = splitCRC[1];
		if( content.length() != h.getContentLeng() ) {
			throw new IllegalArgumentException("Invalid Message (unsuited content length).");
		}
		CRC32 crc32 = new CRC32();
		crc32.update(content.getBytes());
		if( !csValue.equals( Integer.toHexString( crc32.getValue() ) ) ) {
			throw new IllegalArgumentException("Invalid Message (wrong checksum).");
		}
		
		// DecodeBase64 SMS
		String contentStr = new String( Base64.decode(content.getBytes()));
		
		String[] smsContent = contentStr.split("#");
		this.setServiceCode( smsContent[0] );
		for(int i=1; i<smsContent.length; i++) {
			String[] fieldValuePair = smsContent[i].split("\\|", 2);
			if(fieldValuePair.length < 2) continue;
			int field = Integer.parseInt( fieldValuePair[0] );
			String value = fieldValuePair[1];
			// Same rule as the encrypted path: codes other than 1 to 10 are ignored.
			switch(field) {
				case PASSWORD 		: this.setPassword(value); break;
				case PASSWORD_NEW 	: this.setPasswordNew(value); break;
				case DEBIT_ACCOUNT 	: this.setDebitAccount(value); break;
				case CREDIT_ACCOUNT	: this.setCreditAccount(value); break;
				case AMOUNT 		: this.setAmount(value); break;
				case DESCRIPTION 	: this.setDescription(value); break;
				case TRANS_NUMBER 	: this.setTransNumber(value); break;
				case PHONE_NUMBER 	: this.setPhoneNumber(value); break;
				case DEVICE_ID 		: this.setDeviceId(value); break;
				case VERSION 		: this.setVersion(value); break;
			}
		}
	}


}
