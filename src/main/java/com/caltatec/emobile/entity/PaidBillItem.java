/*
 * Holds a bill id, bill code, message text and integer status, parsed from the same "*", "$" and
 * "/" text layout that BillItem uses. getPaidBillItems splits the text into items and
 * setValueFromContent fills each one. setValueFromStream and writeBillItemToStream save and
 * restore a subset of the fields in binary form. BillItem.updateWaitBillsFromPaidBills reads the
 * status to decide which waiting bills to remove.
 */
package com.caltatec.emobile.entity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.PatternSyntaxException;

public class PaidBillItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * BillItem.updateWaitBillsFromPaidBills handles successful, unset and delete the same way and
	 * ignores pending and fail.
	 */
	public final static int DeleteStatusValue = 3;
	public final static int PendingStatusValue = 2;
	public final static int UnsetStatusValue = -1;
	public final static int SuccessfulStatusValue = 0;
	public final static int FailStatusValue = 1;

	/**
	 * No constructor sets created, so it stays 0 until setCreated, setTimeNow or
	 * setValueFromStream is called.
	 */
	protected long created = 0;

	protected String id = "";
	protected String billCode = "";
	protected String contentMsg = "";
	protected int status = UnsetStatusValue;

	public String getBillMsg() {
		return "getBillMsg: " + getId() + getContentMsg() + " "
				+ getStatus();
	}
	
	public String getShortInfo() {
		return this.contentMsg;
	}

	public PaidBillItem() {

	}

	public PaidBillItem(String contentBill) {
		setValueFromContent(contentBill);
	}

	public PaidBillItem(String id, String contentMsg) {
		setId(id);
		setContentMsg(contentMsg);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public Date getCreatedDate() {
		return new Date(this.created);
	}

	public long getCreated() {
		return this.created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setTimeNow() {
		this.created = System.currentTimeMillis();
	}

	/**
	 * A null content is stored as "", so getContentMsg returns "" rather than null after this
	 * call.
	 */
	public void setContentMsg(String content) {
		if (content != null)
			this.contentMsg = content;
		else
			this.contentMsg = "";
	}

	public String getContentMsg() {
		return this.contentMsg;
	}

	public boolean setValueFromContent(String content) {
		boolean result = false;
		// content must be non-null, because length() is called on it directly. Keys 40, 51, 50 and
		// 11 set id, message, status and billCode: for example, "40/9$50/0" gives id 9 with
		// SuccessfulStatusValue.
		if (content.length() > 0) {
			String[] listField = content.split("\\"
					+ BillItem.kSepBetweenCoupleDatas);
			for (int i = 0; i < listField.length; i++) {
				String couple = listField[i];
				int idxSepKeyValue = couple.indexOf("/");
				if (idxSepKeyValue == -1)
					continue;
				String key = couple.substring(0, idxSepKeyValue);
				String value = couple.substring(idxSepKeyValue + 1,
						couple.length());

				if (key.equalsIgnoreCase("40")) {
					setId(value);
				} else if (key.equalsIgnoreCase("51")) {
					setContentMsg(value);
				} else if (key.equalsIgnoreCase("50")) {
					// A non-numeric status throws NumberFormatException out of this method.
					setStatus(Integer.parseInt(value));
				} else if (key.equalsIgnoreCase("11")) {
					setBillCode(value);
				} else {
					continue;
				}

				result = true;
			}
		}

		return result;
	}

	public boolean setValueFromStream(DataInputStream in) {
		if (in == null)
			return false;

		try {
			// Fields are read in the order writeBillItemToStream writes them: id, created, then
			// message. billCode and status are not stored, so they keep whatever values this
			// object already had.
			setId(in.readUTF());
			setCreated(in.readLong());
			setContentMsg(in.readUTF());
		} catch (IOException ex) {
			// A failure part-way through leaves the fields read before it already set.
			return false;
		}

		return true;
	}

	public boolean writeBillItemToStream(DataOutputStream out) {
		if (out == null)
			return false;

		try {
			// writeUTF throws an IOException when a string's modified UTF-8 form is longer than
			// 65535 bytes, and this method reports that as false.
			out.writeUTF(getId());
			out.writeLong(getCreated());
			out.writeUTF(getContentMsg());

			out.flush();
		} catch (IOException ex) {
			return false;
		}

		return true;
	}

	public static ArrayList<PaidBillItem> getPaidBillItems(String content)
			throws PatternSyntaxException {
		ArrayList<PaidBillItem> result = new ArrayList<PaidBillItem>();

		if (content == null || content.equals(""))
			return result;

		// Splitting works as in BillItem.getBillItems: empty chunks and chunks with no recognised
		// key are dropped.
		String[] listField = content.split("\\"
				+ BillItem.kSepBetweenBills);
		for (int i = 0; i < listField.length; i++) {
			String sBill = listField[i];
			if (sBill.length() <= 0) {
				continue;
			} else {
				PaidBillItem item = new PaidBillItem();
				if (item.setValueFromContent(sBill))
					result.add(item);
			}
		}

		return result;
	}

	public boolean isEmpty() {
		return id.equals("") && billCode.equals("");
	}

}
