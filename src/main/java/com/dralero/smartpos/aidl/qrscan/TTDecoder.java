/*
 * Decodes raw scan frames with the TelraDex library, but only when the persist.scanlib.auth system
 * property is "1" and the library loads. Each call builds a new DecodeResult, so results are not
 * shared between calls.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.content.Context;
import android.util.Log;

import com.telradex.TelraDex;
import com.dralero.smartpos.util.PropertiesUtil;

public class TTDecoder  implements ScanDecoder   {

	private TelraDex telraDex;
	private DecodeResult decodeResult;
	
	public TTDecoder(Context context) {
		telraDex = new TelraDex(context);
		decodeResult = new DecodeResult();
	}
	
	@Override
	public DecodeResult decode(int outWidth , int outHeight, byte[] scanData) {
		String soAuth = PropertiesUtil.getSystemProperties("persist.scanlib.auth");
		decodeResult = new DecodeResult();
    	if(soAuth.equals("1")){
    		if(telraDex.load()==true)
    		{
    	    	// The whole 1024-byte buffer is stored as the decode data, together with the code
    	    	// returned by ttDecode.
    	    	byte[] outdata = new byte [1024];
    			
    			int ret = telraDex.ttDecode(outWidth,outHeight,8,scanData,outdata);
    			decodeResult.setRet(ret);
    			decodeResult.setDecodeData(outdata);
    		}
		} else {
			// Logs code 4, the same code libInit uses when this property is not "1". Neither
			// setRet nor setDecodeData runs on this path.
			Log.d("Scan lib Error", "ErrorCode:4");
		}
		return decodeResult;
	}

}
