/*
 * Carries per-transaction settings through an Android Parcel: several flags and type bytes, a
 * 3-byte reserved array and a free-form map. writeToParcel emits a fixed head and one
 * isOnlyOffline byte. It adds a second copy of that byte when CompactUtil reports version 1, and
 * the map only when CompactUtil's version name is at least 3.1.0. The Parcel constructor reads the
 * same head, then uses the count of bytes left to decide whether to read isOnlyOffline, and
 * Utility.isMoreParam to decide whether to read the map. Reader and writer must therefore change
 * in step whenever the format grows.
 */
package com.dralero.smartpos.aidl.pboc;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

/**
 * 
 *          核心交易中需要使用到的参数
 * 
 */
public class EmvTransData implements Parcelable {

    private byte transtype;             //交易类型
    private byte requestAmtPosition;
    private boolean isEcashEnable;      //是否支持qPBOC
    private boolean isSmEnable;         //是否支持国密算法
    private boolean isForceOnline;      //是否强制联机
    private byte EMVFlow;
    private boolean isTransTypeSimpleFlow = false;//是否为特殊流程
    private byte slotType;              //插卡方式
    private boolean isConfirmCardNo; //是否需要校验卡号
    private byte[] Resv = new byte[3];
    private HashMap<String, Object> map = new HashMap<String, Object>();
    private boolean isOnlyOffline;

    public EmvTransData() {
    }

    /**
     * Head fields are read in writeToParcel's order; a flag is true only when its byte is exactly
     * 1.
     */
    private EmvTransData(Parcel in) {
        transtype = in.readByte();
        requestAmtPosition = in.readByte();
        isEcashEnable = in.readByte() == 1;
        isSmEnable = in.readByte() == 1;
        isForceOnline = in.readByte() == 1;
        EMVFlow = in.readByte();
        slotType = in.readByte();
        if (Resv == null) {
            Resv = new byte[3];
        }
        // The sender's Resv must be 3 bytes, because readByteArray fills this preallocated 3-byte
        // array.
        in.readByteArray(Resv);
        isTransTypeSimpleFlow = in.readByte() == 1;
        isConfirmCardNo = in.readByte() == 1;
        // on64 is true only on API 21+ devices that list arm64-v8a among their supported ABIs;
        // older devices always count as not 64-bit.
        boolean on64 = false;
        if (Build.VERSION.SDK_INT >= 21) {
            String abis[] = Build.SUPPORTED_ABIS;
            for (String abi : abis) {
                if (abi.equals("arm64-v8a")) {
                    on64 = true;
                    break;
                }
            }
        }
        // space is the number of trailing bytes held back when deciding whether isOnlyOffline is
        // present: 16, or 24 when on64. For example, 20 bytes left on a 64-bit device gives offset
        // 20 - 24 = -4, so the flag is not read and stays false.
        int space = 16;
        if (on64) {
            space += 8;
        }
        // isOnlyOffline is only present if the parcel has more data than the trailing part
        int offset = in.dataSize() - in.dataPosition() - space;
        if (offset > 0) {
            isOnlyOffline = (in.readByte() == 1) ? true : false;
        }
        // When isMoreParam reports no further data, map keeps its empty initial HashMap.
        if (Utility.isMoreParam(in)) {
            map = in.readHashMap(HashMap.class.getClassLoader());
        }
    }

    /**
	 * @return the transtype
     */
    public byte getTranstype() {
        return transtype;
    }

    /**
	 * @param transtype the transtype to set
     */
    public void setTranstype(byte transtype) {
        this.transtype = transtype;
    }

    /**
	 * @return the requestAmtPosition
     */
    public byte getRequestAmtPosition() {
        return requestAmtPosition;
    }

    /**
	 * @param requestAmtPosition the requestAmtPosition to set
     */
    public void setRequestAmtPosition(byte requestAmtPosition) {
        this.requestAmtPosition = requestAmtPosition;
    }

    /**
	 * @return the isEcashEnable
     */
    public boolean getIsEcashEnable() {
        return isEcashEnable;
    }

    /**
	 * @param isEcashEnable the isEcashEnable to set
     */
    public void setIsEcashEnable(boolean isEcashEnable) {
        this.isEcashEnable = isEcashEnable;
    }

    /**
	 * @return the isSmEnable
     */
    public boolean getIsSmEnable() {
        return isSmEnable;
    }

    /**
	 * @param isSmEnable the isSmEnable to set
     */
    public void setIsSmEnable(boolean isSmEnable) {
        this.isSmEnable = isSmEnable;
    }

