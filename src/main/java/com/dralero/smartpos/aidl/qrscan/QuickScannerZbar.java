/*
 * Runs QR scanning in two ways. startScan opens a capture activity in another package, and the
 * result comes back to the caller's onActivityResult. quickScan instead runs the scan library
 * directly on the caller's SurfaceHolder. For raw frames, the constructor runs libInit once and
 * uses TTDecoder only when it returns 1, otherwise CTDecoder; both quickDecode overloads pass
 * frames to that decoder and turn its result into a String. mQuickScanLibrary and inactivityTimer
 * are public fields that the surface callback in quickScan creates and later clears.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.dralero.smartpos.qrscan.base.QuickScanLibraryCallbackZbar;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryZbar;
import com.dralero.smartpos.qrscan.base.decode.InactivityTimerZbar;
import com.dralero.smartpos.util.FileCompareUtil;
import com.dralero.smartpos.util.PropertiesUtil;

import java.io.File;

/**
 * 功能描述： 二维码扫描器，通过该类来控制二维码扫描流程
 *          1.启动扫描界面
 * {@link com.dralero.smartpos.aidl.qrscan.QuickScannerZbar#startScan(Activity, CameraBeanZbar, ScanUiBeanZbar)}
 *          2.解码原始二维码数据
 * {@link QuickScannerZbar#quickDecode(byte[], int, int, String, byte[])}
 */
public class QuickScannerZbar {
	/**
	 * Intent extra keys for the camera and UI beans; the receiving activity has to read them under
	 * the same keys.
	 */
	public static final String CameraBeanFlag = "com.dralero.cameraBean";
	public static final String ScanUiBeanFlag = "com.centem.scanUiBean";

	public Context context = null;
	public   InactivityTimerZbar inactivityTimer;
	public QuickScanLibraryZbar mQuickScanLibrary;
	private ScanDecoder mDecoder;
	
	static byte[] yData = new byte[4096]; 

	public QuickScannerZbar(Context context) {
		this.context = context;
		// Any code other than 1 falls back to CTDecoder, for example 5 when the app's own authfile
		// copy is missing.
		int authResult = libInit(context);
		if (authResult == 1) {
			mDecoder = new TTDecoder(context);
		} else {
			mDecoder = new CTDecoder(context);
		}
	}

	/**
	 * 启动二维码扫描
	 * 
	 * @param outactivity
	 *            启动扫描界面的Activity，扫描结果通过 startActivityForResult 返回
	 * @param cameraBean
	 *            扫描摄像头用的参数实体
	 * @param scanUiBean
	 *            扫描UI用的参数实体
	 */
	public void startScan(final Activity outactivity, final CameraBeanZbar cameraBean, final ScanUiBeanZbar scanUiBean) {
		// Activity Action消息
		Intent intent = new Intent("com.dralero.quickscan.start");

		// 启动指定的界面
		ComponentName cn = new ComponentName("com.dralero.smartposservice", "com.dralero.zbar.CaptureActivity");
		// 传输摄像头参数实体
		intent.putExtra(CameraBeanFlag, cameraBean);
		// 传输UI参数实体
		intent.putExtra(ScanUiBeanFlag, scanUiBean);

		// Naming the component makes the intent explicit, so it reaches that one activity whatever
		// the action string says.
		intent.setComponent(cn);
		// Request code 8 identifies this scan when the result returns to the caller's
		// onActivityResult.
		outactivity.startActivityForResult(intent, 8);
	}

	/**
	 * 解码原始扫描数据
	 * 
	 * @param scanData
	 *            原始的扫描数据
	 * @param outWidth
	 *            扫描数据的宽度
	 * @param outHeight
	 *            扫描数据的高度
	 * @param format
	 *            未使用
	 * @param options
	 *            未使用
	 * @return 解码成功时的结果字符串，否则为null
	 */
	public String quickDecode(byte[] scanData, int outWidth, int outHeight, String format, byte[] options) {
		// format and options are ignored; getDecodeData reduces the decoder's result to a String
		// or null.
		DecodeResult decodeResult = mDecoder.decode(outWidth, outHeight, scanData);
		return getDecodeData(decodeResult);
	}

