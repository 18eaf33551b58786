/*
 * Holds up to three raw magnetic-stripe track arrays plus an encrypted-data block, and moves them
 * across a Parcel as four length-prefixed arrays where -1 marks null. Getters without "Whole"
 * strip start and end sentinels through formatTrackData before returning. The card number, service
 * code, expiry and card type are all derived from those stripped tracks, with the card number
 * falling back to track 3. encrypTrackData packs stripped tracks 2 and 3 into a hex block padded
 * to a multiple of eight bytes; getTrackDataEncrypeData caches that block, while getPacket
 * rebuilds it on every call. The Parcel constructor must read the fields in the same order
 * writeToParcel writes them.
 */
package com.dralero.smartpos.aidl.pboc;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.util.HexUtil;
import com.dralero.smartpos.util.Utility;

/**
 * 将磁道数据封装成parcelable
 */
public class ParcelableTrackData  implements Parcelable {

    public ParcelableTrackData(byte[] first, byte[] sec, byte[] third, byte[] trackEncryData) {
        firstTrackData = first;
        secondTrackData = sec;
        thirdTrackData = third;
        trackDataEncrypeData = trackEncryData;
    }

    public ParcelableTrackData() {}

	private byte[] readByteArray(Parcel source) {
        // Reads the count that writeByteArray put in front of each array; -1 yields null, and any
        // other negative value also falls through to null.
        int len = source.readInt();
        // 长度为-1表示写入时为null
        if(len >= 0) {
            // Rejects a count larger than the unread bytes before allocating, so a corrupt count
            // cannot force a huge allocation.
            if (len > source.dataAvail()) {
                throw new BadParcelableException("track data length " + len
                        + " exceeds available parcel data " + source.dataAvail());
            }
            byte[] r = new byte[len];
            // Fills the exact-length buffer; this only lines up because writeByteArray wrote the
            // count and then the array with Parcel.writeByteArray.
            source.readByteArray(r);
            return r;
        }
        return null;
    }
    
    //一定要有这个构造函数，否则无法获取
    public ParcelableTrackData(Parcel source) {
        //按照writeToParcel中写入的顺序读取
        firstTrackData = readByteArray(source);
        secondTrackData = readByteArray(source);
        thirdTrackData = readByteArray(source);
        trackDataEncrypeData = readByteArray(source);
    }

    //获取2磁道数据
    public byte[] getSecondTrackData(){
        // Returns a new array with sentinels removed, or an empty array when track 2 is null; it
        // never returns null.
        return formatTrackData(secondTrackData);
    }

    //获取整个2磁道数据
    public byte[] getWholeSecondTrackData(){
        // Returns the stored array itself, sentinels included, and may be null.
        return secondTrackData;
    }


    //设置2磁道数据
    public void setSecondTrackData(byte[] track2){
        this.secondTrackData = track2;
    }

    public void setFirstTrackData(byte[] track1){
        this.firstTrackData = track1;
    }

    //获取1磁道数据
    public byte[] getFirstTrackData(){
        return formatTrackData(firstTrackData);
    }

    //获取整个1磁道数据
    public byte[] getWholeFirstTrackData(){
        return firstTrackData;
    }

    //获取3磁道数据
    public byte[] getThirdTrackData(){
        return formatTrackData(thirdTrackData);
    }

    //获取整个3磁道数据
    public byte[] getWholeThirdTrackData(){
        return thirdTrackData;
    }

    //设置3磁道数据
    public void setThirdTrackData(byte[] track3){
        this.thirdTrackData = track3;
    }

    public byte[] getTrackDataEncrypeData(){
        // Builds the block once and caches it in the field, so later changes to tracks 2 or 3 are
        // not reflected until setTrackDataEncrypeData resets it; a value set earlier or read from
        // a Parcel is returned as is.
        if(trackDataEncrypeData == null){
            trackDataEncrypeData = encrypTrackData();
        }
        return trackDataEncrypeData;
    }

    /**
     * Unlike getTrackDataEncrypeData, this rebuilds from the current tracks on every call and
     * leaves the cached field untouched.
     */
    public byte[] getPacket(){
        return encrypTrackData();
    }

