/*
 * Wraps two SOAP calls to a billing web service through ksoap2. CallService looks up bills by
 * customer code and turns each returned row into a ClientEVN. CallServicePayEVN sends one bill's
 * payment details and returns the service's reply as text. Both build a request under the shared
 * namespace, post it to the address read from EMConfig, and return null when the call fails.
 */
package com.caltatec.emobile.util;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallSoap {

	/**
	 * The SOAPAction header is this prefix plus the method name, for example the prefix followed
	 * by GetHoadon for the bill lookup.
	 */
	public final String SOAP_ACTION = "http://203.0.113.10/";
	public final String WSDL_TARGET_NAMESPACE = "http://203.0.113.10/";
	/**
	 * Read once per instance from the EVN_SOAP_ADDRESS config key; getText returns null when the
	 * key is absent.
	 */
	public final String SOAP_ADDRESS = EMConfig.shareInstance().getText("EVN_SOAP_ADDRESS");
	/**
	 * Set to 1 only when a lookup returns no bill rows; nothing in this class resets it, so a
	 * reused instance keeps 1 after a later successful or failed call.
	 */
	public int result = 0;

/** Function call Get bill **/
	
	public ArrayList<ClientEVN> CallService(String maKh) {
		// Stays null unless rows are parsed, so null covers both an empty answer and any
		// exception.
		ArrayList<ClientEVN> bills = null;
		String METHOD_NAME = "GetHoadon";

		// Create request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);

		// Property which holds input parameters
		PropertyInfo makh = new PropertyInfo();

		// Set Mã khách hàng
		makh.setName("MaKH");
		makh.setValue(maKh);
		makh.setType(String.class);
		request.addProperty(makh);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Makes ksoap2 serialize parameters in the namespace-qualified form that .NET services
		// expect.
		envelope.dotNet = true;
		// Set output SOAP object
		envelope.setOutputSoapObject(request);
		// Map Client type and create HTTP call object
		envelope.addMapping(WSDL_TARGET_NAMESPACE, "Client", this.getClass());

		HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
		
		// Get the SoapResult from the envelope result
		ArrayList<ClientEVN> list = new ArrayList<ClientEVN>();
		
		try {
        	androidHttpTransport.call(SOAP_ACTION + METHOD_NAME, envelope);
        	SoapObject root = (SoapObject)envelope.getResponse();
        	// The result's second property holds the data; its first child is the table whose
        	// children are one bill row each.
        	SoapObject response = (SoapObject) root.getProperty(1);
                                 
            if (response.getPropertyCount() > 0) {
            	SoapObject ret = (SoapObject) response.getProperty(0);
            	int size = ret.getPropertyCount();
            	for (int i = 0; i < size; i++) {
					ClientEVN new_client = new ClientEVN();
					SoapObject bill = (SoapObject)ret.getProperty(i);
					// Each column is trimmed before storing; MOTA fills the month field that
					// CustomAdapter later cuts to five characters.
					new_client.setSoTien(bill.getProperty("SOTIEN").toString().trim());
					new_client.setThangHd(bill.getProperty("MOTA").toString().trim());
					new_client.setMaHd(bill.getProperty("MAHD").toString().trim());
					new_client.setMaKh(bill.getProperty("MAKH").toString().trim());
					new_client.setTenKh(bill.getProperty("TENKH").toString().trim());
					new_client.setDiachiKh(bill.getProperty("DIACHI").toString().trim());
					list.add(new_client);	
				}
            	bills = list;
		    }
		    else 
		    {
		    	result = 1;
		    	bills = null;
		    }
        	
        
        } catch (Exception e)
        {
        	
        }
		
		

		// Return the result
		return bills;
	}
	
	/** Function Payment EVN via SOAP **/
	public String CallServicePayEVN(ClientEVN client) {
		Object response;
		String METHOD_NAME = "ThanhtoanHDTD";

		// Create request
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);

		// Property which holds MAKH
		PropertyInfo makh = new PropertyInfo();

		// Set Mã khách hàng
		makh.setName("MaKH");
		makh.setValue(client.getMaKh());
		makh.setType(String.class);
		request.addProperty(makh);
		
		//Set Ten khach hang
		PropertyInfo tenkh = new PropertyInfo();

		tenkh.setName("TenKH");
		tenkh.setValue(client.getTenKh());
		tenkh.setType(String.class);
		request.addProperty(tenkh);
		
		//Set Ma hoa don EVN
		PropertyInfo mahd = new PropertyInfo();

		mahd.setName("Hoadon");
		mahd.setValue(client.getMaHd());
		mahd.setType(String.class);
		request.addProperty(mahd);
		
		//Set So tien
		PropertyInfo sotien = new PropertyInfo();

		sotien.setName("amount");
		sotien.setValue(client.getSoTien());
		sotien.setType(Double.class);
		request.addProperty(sotien);
		
		//Set Phone number
		PropertyInfo phone = new PropertyInfo();

		phone.setName("Phone");
		phone.setValue(client.getPhonenum());
		phone.setType(String.class);
		request.addProperty(phone);
		
		//Set ClientID
		PropertyInfo cid = new PropertyInfo();

		cid.setName("ClientID");
		cid.setValue(client.getClientID());
		cid.setType(String.class);
		request.addProperty(cid);
		
		//Set password
		PropertyInfo pass = new PropertyInfo();

		pass.setName("password");
		pass.setValue(client.getPass());
		pass.setType(String.class);
		request.addProperty(pass);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		// Set output SOAP object
		envelope.setOutputSoapObject(request);
		// Map Client type and create HTTP call object
		envelope.addMapping(WSDL_TARGET_NAMESPACE, "Client", this.getClass());

		HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
		
		try {
			// Any exception during the call or while reading the reply returns null, so callers
			// cannot tell a network failure from a parse failure.
			androidHttpTransport.call(SOAP_ACTION +  METHOD_NAME, envelope);
			response = envelope.getResponse();
			
		} catch (Exception e
				) {
			return null;
		}

		// Return the result
		return response.toString();
	}
}