    /**
	 * @return the isForceOnline
     */
    public boolean getIsForceOnline() {
        return isForceOnline;
    }

    /**
	 * @param isForceOnline the isForceOnline to set
     */
    public void setIsForceOnline(boolean isForceOnline) {
        this.isForceOnline = isForceOnline;
    }

    /**
	 * @return the eMVFlow
     */
    public byte getEMVFlow() {
        return EMVFlow;
    }

    /**
	 * @param eMVFlow the eMVFlow to set
     */
    public void setEMVFlow(byte eMVFlow) {
        EMVFlow = eMVFlow;
    }

    public byte getSlotType() {
        return slotType;
    }

    public void setSlotType(byte slotType) {
        this.slotType = slotType;
    }

    /**
	 * @return the resv
     */
    public byte[] getResv() {
        return Resv;
    }

    /**
	 * @param resv the resv to set
     */
    public void setResv(byte[] resv) {
        Resv = resv;
    }

    /**
     * 是否是特殊流程
     */
    public boolean isTransTypeSimpleFlow() {
        return isTransTypeSimpleFlow;
    }

    /**
     * 设置是否为特殊流程
     *
     * @param state
     */
    public void setTransTypeSimpleFlow(boolean state) {
        this.isTransTypeSimpleFlow = state;
    }

    /**
     * 设置是否需要校验卡号
     *
     * @param isConfirmCardNo
     */
    public void setConfirmCardNo(boolean isConfirmCardNo) {
        this.isConfirmCardNo = isConfirmCardNo;
    }

    /**
     * 获取是否需要校验卡号
     */
    public boolean isConfirmCardNo() {
        return isConfirmCardNo;
    }

    /**
     * 是否做离线交易
     */
    public boolean isOnlyOffline() {
        return this.isOnlyOffline;
    }

    /**
     * 设置是否做离线
     *
     * @param offline
     */
    public void setOnlyOffline(boolean offline) {
        this.isOnlyOffline = offline;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Head fields go out in the order the Parcel constructor reads them, with booleans written
        // as 1 or 0.
        dest.writeByte(transtype);
        dest.writeByte(requestAmtPosition);
        dest.writeByte(isEcashEnable ? (byte) 1 : 0);
        dest.writeByte(isSmEnable?(byte)1:0);
        dest.writeByte(isForceOnline ? (byte) 1 : 0);
        dest.writeByte(EMVFlow);
        dest.writeByte(slotType);
        dest.writeByteArray(Resv);
        dest.writeByte(isTransTypeSimpleFlow ? (byte) 1 : 0);
        dest.writeByte(isConfirmCardNo ? (byte) 1 : 0);
        // This isOnlyOffline byte is written for every version; version 1 adds a second copy
        // below.
        dest.writeByte(isOnlyOffline ? (byte) 1 : 0);
        // Stays 2 if CompactUtil throws, and the exception is swallowed, so in that case the extra
        // byte is not written.
        int version = 2;

        try {
            version = CompactUtil.instance(null).choseTransData();
        } catch (Exception e) {
        }

        if (version == 1) {
            dest.writeByte(isOnlyOffline ? (byte) 1 : 0);
        }
        // Version names are compared numerically, part by part. The reader does not
        // use this check; it relies on isMoreParam instead.
        if (isVersionAtLeast(CompactUtil.instance(null).getVerionName(), "3.1.0")) {
            dest.writeMap(map);
        }
    }

    /**
     * Returns true when version is equal to or later than target. Missing parts count as 0, and
     * the first part that differs decides. For example, "3.1" against "3.1.0" is equal, so true;
     * "3.10.2" wins because 10 > 1; "3.0.9" loses because 0 < 1; "3.1.0-rc" reads its last part as
     * 0 and counts as equal.
     */
    public static boolean isVersionAtLeast(String version, String target) {
        String[] a = version.split("\\.");
        String[] b = target.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    /**
     * Reads only the leading digits, so "2beta" gives 2 and "rc1" gives 0. The loop also stops
     * once n reaches Integer.MAX_VALUE, which keeps the long far from overflow.
     */
    private static long leadingNumber(String part) {
        long n = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)) && n < Integer.MAX_VALUE; i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }

    /**
     * Stores the caller's map as is. writeToParcel passes it to writeMap under the version check,
     * so its values must be types Parcel can write.
     */
    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static final Creator<EmvTransData> CREATOR = new Creator<EmvTransData>() {

        @Override
        public EmvTransData createFromParcel(Parcel source) {
            return new EmvTransData(source);
        }

        @Override
        public EmvTransData[] newArray(int size) {
            return new EmvTransData[size];
        }
    };
}