    public void setTrackDataEncrypeData(byte[] trackDataEncryData){
        trackDataEncrypeData = trackDataEncryData;
    }

    /**
     * If track 2 is missing or holds fewer than 10 bytes, the number comes from track 3, and a
     * leading "99" is dropped.
     */
    public String getCardNo(){
        String sCardNo;
        // A track 2 shorter than 10 bytes, for example 8, counts as missing; the length tested is
        // the raw array, including any sentinels.
        if(this.secondTrackData == null || this.secondTrackData.length < 10)
        {
            sCardNo = Utility.getCardNo(getThirdTrackData());
            if(sCardNo.startsWith("99")){
                sCardNo = sCardNo.substring(2);
            }
        }else{
            sCardNo = Utility.getCardNo(getSecondTrackData());
        }

        return sCardNo;
    }


    public String getMaskedCardNo() {
        String sMaskNo = null;
        try {
            // Any exception from masking is printed and swallowed, giving null;
            // getPartEncrypedCardNo makes the same call but lets the exception propagate.
            sMaskNo = Utility.enctryCardNo(getCardNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sMaskNo;
    }

    public String getPartEncrypedCardNo() throws Exception {
        String cardno = Utility.enctryCardNo( getCardNo());
        return cardno;
    }


    public static final Creator<ParcelableTrackData> CREATOR = new Creator<ParcelableTrackData>() {
        @Override
        public ParcelableTrackData createFromParcel(Parcel source) {
            return new ParcelableTrackData(source);
        }

        @Override
        public ParcelableTrackData[] newArray(int size) {
            return new ParcelableTrackData[size];
        }
    };

    //私有的内部成员
    private byte[] firstTrackData;
    private byte[] secondTrackData;
    private byte[] thirdTrackData;
    private byte[] trackDataEncrypeData;


    private byte[] encrypTrackData(){
        // Null tracks become empty strings here because the getters never return null; each '='
        // separator becomes 'D' so the text can be read as hex digits.
        String sTrack2 = new String(getSecondTrackData()).replace("=", "D");
        String sTrack3 = new String(getThirdTrackData()).replace("=", "D");
        int lenTrack2 = sTrack2.length();
        int lenTrack3 = sTrack3.length();
        // Worked case: a 37-character track 2 gives length "25" and, being odd, gets an 'F' to
        // reach 38 characters; an empty track 3 gives "0", padded to "00". sTrack is then 2+38+2+0
        // = 42 characters.
        String sTrack2Len = Integer.toHexString(lenTrack2);
        String sTrack3Len = Integer.toHexString(lenTrack3);
        if(sTrack2Len.length()%2 == 1){
            sTrack2Len = "0"+ sTrack2Len;
        }
        if(sTrack3Len.length()%2 == 1){
            sTrack3Len = "0"+ sTrack3Len;
        }
        if(lenTrack2%2 != 0){
            sTrack2 += "F";
        }
        if(lenTrack3%2 != 0){
            sTrack3 += "F";
        }
        String sTrack = sTrack2Len + sTrack2 + sTrack3Len + sTrack3;
        // Every piece has even length, so buwei ends between 1 and 8 and the branch always runs.
        // For 42 characters, 42%16 = 10 and buwei = 8-5 = 3, so "90" and then "0000" are appended
        // to reach 48 characters, or 24 bytes. A length already a multiple of 16 gets a full extra
        // 8 bytes starting with 0x90.
        int buwei = sTrack.length()%16;
        buwei = 8 - buwei/2;
        if(buwei > 0){
            sTrack += "90";
            for(int i = buwei - 1; i > 0; i--){
                sTrack += "00";
            }
        }
        sTrack = sTrack.toUpperCase();

        return HexUtil.hexStringToByte(sTrack);
    }

    private String convertTrack(String track){

        // Replaces every '=' with 'D'. "12=34=" first becomes "12=34D", then splits into "12" and
        // "34D" and joins as "12D34D"; the trailing '=' is handled first because split drops
        // trailing empty strings.
        String converData = "";

        if (track.endsWith("=")) {
            track = track.substring(0, (track.length() - 1));
            track += "D";
        }

        String[] strTrackSplit = track.split("=");
        int nLength = strTrackSplit.length;
        for (int i = 0; i < nLength; i++) {
            if (i != (nLength - 1)) {
                converData += (strTrackSplit[i] + "D");
            } else {
                converData += strTrackSplit[i];
            }
        }

        return converData;
    }

    private byte[] formatTrackData(byte[] data){
        // Null yields an empty array rather than null, which the string-building callers rely on.
        if(data == null){
            return new byte[0];
        }
        String trackStr = new String(data);

        // Strips one leading '%', then ';', then '+', then ';' again, each only if present, and
        // one trailing '?': ";6222=2512?" becomes "6222=2512".
        if(trackStr.startsWith("%")){
            trackStr = trackStr.substring(1, trackStr.length());
        }

        if(trackStr.startsWith(";")){
            trackStr = trackStr.substring(1, trackStr.length());
        }

        if(trackStr.startsWith("+")){
            trackStr = trackStr.substring(1, trackStr.length());
        }
        if(trackStr.startsWith(";")){
            trackStr = trackStr.substring(1, trackStr.length());
        }

        if(trackStr.endsWith("?")){
            trackStr = trackStr.substring(0, trackStr.length() - 1);
        }
        return trackStr.getBytes();
    }


	@Override
	public int describeContents() {
		return 0;
	}
	
	private void writeByteArray(Parcel dest, byte[] b) {
        if (b == null) {
            // -1 marks null so readByteArray can restore null instead of an empty array.
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(b.length);
        dest.writeByteArray(b);
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor.
		writeByteArray(dest, firstTrackData);
		writeByteArray(dest, secondTrackData);
		writeByteArray(dest, thirdTrackData);
		writeByteArray(dest, trackDataEncrypeData);
	}

    /**
     * 获取服务码
     * @return
     */
    public String getServiceCode(){
        String serviceCode = null;
        // getSecondTrackData returns an empty array rather than null for a missing track, so the
        // empty check is what produces the null return.
        byte[] musicCode = getSecondTrackData();
        if(musicCode == null || musicCode.length == 0){
            return null;
        }
        try {
            String m = HexUtil.bcd2str(musicCode);
            // Takes six characters starting nine past the first 'D' in the converted text; any
            // exception, such as one from a string too short, is printed and gives null.
            String ser = m.substring(m.indexOf("D") + 9, m.indexOf("D") + 9 + 6);
            byte[] me = HexUtil.hexStringToByte(ser);
            serviceCode = new String(me);
        }catch (Exception e){
            e.printStackTrace();
        }
        return serviceCode;
    }

    /**
     * 获取过期日期
     * @return
     */
    public String getExpireDate(){
        byte[] expire = getSecondTrackData();
        String expireDate = null;

        if(expire == null || expire.length == 0){
            return null;
        }

        try {
            String d = HexUtil.bcd2str(expire);
            // Takes the eight characters right after the first 'D'; with no 'D', indexOf gives -1
            // and the slice starts at index 0. Failures are printed and give null.
            String exp = d.substring(d.indexOf("D") + 1, d.indexOf("D") + 1 + 8);
            byte[] s = HexUtil.hexStringToByte(exp);
            expireDate = new String(s);
        }catch (Exception e){
            e.printStackTrace();
        }
        return expireDate;
    }

    /**
     * 判断是ic卡还是磁条卡 0磁条卡 1 ic卡
     * @return
     */
    public int getCardType(){
        int eventid = 0;
        // This is never null, so an absent track 2 simply yields 0.
        byte[] data = getSecondTrackData();
        //如果出现=2 或=6
        boolean flag = false;
        // Only the first '=' (0x3d) counts. The result is 1 when the first service code digit,
        // five bytes after it, is '2' or '6', otherwise 0; later '=' bytes are never looked at.
        for(int i = 0; i < data.length; i++){
            if(0x3d == data[i]){
                flag = i + 5 < data.length && ((0x32 == data[i+5]) | (0x36 == data[i+5]));
                if(flag ){
                    eventid = 1;
                }
                break;
            }
        }
        return eventid;
    }

}
