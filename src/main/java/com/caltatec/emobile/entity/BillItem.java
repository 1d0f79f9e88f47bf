/*
 * Models a bill as string fields read from a text layout in which bills are separated by "*",
 * fields within a bill by "$", and each field is a key and value joined by "/". getBillItems
 * splits the text into bills and passes each one to setValueFromContent, which maps numeric keys
 * onto setters. The static helpers then reconcile lists of bills held in memory: updateBillItems
 * applies per-bill edits chosen by modifyType, and updateWaitBillsFromPaidBills drops waiting
 * bills whose id appears in a PaidBillItem with a matching status. Both helpers match bills by id
 * alone.
 */
package com.caltatec.emobile.entity;

import com.caltatec.emobile.util.EMConst;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.PatternSyntaxException;

public class BillItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public static int ReviewingCharNumber = 15;

	/**
	 * Values for modifyType: updateBillItems skips NewCode bills, merges the non-empty fields of
	 * UpdateCode bills into the stored bill, and removes the stored bill for AlreadyPaidCode.
	 */
	public static int NewCode = 0;
	public static int UpdateCode = 1;
	public static int AlreadyPaidCode = 2;

	/**
	 * Both separators are regex metacharacters, so every split prefixes them with a backslash.
	 */
	public static final String kSepBetweenBills = "*";
	public static final String kSepBetweenCoupleDatas = "$";

	private long created = 0;

	private String id = "";
	private String billCode = "";
	private String amount = "";
	private String customerId = "";
	private String month = "";
	private String productId = "";
	// giao dịch gốc | sửa giao dịch | giao dich da thanh toan
	int modifyType; //  ID 42

	public String getBillMsg() {
		return "GetBillMsg: " + getId() + getProductId() + " " + getMonth()
				+ " " + getBillCode() + " " + getAmount();
	}

	public String toString() {
		return getBillMsg();
	}

	/**
	 * A bill counts as empty when both id and billCode are "", whatever amount or the other fields
	 * hold.
	 */
	public boolean isEmpty() {
		return id.equals("") && billCode.equals("");
	}

	public BillItem() {
		setTimeNow();
		modifyType = NewCode;
	}

	/**
	 * Unlike the other constructors, this one does not call setTimeNow, so created stays 0.
	 */
	public BillItem(String id, String billCode, String amount,
			String customerId, String month, String productId) {
		this.id = id;
		this.billCode = billCode;
		this.amount = amount;
		this.customerId = customerId;
		this.month = month;
		this.productId = productId;

		modifyType = NewCode;
	}

	public BillItem(String content) {
		setTimeNow();
		modifyType = NewCode;

		setValueFromContent(content);
	}

	// update value current bill with value from this bill
	public boolean updateValueFromOtherBill(BillItem otherBill) {
		// Only the non-empty fields of otherBill overwrite this bill, and id, created and
		// modifyType are never copied. A null otherBill changes nothing and still returns true.
		try {
			if (otherBill == null)
				return true;

			if (!"".equals(otherBill.getBillCode()))
				setBillCode(otherBill.getBillCode());
			if (!"".equals(otherBill.getAmount()))
				setAmount(otherBill.getAmount());
			if (!"".equals(otherBill.getMonth()))
				setMonth(otherBill.getMonth());
			if (!"".equals(otherBill.getCustomerId()))
				setCustomerId(otherBill.getCustomerId());
			if (!"".equals(otherBill.getProductId()))
				setProductId(otherBill.getProductId());

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public boolean setValueFromContent(String content) {
		boolean result = false;

		if (content != null && content.length() > 0) {
			// Each field is split at its first "/" only, so a value may itself contain "/". Fields
			// without "/" or with an unknown key are skipped: for example, "40/7$11/AB$99/x" sets
			// id 7 and billCode AB and ignores 99.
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

				if (key.equalsIgnoreCase("13")) {
					setProductId(value);
				} else if (key.equalsIgnoreCase("12")) {
					setMonth(value);
				} else if (key.equalsIgnoreCase("11")) {
					setBillCode(value);
				} else if (key.equalsIgnoreCase("14")) {
					setAmount(value);
				} else if (key.equalsIgnoreCase("42")) {
					// A non-numeric value for key 42 throws NumberFormatException out of this
					// method, and any fields before it stay set.
					setModifyType(Integer.parseInt(value));
				} else if (key.equalsIgnoreCase("40")) {
					setId(value);
				} else {
					continue;
				}

				// The result becomes true once any recognised key has been applied, and
				// getBillItems uses it to decide whether to keep or drop a bill.
				result = true;
			}
		}

		return result;
	}

	// bills are separated by '*', each bill holds key/value couples separated by '$'
	public static ArrayList<BillItem> getBillItems(String content)
			throws PatternSyntaxException {
		ArrayList<BillItem> result = new ArrayList<BillItem>();

		if (content == null || content.equals(""))
			return result;

		// Empty chunks, such as those from a leading or doubled "*", are skipped, and bills with
		// no recognised key are dropped. For example, "40/1*40/2$14/500" yields two bills, with
		// ids 1 and 2, and the second has amount 500.
		String[] listField = content.split("\\"
				+ BillItem.kSepBetweenBills);
		for (int i = 0; i < listField.length; i++) {
			String sBill = listField[i];
			if (sBill.length() <= 0) {
				continue;
			} else {
				BillItem item = new BillItem();
				if (item.setValueFromContent(sBill))
					result.add(item);
			}
		}

		return result;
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

	public String getAmount() {
		return amount;
	}

	public String getAmountEasyView() {
		if (amount != null && amount.length() > 0)
			return EMConst.currencyFormat(amount);
		return "0";
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public long getCreated() {
		return this.created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public Date getCreatedDate() {
		return new Date(this.created);
	}

	public void setTimeNow() {
		this.created = System.currentTimeMillis();
	}

	public int getModifyType() {
		return modifyType;
	}

	public void setModifyType(int modifyType) {
		this.modifyType = modifyType;
	}

	public static boolean updateWaitBillsFromPaidBills(
			ArrayList<BillItem> waitBills, ArrayList<PaidBillItem> paidBills) {
		// An empty paidBills returns true without touching waitBills. Otherwise the result is true
		// only if at least one waiting bill was removed.
		if (paidBills.isEmpty())
			return true;

		boolean result = false;

		for (int i = 0; i < paidBills.size(); i++) {
			PaidBillItem bill = paidBills.get(i);
			// Pending and failed paid bills leave the waiting list unchanged. For the other three
			// statuses, only the first waiting bill with the same id is removed.
			if (bill.getStatus() == PaidBillItem.SuccessfulStatusValue
					|| bill.getStatus() == PaidBillItem.UnsetStatusValue
					|| bill.getStatus() == PaidBillItem.DeleteStatusValue) {
				int pos = -1;
				boolean isFound = false;
				for (int j = 0; j < waitBills.size(); j++) {
					BillItem wBill = waitBills.get(j);
					if (wBill.getId().equals(bill.getId())) {
						pos = j;
						isFound = true;
						break;
					}
				}

				if (isFound) {
					waitBills.remove(pos);
					result = true;
				}
			}
		}

		return result;
	}

	public static boolean updateBillItems(ArrayList<BillItem> originalList,
			ArrayList<BillItem> updateItems) {
		// The empty check comes first, so an empty updateItems returns true even when originalList
		// is null.
		if (updateItems.isEmpty())
			return true;

		if (originalList == null)
			return false;

		boolean result = false;

		for (int i = 0; i < updateItems.size(); i++) {
			BillItem updateBill = updateItems.get(i);

			if (updateBill.getModifyType() == BillItem.NewCode)
				continue;

			int pos = -1;
			boolean isFound = false;
			BillItem currentItem = null;

			for (int j = 0; j < originalList.size(); j++) {
				currentItem = originalList.get(j);

				// After the break, currentItem holds the matched bill, and it is only used when
				// isFound is true.
				if (currentItem.getId().equals(updateBill.getId())) {
					pos = j;
					isFound = true;
					break;
				}
			}

			if (isFound) {
				if (updateBill.getModifyType() == BillItem.AlreadyPaidCode) {
					originalList.remove(pos);
				} else if (updateBill.getModifyType() == BillItem.UpdateCode) {
					if (currentItem == null)
						continue;
					else {
						// The merge changes the stored object in place, and removing it and adding
						// it back at pos keeps its position in the list.
						currentItem.updateValueFromOtherBill(updateBill);
						originalList.remove(pos);
						originalList.add(pos, currentItem);
					}
				} else
					continue;

				result = true;
			}
		}

		return result;
	}

}
