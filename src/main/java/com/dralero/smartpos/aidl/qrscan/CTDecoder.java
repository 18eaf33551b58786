/*
 * Decodes raw scan frames through the device BarCodeManager and turns its BinderRet into a
 * DecodeResult. The manager is fetched once in the constructor; if that failed, decode returns
 * null on every call.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.content.Context;

import com.dralero.dev.barcode.BarCodeManager;
import com.dralero.dev.barcode.DecodeRet;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;

public class CTDecoder implements ScanDecoder {

	private BarCodeManager mCodeManager;
	/**
	 * One instance is reused: each decode call overwrites it, so a result returned earlier changes
	 * on the next call.
	 */
	private DecodeResult decodeResult;
	
	public CTDecoder(Context context) {
		try {
			mCodeManager = BarCodeManager.getManager(context);
		} catch (DeviceBaseException e) {
			e.printStackTrace();
		}
		decodeResult = new DecodeResult();
	}
	
	@Override
	public DecodeResult decode(int outWidth, int outHeight, byte[] scanData){
	    BinderRet binderRet = mCodeManager == null ? null : mCodeManager.decodeBarcode(outWidth, outHeight, scanData);
	    
	    if (binderRet == null) {
            return null;
        }
	    
	    decodeResult.setRet(binderRet.getRet());
	    // A positive code means success and the payload is a DecodeRet. Otherwise the data is
	    // cleared and the format set to -1, so nothing from an earlier call remains.
	    if (binderRet.getRet() > 0) {
    	    DecodeRet decodeRet = (DecodeRet)binderRet.getObj();
    	    decodeResult.setDecodeData(decodeRet.getDecodeData());
    	    decodeResult.setDecodeFormat(decodeRet.getDecodeFormat());
	    } else {
	        decodeResult.setDecodeData(null);
            decodeResult.setDecodeFormat(-1);
	    }
	    return decodeResult;
	}
}
