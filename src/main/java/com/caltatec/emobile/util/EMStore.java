/*
 * Keeps the app's inbox messages, waiting and paid bills, log requests and four contact lists in
 * app-private files, one file per list, using Java object serialization. Each list is read from
 * its file on first use and cached in a field of the single shared instance. Every change edits
 * that cached list in place and then rewrites the whole file through writeArrayFile. Size limits
 * come from EMConfig: most lists insert the newest item at the front and trim from the end, while
 * paid bills append and trim from the front. updateWaitBillFlag records wait-bill changes until a
 * caller resets it.
 */
package com.caltatec.emobile.util;

import android.content.Context;
import android.util.Log;

import com.caltatec.emobile.MainApplication;
import com.caltatec.emobile.entity.BillItem;
import com.caltatec.emobile.entity.EMContact;
import com.caltatec.emobile.entity.LogRequest;
import com.caltatec.emobile.entity.PaidBillItem;
import com.caltatec.emobile.entity.ResponseMessage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class EMStore{
	/**
	 * Created by shareInstance on first call; the cached lists live on this one instance, so all
	 * callers see the same lists.
	 */
	private static EMStore _singleton;
	
	private static final String INBOX_FILE_PATH      = "eminbox.txt";
	private static final String WAIT_BILLS_FILE_PATH = "emwaitbills.txt";
	private static final String PAID_BILLS_FILE_PATH = "empaidbills.txt";
	private static final String LOG_FILE_PATH        = "emlog.txt";
	private static final String LOG_REQ_FILE_PATH    = "emlogrequest.txt";
	
	/**
	 * The %d takes the contact type, giving each type its own file, e.g. type 2 maps to
	 * contacts2.txt.
	 */
	private static final String  CONTACTS_FILE_PATH = "contacts%d.txt";
	
	/**
	 * Result codes of addWaitBill and addWaitBills; ADD_NOT_ALL means the write succeeded but some
	 * new bills did not fit.
	 */
	public static final int ADD_SUCCESS = 0;
	public static final int ADD_FAIL_BECAUSE_EXCEPTION = 1;
	public static final int ADD_FAIL_BECAUSE_FULL = 2;
	public static final int ADD_FAIL_BECAUSE_EMPTY = 3;
	public static final int ADD_NOT_ALL = 4;
	
	/**
	 * Each list stays null until its first read, then holds the list loaded from file, which is
	 * empty if the file was missing or unreadable.
	 */
	private ArrayList<ResponseMessage> inboxList;
	private ArrayList<BillItem> waitBills;
	private ArrayList<PaidBillItem> paidBills;
	private ArrayList<LogRequest> logReqList;
	private boolean updateWaitBillFlag = false;	//Set when the wait bill list has changed
	/**
	 * Caches for readContacts, one per contact type constant, loaded lazily like the other lists.
	 */
	private ArrayList<EMContact> contacts0, contacts1, contacts2, contacts3;
	
	/**
	 * Builds the instance on first call and returns the same one afterwards.
	 */
	public static EMStore shareInstance(){
		if(_singleton == null){
			_singleton = new EMStore();
		}
		return _singleton;
	}
	
	
	public boolean logToFile(String message){
	     try{
	        // MODE_PRIVATE replaces any existing file, so the log file keeps only the latest
	        // message.
	        FileOutputStream fos = MainApplication.getInstance().openFileOutput(LOG_FILE_PATH, Context.MODE_PRIVATE);
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        oos.writeUTF(message);
	        oos.close();
	        return true;
	      }
	      catch(FileNotFoundException fnfe){
	    	Log.e("EMobile","writeArrayFile:Exception: "+fnfe.getMessage());
  		    fnfe.printStackTrace();
	        return false;
	      }
	      catch(IOException ioe){
	    	Log.e("EMobile","writeArrayFile:Exception: "+ioe.getMessage());
  		    ioe.printStackTrace();
	        return false;
	      }
	}
	
	/**
	 * Reads the file's objects in order until readObject returns null or throws. Reaching the end
	 * of the stream throws EOFException, an IOException, which is logged, and the list read so far
	 * is returned. A missing file gives an empty list, never null. The cast to T is unchecked, so
	 * a wrong element type only fails when the caller uses the item.
	 */
	@SuppressWarnings("unchecked")
	public <T>  ArrayList<T> readArrayFile(String filePath){
	    ArrayList<T> list = new ArrayList<T>();
	    FileInputStream fis = null;
	    try{
	        fis = MainApplication.getInstance().openFileInput(filePath);
	        ObjectInputStream ois = new ObjectInputStream(fis);
	        Object object = null;
	        while(true){
	          object = ois.readObject();
	          if(object == null){ break; }
	          else{              
	              list.add((T)object);
	          }
	        }
	        ois.close();
	      }
	    catch(FileNotFoundException fnfe){
	    	Log.e("EMobile","readArrayFile:Exception: "+fnfe.getMessage());
	    	fnfe.printStackTrace();
	    } 
	    catch(IOException ioe){
	    	Log.e("EMobile","readArrayFile:Exception: "+ioe.getMessage());
	    	ioe.printStackTrace();
	    }
	    catch(ClassNotFoundException cnfe){
	    	Log.e("EMobile","readArrayFile:Exception: "+cnfe.getMessage());
	    	cnfe.printStackTrace();
	    }
	    finally{
	    	// Closes the underlying stream on every path, including the normal exit through
	    	// EOFException, where ois.close is skipped.
	    	try{ if(fis != null) fis.close(); } catch(IOException ioe){}
	    }
	    Log.d("EMobile","readArrayFile:length: "+list.size());
	    return list;
	 }

	/**
	 * Opening with MODE_PRIVATE truncates the file, so after success it holds exactly the list's
	 * items in order. Each item must be serializable; otherwise writeObject throws an IOException
	 * and false is returned, with the file already truncated and holding only the items written
	 * before the failure.
	 */
	public <T>  boolean writeArrayFile(ArrayList<T> list, String filePath) {
      try{
        FileOutputStream fos = MainApplication.getInstance().openFileOutput(filePath, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        for(T item : list){
          oos.writeObject(item);
        }
        oos.close();
        return true;
      }
      catch(FileNotFoundException fnfe){
    	  Log.e("EMobile","writeArrayFile:Exception: "+fnfe.getMessage());
    	  fnfe.printStackTrace();
    	  return false;
      }
      catch(IOException ioe){
    	  Log.e("EMobile","writeArrayFile:Exception: "+ioe.getMessage());
    	  ioe.printStackTrace();
    	  return false;
      }
    }

	/**
	 * Later calls return the same cached list, so changes a caller makes to it reach the file only
	 * at the next write.
	 */
	public ArrayList<LogRequest> getLogRequests(){
		if(logReqList == null){
			logReqList = readArrayFile(LOG_REQ_FILE_PATH);
		}
		return logReqList;
	}
	
	public boolean addLogRequest(LogRequest request){
		try {
			if(logReqList == null){
				getLogRequests();
			}
			// Worked example: with a maximum of 5 and 7 stored requests, indexes 6 down to 4 are
			// removed, leaving 4, and the add makes 5. A maximum of 0 or less makes the loop call
			// remove(-1), which throws and is turned into false by the catch.
			int l_max = EMConfig.shareInstance().getMaxOfLogRequests();
		    // Trims the list to l_max-1 entries and then puts the newest request at the front.
		    if(logReqList.size()>=l_max){
		    	for(int i=logReqList.size()-1;i>=l_max-1;i--){
		    		logReqList.remove(i);
		    	}
		    }
			logReqList.add(0, request);
			Log.d("EMobile","readArrayFile:length: "+logReqList.size());
			return writeArrayFile(logReqList,LOG_REQ_FILE_PATH);
		}catch (Exception e) {
			Log.e("EMobile","addLogRequest:Exception: "+e.getMessage());
			Log.e("EMobile",e.toString());
	    	return false;
		}
	}
	
	/**
	 * Finds the first request whose random ID equals randomId, takes it out of the list and
	 * rewrites the file, so each stored request can be read back only once. Returns null when none
	 * matches, and the file is then left untouched. A request with a null ID met before a match
	 * throws on equals, which the catch also turns into null.
	 */
	public LogRequest readLogRequest(String randomId){
		try {
			if(logReqList == null){
				getLogRequests();
			}
			LogRequest req = null;
			if(logReqList.size()>0){
				for(LogRequest item : logReqList){
					if(item.getRandomID().equals(randomId)){
						req = item;
						break;
					}
				}
				if(req != null){
					logReqList.remove(req);
				}
			}
			if(req != null){
				writeArrayFile(logReqList,LOG_REQ_FILE_PATH);
			}
			return req;
		}catch (Exception e) {
			Log.e("EMobile","readLogRequest:Exception: "+e.getMessage());
			Log.e("EMobile",e.toString());
	    	return null;
		}
	}
	
	/**
	 * Each of the four type constants maps to its own cached list. Any other type gets a new,
	 * uncached empty list on every call, so addContact with such a type rewrites its file holding
	 * just that one contact.
	 */
	public ArrayList<EMContact> readContacts(int type){
		String filePath = String.format(CONTACTS_FILE_PATH, type);
		switch(type){
			case EMContact.SOURCE_BANK:{
				if(contacts0 == null){
					contacts0 = readArrayFile(filePath);
				}
				return contacts0;
			}
			case EMContact.TARGET_BANK:{
				if(contacts1 == null){
					contacts1 = readArrayFile(filePath);
				}
				return contacts1;
			}
			case EMContact.SOURCE_MEGA:{
				if(contacts2 == null){
					contacts2 = readArrayFile(filePath);
				}
				return contacts2;
			}
			case EMContact.TARGET_MEGA:{
				if(contacts3 == null){
					contacts3 = readArrayFile(filePath);
				}
				return contacts3;
			}
		}
		return new ArrayList<EMContact>();
	}
	
	public boolean addContact(int type,EMContact contact){//add vao dau 
		String filePath = String.format(CONTACTS_FILE_PATH, type);
		ArrayList<EMContact> conList = readContacts(type);
		conList.add(0, contact);
		writeArrayFile(conList,filePath);
		return true;
	}
	
	/**
	 * Replaces the contact in place, keeping its position; an index past the end leaves the list
	 * and file unchanged and returns false.
	 */
	public boolean editContact(int type, int index, EMContact contact){
		String filePath = String.format(CONTACTS_FILE_PATH, type);
		ArrayList<EMContact> conList = readContacts(type);
		if(index >= conList.size()){
			return false;
		}
		conList.remove(index);
		conList.add(index,contact);
		return writeArrayFile(conList,filePath);
	}

	/**
	 * Later contacts shift down one index after the removal.
	 */
	public boolean removeContact(int type, int index){
		String filePath = String.format(CONTACTS_FILE_PATH, type);
		ArrayList<EMContact> conList = readContacts(type);
		if(index >= conList.size()){
			return false;
		}
		conList.remove(index);
		return writeArrayFile(conList,filePath);
	}
	
	//Inbox data
	public ArrayList<ResponseMessage> readInbox(){
		if(inboxList == null){
			inboxList = readArrayFile(INBOX_FILE_PATH);
		}
		Log.d("EMobile","readInbox:length: "+inboxList.size());
	    Log.v("TesterinboxList.size()",""+inboxList.size());
		return inboxList;
	}

	/**
	 * Only the file is rewritten; inboxList keeps the list it already held, so passing a different
	 * list leaves the cache and the file out of step.
	 */
	public boolean writeInbox(ArrayList<ResponseMessage> list){
	    return writeArrayFile(list, INBOX_FILE_PATH);
	}
	
    public void insertOneToInbox(ResponseMessage item){
		if(item == null){
			return;
		}
		if(inboxList == null){
			readInbox();
		}
		if(inboxList == null){
			inboxList = new ArrayList<ResponseMessage>();
		}
		// Same trimming as for log requests: with a maximum of 3 and 3 messages, index 2 goes and
		// the new message becomes index 0, keeping 3.
		int l_max = EMConfig.shareInstance().getMaxOfInbox();
	    if(inboxList.size()>=l_max){
	    	for(int i=inboxList.size()-1;i>=l_max-1;i--){
	    		inboxList.remove(i);
	    	}
	    }
	    inboxList.add(0, item);
		writeInbox(inboxList);
	}
    
    /**
     * Negative or out-of-range indexes are ignored without touching the file.
     */
    public void deleteOneInInbox(int index){
		if(index < 0){
			return;
		}
		if(inboxList == null){
			readInbox();
		}
		if(index >= inboxList.size()){
			return;
		}
		inboxList.remove(index);
		writeInbox(inboxList);
	}
    
    //Wait Bill data
    public ArrayList<BillItem> getWaitBillItems(){
    	if(waitBills == null){
    		waitBills = readArrayFile(WAIT_BILLS_FILE_PATH);
    	}
    	return waitBills;
    }
    /**
     * Joins the non-empty IDs in list order with "$", e.g. IDs "A", "" and "B" give "A$B"; an
     * empty list or any exception gives "".
     */
    public String getWaitBillItemIds(){
    	try{
	    	if(waitBills == null){
	    		getWaitBillItems();
	    	}
	    	String idString = "";
	    	for(int i=0; i<waitBills.size(); i++){
	    		BillItem item = waitBills.get(i);
	    		if(item != null && !"".equals(item.getId())){
	    			if("".equals(idString)){
	    				idString = item.getId();
	    			}
	    			else{
	    				idString = idString + "$" + item.getId();
	    			}
	    		}
	    	}
	    	return idString;
	    }
	    catch(Exception e){
    	return "";
    	}
    }
    
    /**
     * The given list becomes the cache itself, so later changes by the caller also change the
     * store. The change flag is not set here.
     */
    public boolean saveWaitBillItems(ArrayList<BillItem> newBills){
    	if(newBills == null){
    		return false;
    	}
    	waitBills = newBills;
    	return writeArrayFile(newBills, WAIT_BILLS_FILE_PATH);
    }
    
    /**
     * A stored bill whose ID matches ignoring case is removed first, so re-adding a bill replaces
     * it and moves it to the front. When the list is full, override trims it to one below the
     * maximum: with a maximum of 4 and 4 stored, index 3 is removed and the add makes 4. Without
     * override, ADD_FAIL_BECAUSE_FULL is returned and the file is not rewritten.
     */
    public int addWaitBill(BillItem newBill, boolean override){
    	try{
    		boolean res = false;
    		
	    	if(waitBills == null){
	    		getWaitBillItems();
	    	}
	    	if(newBill == null){
	    		return ADD_FAIL_BECAUSE_EMPTY;
	    	}
	    	//Remove old version
	    	int i = 0, index = -1;
	    	for(i=0;i<waitBills.size();i++){
	    		BillItem item = waitBills.get(i);
	    		if(item != null && item.getId().equalsIgnoreCase(newBill.getId())){
	    			index = i;
	    			break;
	    		}
	    	}
	    	if(index >= 0){
	    		waitBills.remove(index);
	    	}
	    	
	    	//add new
	    	
	    	int l_max = EMConfig.shareInstance().getMaxOfWaitBillInbox();
		    if(waitBills.size()>=l_max){
		    	if(override){
		    		for(i=waitBills.size()-1;i>=l_max-1;i--){
		    			waitBills.remove(i);
		    		}
		    	}
		    	else{
		    		return ADD_FAIL_BECAUSE_FULL;
		    	}
		    }
	    	
	    	waitBills.add(0, newBill);
	    	updateWaitBillFlag = true;
	    		
	    	res = writeArrayFile(waitBills, WAIT_BILLS_FILE_PATH);
	    	if(res == true){
	    		return ADD_SUCCESS;
	    	}
	    	else{
	    		return ADD_FAIL_BECAUSE_EXCEPTION;
	    	}
    	}
    	catch(Exception e){
    		Log.e("EMobile","addWaitBill:Exception: "+e.getMessage());
    		return ADD_FAIL_BECAUSE_EXCEPTION;
    	}
    }
    
    /**
     * Removes any stored bill sharing an ID with a new one, ignoring case, then places the new
     * bills at the front. With override and a full list, the list is first cut to the maximum
     * minus the number of new bills: a maximum of 10, 10 stored and 3 new leaves 7, and the list
     * then holds 10.
     */
    public int addWaitBills(ArrayList<BillItem> newBills, boolean override){
    	try{
    		boolean res = false;
    		
	    	if(waitBills == null){
	    		getWaitBillItems();
	    	}
	    	if(newBills == null || newBills.size() == 0){
	    		return ADD_FAIL_BECAUSE_EMPTY;
	    	}
	    	int i=0, index = -1;
	    	for(BillItem newBill : newBills){
		    	//Remove old version
	    		index = -1;
		    	for(i=0;i<waitBills.size();i++){
		    		BillItem item = waitBills.get(i);
		    		if(item != null && item.getId().equalsIgnoreCase(newBill.getId())){
		    			index = i;
		    			break;
		    		}
		    	}
		    	if(index >= 0){
		    		waitBills.remove(index);
		    	}
	    	}
	    	
	    	
	    	//add new
	    	int l_max = EMConfig.shareInstance().getMaxOfWaitBillInbox();
		    if(waitBills.size()>=l_max){
		    	if(override){
		    		for(i=waitBills.size()-1;i>=l_max-newBills.size();i--){
		    			waitBills.remove(i);
		    		}
		    	}
		    	else{
		    		return ADD_FAIL_BECAUSE_FULL;
		    	}
		    }
	    	
		    
		    // Walking newBills from its end and inserting each at index 0 keeps their original
		    // order at the front. Added bills are removed from the caller's newBills, and adding
		    // stops once the maximum is reached: a maximum of 10, 8 stored and 3 new adds the last
		    // two, leaves the first in newBills, and returns ADD_NOT_ALL.
		    for(i=newBills.size()-1;i>=0;i--){
		    	if(waitBills.size()==l_max){
		    		break;
		    	}
		    	BillItem item = newBills.get(i);
		    	waitBills.add(0, item);
		    	newBills.remove(i);//remove from newBills (bill added to waitbills)
	    	}
	    	
	    	updateWaitBillFlag = true;
	    	
	    	res = writeArrayFile(waitBills, WAIT_BILLS_FILE_PATH);
	    	if(res == true){
	    		if(newBills.size()>0){
	    			return ADD_NOT_ALL;
	    		}
	    		else{
	    			return ADD_SUCCESS;
	    		}
	    	}
	    	else{
	    		return ADD_FAIL_BECAUSE_EXCEPTION;
	    	}
    	}
    	catch(Exception e){
    		Log.e("EMobile","addWaitBill:Exception: "+e.getMessage());
    		return ADD_FAIL_BECAUSE_EXCEPTION;
    	}
    }
    
    /**
     * Callers read the flag to learn that the wait bills changed since the last reset, then call
     * resetUpdateWaitBillFlag.
     */
    public boolean getUpdateWaitBillFlag(){
    	return updateWaitBillFlag;
    }
    public void resetUpdateWaitBillFlag(){
    	updateWaitBillFlag = false;
    }
    /**
     * BillItem.updateWaitBillsFromPaidBills receives the cached list itself, and its true result
     * triggers the rewrite.
     */
    public boolean updateWaitBills(ArrayList<PaidBillItem> paidBills){
    	try{
	    	if(waitBills == null){
	    		getWaitBillItems();
	    	}
	    	// A change sets the flag; a pending true from an add stays. False is returned both when
	    	// nothing changed and when the write fails.
	    	if(BillItem.updateWaitBillsFromPaidBills(waitBills, paidBills) == true){
	    		updateWaitBillFlag = true;
	    		return writeArrayFile(waitBills, WAIT_BILLS_FILE_PATH);
	    	}
	    	else{
	    		return false;
	    	}
    	}
    	catch(Exception e){
    		Log.e("EMobile","addWaitBill:Exception: "+e.getMessage());
    		return false;
    	}
    }
    
    //PaidBill data
    public ArrayList<PaidBillItem> getPaidBillItems(){
    	if(paidBills == null){
    		paidBills = readArrayFile(PAID_BILLS_FILE_PATH);
    	}
    	return paidBills;
    }
    
    /**
     * Like saveWaitBillItems, the given list becomes the cache.
     */
    public boolean savePaidBillItems(ArrayList<PaidBillItem> newBills){
    	if(newBills == null){
    		return false;
    	}
    	paidBills = newBills;
    	return writeArrayFile(newBills, PAID_BILLS_FILE_PATH);
    }
    
    public boolean addPaidBill(PaidBillItem newBill){
    	try{
	    	if(paidBills == null){
	    		getPaidBillItems();
	    	}
	    	if(newBill == null){
	    		return false;
	    	}
	    	//add new
    		int l_max = EMConfig.shareInstance().getMaxOfPaidBillInbox();
	    	// A full list loses indexes size-l_max down to 0, leaving one below the maximum: with
	    	// a maximum of 5 and 6 stored, indexes 1 and 0 go, leaving 4.
	    	if(paidBills.size()>=l_max){
	    		for(int i=paidBills.size()-l_max;i>=0;i--){
	    			paidBills.remove(i);
	    		}
	    	}
	    	// Paid bills are added at the end, unlike the other lists, so trimming takes the oldest
	    	// entries off the front and the list holds l_max after the add.
	    	paidBills.add(newBill);
	    	return writeArrayFile(paidBills, PAID_BILLS_FILE_PATH);
    	}
    	catch(Exception e){
    		Log.e("EMobile","addWaitBill:Exception: "+e.getMessage());
    		return false;
    	}
    }
    
    /**
     * New bills are appended in their given order after the oldest stored ones are dropped.
     */
    public boolean addPaidBills(ArrayList<PaidBillItem> newBills){
    	try{
	    	if(paidBills == null){
	    		getPaidBillItems();
	    	}
	    	if(newBills == null || newBills.size() == 0){
	    		return false;
	    	}
	    	
	    	int l_max = EMConfig.shareInstance().getMaxOfPaidBillInbox();
		    if(paidBills.size()+newBills.size()>l_max){
		    	// Math.min caps the removal at the stored count, so when the new bills alone
		    	// exceed the maximum, all stored bills go and every new bill is still added: a
		    	// maximum of 5, 2 stored and 7 new gives 7 bills.
		    	int removeCount = paidBills.size() + newBills.size() - l_max;
		    	// The oldest entries go from the front: with l_max 10, 9 stored and 3 new, indexes
		    	// 0..1 go and appending the 3 gives 10.
		    	for(int i=Math.min(removeCount, paidBills.size())-1;i>=0;i--){
		    		paidBills.remove(i);
		    	}
		    }
	    	
	    	//add new
	    	for(PaidBillItem newBill : newBills){
	    		paidBills.add(newBill);
	    	}
	    	return writeArrayFile(paidBills, PAID_BILLS_FILE_PATH);
    	}
    	catch(Exception e){
    		Log.e("EMobile","addWaitBill:Exception: "+e.getMessage());
    		return false;
    	}
    }
}
