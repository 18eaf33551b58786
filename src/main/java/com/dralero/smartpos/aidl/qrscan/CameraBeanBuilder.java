package com.dralero.smartpos.aidl.qrscan;

import java.util.HashMap;

/**
 * 功能描述： 用于快速构建一个二维扫描摄像头参数对象
 */
public class CameraBeanBuilder {
	
	/** 后置摄像头 */
	public static final int FACING_BACK = 0;
	/** 前置摄像头 */
	public static final int FACING_FRONT = 1;

	/**
	 * 构造一个快速扫描参数对象
	 * 
	 * @param cameraId
	 *            摄像头id 前置为1，后置为0
	 * @return 快速扫描参数对象
	 */
	public static CameraBeanZbar makeFastScanMode(int cameraId) {
		// Fast and normal modes pass identical constructor values. They differ only in
		// ExposureMode (0 vs 3), FocusLooperEnable and ScanEffect.
		CameraBeanZbar paramter = new CameraBeanZbar(cameraId, 640, 480, 0, Integer.MAX_VALUE, 0, 0);

		// Values are boxed: ExposureMode is an Integer, FocusMode a String, and the other three
		// Booleans.
		HashMap<String, Object> externalMap = new HashMap<String, Object>();
		externalMap.put("ExposureMode", 0);// 曝光模式
		externalMap.put("Persist", false);// 连续扫描
		externalMap.put("FocusLooperEnable", true);// 自动聚焦
		externalMap.put("FocusMode", "auto");// 聚焦方式
		externalMap.put("ScanEffect", true);// 扫描效果

		paramter.setExternalMap(externalMap);
		return paramter;
	}

	/**
	 * 构造一个正常扫描参数对象
	 * 
	 * @param cameraId
	 *            摄像头id 前置为1，后置为0
	 * @return 正常扫描参数对象
	 */
	public static CameraBeanZbar makeNormalScanMode(int cameraId) {
		CameraBeanZbar paramter = new CameraBeanZbar(cameraId, 640, 480, 0, Integer.MAX_VALUE, 0, 0);

		HashMap<String, Object> externalMap = new HashMap<String, Object>();
		externalMap.put("ExposureMode", 3);// 曝光模式
		externalMap.put("Persist", false);// 连续扫描
		externalMap.put("FocusLooperEnable", false);// 自动聚焦
		externalMap.put("FocusMode", "auto");// 聚焦方式
		externalMap.put("ScanEffect", false);// 扫描效果

		paramter.setExternalMap(externalMap);
		return paramter;
	}
}
