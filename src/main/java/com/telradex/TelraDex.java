/*
 * Wraps a Context together with its Wi-Fi and telephony services, which are looked up once in the
 * constructor. It also loads the bc-jni native library that the native ttDecode method depends on,
 * and getCodeFormat turns a numeric format code into a display name.
 */
package com.telradex;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;

public class TelraDex {
	Context mContext = null;
	WifiManager mwifiManager = null;
	TelephonyManager mTelephonyManager = null;

	/**
	 * context must be non-null, since both service lookups run right away.
	 */
	public TelraDex(Context context) {
		mContext  = context;		
	    mwifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);		
	    mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);	
		
	}

	public WifiManager getWifiManager(){	
		return mwifiManager;		
	}
	public Context getContext(){	
		return mContext;		
	}
	public String getPackageName(){	
		return mContext.getPackageName();
	}
	public TelephonyManager getPhoneManager(){	
		return mTelephonyManager;		
	}
	/**
	 * A null path loads bc-jni by name from the app's library directories. Otherwise the file must
	 * exist: a missing file returns false without any load attempt, and link errors are caught and
	 * reported as false.
	 */
	public boolean load(String libPath) {
		if (libPath == null){
			try {
				System.loadLibrary("bc-jni");
				return true;
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				return false;
			}
		}
		File file = new File(libPath);
		if(file.exists()) {	
			try {
				System.load(libPath);					
				return true;					
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	public boolean load() {
		try {
			// The path is relative, so File resolves it against the process working directory
			// before getAbsolutePath.
			File file = new File("data/ct/libbc-jni.so");
			if(file.exists()){	
				System.load(file.getAbsolutePath());
				return true;
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Any code not listed below returns "Other".
	 */
	public String getCodeFormat(int format) {
		String codeFormat = "Other";
		switch (format) {
		case 4:
			codeFormat = "Code_128";
			break;
		
		case 16:
			codeFormat = "EAN_8";
			break;		
			
		case 34:
			codeFormat = "QR_CODE";
			break;		
			
		case 64:
			codeFormat = "UPC_E";
			break;		
			
		case 160:
			codeFormat = "Han Xin";
			break;		
			
		case 128:
			codeFormat = "UPC_A";
			break;
		case 33:
			codeFormat = "PDF_417";
			break;

		case 36:
			codeFormat = "AZTEC";
			break;
		case 40:
			codeFormat = "DATA_MATRIX";
			break;
		case 256:
			codeFormat = "Code-2of5 Interleaved";
			break;
		}	
		
		return codeFormat;
	}

	/**
	 * ttDecode is native, so one of the load methods must succeed before it is called, or the call
	 * throws UnsatisfiedLinkError.
	 */
	public native int ttDecode(int w, int h, int format, byte[] data,
			byte[] msgLen);

}
