/*
 * Holds one bill and its customer and payer details as plain strings. CallSoap fills it from a
 * lookup reply and reads it back to build a payment request. Only bill code, amount and month are
 * exposed through the KvmSerializable indices 0 to 2, so ksoap2 serialization sees just those
 * three fields.
 */
package com.caltatec.emobile.util;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ClientEVN implements KvmSerializable {

	String mahd, sotien, thanghd, tenkh, makh, diachikh, phonenum, clientID, pass;
	Date ngaygio;

	/**
	 * Fills only the three serialized fields; customer and payer fields stay null.
	 */
	public ClientEVN(String mahd, String sotien, String thanghd) {

		this.sotien = sotien;
		this.mahd = mahd;
		this.thanghd = thanghd;

	}

	public ClientEVN()
	{

		
	}
	
	public String getPhonenum(){
		return phonenum;
	}
	
	public void setPhonenum(String phone){
		this.phonenum = phone;
	}
	
	public String getPass(){
		return pass;
	}
	
	public void setPass(String pass){
		this.pass = pass;
	}
	
	public String getClientID(){
		return clientID;
	}
	
	public void setClientID(String clientid){
		this.clientID = clientid;
	}
	
	public String getThangHd() 
	{
		return thanghd;
	}

	public void setThangHd(String thang) 
	{
		this.thanghd = thang;
	}

	public String getMaHd() 
	{
		return mahd;
	}

	public void setMaHd(String mahd) 
	{
		this.mahd = mahd;
	}

	public String getMaKh() 
	{
		return makh;
	}

	public void setMaKh(String makh) 
	{
		this.makh = makh;
	}

	public String getTenKh() 
	{
		return tenkh;
	}

	public void setTenKh(String tenkh) 
	{
		this.tenkh = tenkh;
	}

	public String getDiachiKh() 
	{
		return diachikh;
	}

	public void setDiachiKh(String diachi) 
	{
		this.diachikh = diachi;
	}

	public String getSoTien() 
	{
		return sotien;
	}

	public void setSoTien(String sotien) 
	{
		this.sotien = sotien;
	}

	public Date getNgayGio() 
	{
		return ngaygio;
	}

	public void setNgayGio(Date ngay) 
	{
		this.ngaygio = ngay;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.mahd;
		case 1:
			return this.sotien;
		case 2:
			return this.thanghd;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// The count must match the three switch cases in getProperty, getPropertyInfo and
		// setProperty; raising it without adding cases yields null values and unnamed properties.
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "mahd";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sotien";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "thanghd";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.mahd = value.toString();
			break;
		case 1:
			this.sotien = value.toString();
			break;
		case 2:
			this.thanghd = value.toString();
			break;
		}
	}

}