	/**
	 * 解码原始扫描数据
	 * 
	 * @param imagedata
	 *            原始的扫描数据
	 * @param imageWidth
	 *            扫描数据的宽度
	 * @param imageHeight
	 *            扫描数据的高度
	 * @param options
	 *            未使用
	 * @return 解码成功时的结果字符串，否则为null
	 */
	public String quickDecode(byte[] imagedata, int imageWidth, int imageHeight, byte[] options) {
		DecodeResult decodeResult = mDecoder.decode(imageWidth, imageHeight, imagedata);
		return getDecodeData(decodeResult);
	}

	public void quickScan(final Activity activity, final CameraBeanZbar cameraBeans,
			final QuickScanLibraryCallbackZbar quickScancallback, final SurfaceHolder surfaceHolder,
			SurfaceHolder.Callback callBack) {

		// This callback ties the library's lifetime to the surface: nothing starts until the
		// surface exists, and everything is released when the surface is destroyed.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Removing itself means a later quickScan on the same holder does not leave two
				// callbacks that both create and release the library.
				holder.removeCallback(this);
				// Stops decoding, then the preview, then closes the camera, the reverse of the
				// start order. Nulling the field makes a repeated teardown skip this block.
				if (mQuickScanLibrary != null) {
					mQuickScanLibrary.stopDecoding();
					mQuickScanLibrary.stopCameraPreview();
					mQuickScanLibrary.closeCamera();
					mQuickScanLibrary = null;
				}

				if (inactivityTimer != null) {
					inactivityTimer.shutdown();
					inactivityTimer = null;
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// The callback is set before decoding starts so results have a receiver, and the
				// preview runs on the new surface before decoding begins.
				mQuickScanLibrary = QuickScanLibraryZbar.Init(activity, cameraBeans);
				mQuickScanLibrary.setCallback(quickScancallback);
				inactivityTimer = new InactivityTimerZbar(activity, cameraBeans);
				mQuickScanLibrary.startCameraPreview(holder, cameraBeans);
				mQuickScanLibrary.startDecoding(activity, cameraBeans);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});
		// Older Android versions need this surface type for camera preview; newer versions set it
		// on their own and ignore the call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	
	/**
	 * Returns a new array with the first width*height bytes of datas. For a 640x480 frame that is
	 * 307200 bytes, and datas must be at least that long or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] getYdata( byte[] datas,int width,int height){
		byte[] yDate = new byte[width*height];
		for (int i = 0; i < yDate.length; i++) {
			yDate[i] = datas[i];
		}
		return yDate;
	}

	/**
	 * SDK授权
	 * @return 授权码
	 * 			1:SDK授权文件获取成功
	 * 			2：so文件不存在
	 * 			3：SDK授权文件不存在
	 * 			4：not auth,SDK没有开放权限
	 * 			5：未拷贝授权文件
	 * 			6: 授权文件不符合要求
	 */
	public int libInit(Context context) {
		// Also replaces the stored context, which the constructor has already set to the same
		// value.
		this.context = context;
		// 获取SO库状态
		String soAuth = PropertiesUtil.getSystemProperties("persist.scanlib.auth");
		// The checks run in a fixed order and the first failure decides the code, so a device with
		// this property unset returns 4 even when every file is present.
		if (!soAuth.equals("1")) {
			return 4;
		}

		// 获取SO库文件
		File soFiel = new File("data/ct/libbc-jni.so");
		if (!soFiel.exists()) {
			return 2;
		}

		// 检查授权文件是否存在
		File authFile = new File("data/ct/authfile");
		if (!authFile.exists()) {
			return 3;
		}

		// 检查是否拷贝
		String packageName = QuickScannerZbar.this.context.getPackageName();
		// The app's copy lives under its own data directory. It must then pass
		// FileCompareUtil.isSameFile against the data/ct copy, or the result is 6.
		File localFile = new File("data/data/" + packageName + "/" + "authfile");
		if (!localFile.exists()) {
			return 5;
		}

		// 对比授权文件
		boolean authResult = FileCompareUtil.isSameFile("data/ct/authfile", "data/data/" + packageName + "/authfile");
		if (!authResult) {
			return 6;
		}

		return 1;
	}

	/**
	 * Returns null for a null result, a ret of zero or less, or missing data. Otherwise it builds
	 * the String with the platform default charset.
	 */
	private String getDecodeData(DecodeResult decodeResult) {
		if (decodeResult == null) {
			return null;
		}
		String resultData = null;
		int ret = decodeResult.getRet();
		if (ret > 0) {
			byte[] data = decodeResult.getDecodeData();
			if (data != null) {
				resultData = new String(data);
			}
		}
		return resultData;
	}
}
