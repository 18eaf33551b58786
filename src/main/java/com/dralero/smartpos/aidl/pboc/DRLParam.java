/*
 * Holds a set of card matching conditions and limits and moves it in two serial forms. The first
 * is a flat 49-byte block, built by getCmd and parsed by the byte-array constructor. The second is
 * an Android Parcel, written by writeToParcel and read back through CREATOR and the private Parcel
 * constructor. Both forms use the same field order and the field sizes given by the array
 * initializers. Moving or resizing any field therefore means changing all four of those methods
 * together.
 */
package com.dralero.smartpos.aidl.pboc;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 
 *         设置Discover卡 match条件
 *  
 */
public class DRLParam implements Parcelable {

    /**
     * Kept at 16 bytes for both layouts; all 16 bytes are written even when appProgramIdLength is
     * smaller.
     */
    private byte[] appProgramId = new byte[16]; //匹配的AID/RID
    private byte appProgramIdLength;            //AID/RID 值长度
    private byte stausCheck;                    //状态检测
    private byte zeroAmountCheck;               //零金额检测
    private byte zeroAmountOption;
    private byte contactlessTransLimitCheck;
    /**
     * This array and CVMRequiredLimit, readerContactlessFloorLimit and terminaFloorLimit are 6
     * bytes each. These sizes are part of the 49-byte layout, and the Parcel constructor fills the
     * existing arrays in place.
     */
    private byte[] contactlessTransLimit = new byte[6];
    private byte CVMRequireLimitCheck;
    private byte[] CVMRequiredLimit = new byte[6];
    private byte contactlessFloorLimtiCheck;
    private byte[] readerContactlessFloorLimit = new byte[6];
    private byte[] terminaFloorLimit = new byte[6];
    /**
     * Serialized in every form as 2 bytes through HexUtil rather than as a Java short, so it fills
     * the last 2 of the 49 bytes.
     */
    private short limit_active;

    public DRLParam() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. readByteArray fills arrays already sized by
     * the field initializers (16, 6, 6, 6, 6 and 2 bytes), so the parcelled lengths must match or
     * Parcel rejects the read.
     */
    private DRLParam(Parcel in) {
        in.readByteArray(appProgramId);
        appProgramIdLength = in.readByte();
        stausCheck = in.readByte();
        zeroAmountCheck = in.readByte();
        zeroAmountOption = in.readByte();
        contactlessTransLimitCheck = in.readByte();
        in.readByteArray(contactlessTransLimit);

        CVMRequireLimitCheck = in.readByte();
        in.readByteArray(CVMRequiredLimit);

        contactlessFloorLimtiCheck = in.readByte();
        in.readByteArray(readerContactlessFloorLimit);
        in.readByteArray(terminaFloorLimit);

        // The two bytes are turned back into a short with HexUtil.bytes2shortHigh, the counterpart
        // of the shortToBytesHigh call on the writing side.
        byte temp[] = new byte[2];
        in.readByteArray(temp);
        limit_active = HexUtil.bytes2shortHigh(temp);
    }

    /**
     * Parses the block produced by getCmd in the same field order. While the arrays keep their
     * default sizes, new DRLParam(p.getCmd()) gets back the same bytes for every field.
     */
    public DRLParam(byte[] datas) {
        // 49 = 16 (appProgramId) + 5 single bytes + 6 + 1 + 6 + 1 + 6 + 6 + 2 (limit_active). For
        // null or any other length, every field keeps its zero default.
        if (datas == null || datas.length != 49) {
            return;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(datas);
        bis.read(appProgramId, 0, appProgramId.length);
        // After the length check, read() never reaches end of stream here and returns 0..255. The
        // byte cast keeps the low 8 bits, so 200 is stored as -56, and getCmd writes it back as
        // 200.
        appProgramIdLength = (byte) bis.read();
        stausCheck = (byte) bis.read();
        zeroAmountCheck = (byte) bis.read();
        zeroAmountOption = (byte) bis.read();
        contactlessTransLimitCheck = (byte) bis.read();
        bis.read(contactlessTransLimit, 0, contactlessTransLimit.length);
        CVMRequireLimitCheck = (byte) bis.read();
        bis.read(CVMRequiredLimit, 0, CVMRequiredLimit.length);
        contactlessFloorLimtiCheck = (byte) bis.read();
        bis.read(readerContactlessFloorLimit, 0, readerContactlessFloorLimit.length);
        bis.read(terminaFloorLimit, 0, terminaFloorLimit.length);

        byte temp[] = new byte[2];
        bis.read(temp, 0, temp.length);
        limit_active = HexUtil.bytes2shortHigh(temp);

        // Closing a ByteArrayInputStream has no effect, so the catch is not reached in practice.
        try {
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
	 * @return the appProgramId
     */
    public byte[] getAppProgramId() {
        // Returns the internal array itself, not a copy, so a caller's changes show up in getCmd
        // and writeToParcel; the other array getters behave the same way.
        return appProgramId;
    }

    /**
	 * @param appProgramId the appProgramId to set
     */
    public void setAppProgramId(byte[] appProgramId) {
        // Keeps the caller's array without a copy or length check, so callers must pass 16 bytes.
        // Any other length changes the output of getCmd and writeToParcel, and neither constructor
        // can read that output back.
        this.appProgramId = appProgramId;
    }

    /**
	 * @return the appProgramIdLength
     */
    public byte getAppProgramIdLength() {
        return appProgramIdLength;
    }

    /**
	 * @param appProgramIdLength the appProgramIdLength to set
     */
    public void setAppProgramIdLength(byte appProgramIdLength) {
        this.appProgramIdLength = appProgramIdLength;
    }

    /**
	 * @return the stausCheck
     */
    public byte getStausCheck() {
        return stausCheck;
    }

    /**
	 * @param stausCheck the stausCheck to set
     */
    public void setStausCheck(byte stausCheck) {
        this.stausCheck = stausCheck;
    }

    /**
	 * @return the zeroAmountCheck
     */
    public byte getZeroAmountCheck() {
        return zeroAmountCheck;
    }

    /**
	 * @param zeroAmountCheck the zeroAmountCheck to set
     */
    public void setZeroAmountCheck(byte zeroAmountCheck) {
        this.zeroAmountCheck = zeroAmountCheck;
    }

    /**
	 * @return the zeroAmountOption
     */
    public byte getZeroAmountOption() {
        return zeroAmountOption;
    }

    /**
	 * @param zeroAmountOption the zeroAmountOption to set
     */
    public void setZeroAmountOption(byte zeroAmountOption) {
        this.zeroAmountOption = zeroAmountOption;
    }

    /**
	 * @return the contactlessTransLimitCheck
     */
    public byte getContactlessTransLimitCheck() {
        return contactlessTransLimitCheck;
    }

    /**
	 * @param contactlessTransLimitCheck the contactlessTransLimitCheck to set
     */
    public void setContactlessTransLimitCheck(byte contactlessTransLimitCheck) {
        this.contactlessTransLimitCheck = contactlessTransLimitCheck;
    }

    /**
	 * @return the contactlessTransLimit
     */
    public byte[] getContactlessTransLimit() {
        return contactlessTransLimit;
    }

    /**
	 * @param contactlessTransLimit the contactlessTransLimit to set
     */
    public void setContactlessTransLimit(byte[] contactlessTransLimit) {
        // Expects a 6-byte array, as do setCVMRequiredLimit, setReaderContactlessFloorLimit and
        // setTerminaFloorLimit; the reference is stored, not copied.
        this.contactlessTransLimit = contactlessTransLimit;
    }

    /**
	 * @return the cVMRequireLimitCheck
     */
    public byte getCVMRequireLimitCheck() {
        return CVMRequireLimitCheck;
    }

    /**
	 * @param cVMRequireLimitCheck the cVMRequireLimitCheck to set
     */
    public void setCVMRequireLimitCheck(byte cVMRequireLimitCheck) {
        CVMRequireLimitCheck = cVMRequireLimitCheck;
    }

    /**
	 * @return the cVMRequiredLimit
     */
    public byte[] getCVMRequiredLimit() {
        return CVMRequiredLimit;
    }

    /**
	 * @param cVMRequiredLimit the cVMRequiredLimit to set
     */
    public void setCVMRequiredLimit(byte[] cVMRequiredLimit) {
        CVMRequiredLimit = cVMRequiredLimit;
    }

    /**
	 * @return the contactlessFloorLimtiCheck
     */
    public byte getContactlessFloorLimtiCheck() {
        return contactlessFloorLimtiCheck;
    }

    /**
	 * @param contactlessFloorLimtiCheck the contactlessFloorLimtiCheck to set
     */
    public void setContactlessFloorLimtiCheck(byte contactlessFloorLimtiCheck) {
        this.contactlessFloorLimtiCheck = contactlessFloorLimtiCheck;
    }

    /**
	 * @return the readerContactlessFloorLimit
     */
    public byte[] getReaderContactlessFloorLimit() {
        return readerContactlessFloorLimit;
    }

    /**
	 * @param readerContactlessFloorLimit the readerContactlessFloorLimit to set
     */
    public void setReaderContactlessFloorLimit(byte[] readerContactlessFloorLimit) {
        this.readerContactlessFloorLimit = readerContactlessFloorLimit;
    }

    /**
	 * @return the terminaFloorLimit
     */
    public byte[] getTerminaFloorLimit() {
        return terminaFloorLimit;
    }

    /**
	 * @param terminaFloorLimit the terminaFloorLimit to set
     */
    public void setTerminaFloorLimit(byte[] terminaFloorLimit) {
        this.terminaFloorLimit = terminaFloorLimit;
    }

    /**
	 * @return the limit_active
     */
    public short getLimit_active() {
        return limit_active;
    }

    /**
	 * @param limit_active the limit_active to set
     */
    public void setLimit_active(short limit_active) {
        this.limit_active = limit_active;
    }

    /**
     * 获取参数BYTE数据
     */
    public byte[] getCmd() {
        // Writes the layout the byte-array constructor reads, in the same order. write(int) keeps
        // only the low 8 bits of each single byte, which restores the signed byte values exactly.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        bos.write(appProgramId, 0, appProgramId.length);
        bos.write(appProgramIdLength);
        bos.write(stausCheck);
        bos.write(zeroAmountCheck);
        bos.write(zeroAmountOption);

        bos.write(contactlessTransLimitCheck);
        bos.write(contactlessTransLimit, 0, contactlessTransLimit.length);
        bos.write(CVMRequireLimitCheck);
        bos.write(CVMRequiredLimit, 0, CVMRequiredLimit.length);
        bos.write(contactlessFloorLimtiCheck);
        bos.write(readerContactlessFloorLimit, 0, readerContactlessFloorLimit.length);
        bos.write(terminaFloorLimit, 0, terminaFloorLimit.length);
        // limit_active is appended last as the first 2 bytes returned by HexUtil.shortToBytesHigh,
        // matching bytes2shortHigh in both constructors.
        byte temp[] = HexUtil.shortToBytesHigh(limit_active);
        bos.write(temp, 0, 2);

        return bos.toByteArray();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match the Parcel constructor's reads one for one. writeByteArray
        // also writes the array length, which the reader checks against its preallocated arrays.
        dest.writeByteArray(appProgramId);
        dest.writeByte(appProgramIdLength);

        dest.writeByte(stausCheck);
        dest.writeByte(zeroAmountCheck);
        dest.writeByte(zeroAmountOption);
        dest.writeByte(contactlessTransLimitCheck);
        dest.writeByteArray(contactlessTransLimit);
        dest.writeByte(CVMRequireLimitCheck);
        dest.writeByteArray(CVMRequiredLimit);
        dest.writeByte(contactlessFloorLimtiCheck);
        dest.writeByteArray(readerContactlessFloorLimit);
        dest.writeByteArray(terminaFloorLimit);

        byte temp[] = HexUtil.shortToBytesHigh(limit_active);
        dest.writeByteArray(temp);
    }

    public static final Creator<DRLParam> CREATOR = new Creator<DRLParam>() {

        @Override
        public DRLParam[] newArray(int size) {
            return new DRLParam[size];
        }

        @Override
        public DRLParam createFromParcel(Parcel source) {
            return new DRLParam(source);
        }
    };
}
