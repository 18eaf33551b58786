/*
 * Carries the parameters of a PIN-entry request across a Parcel and derives a 16-character card
 * field from the stored card number. writeToParcel emits a fixed sequence of fields, then zero,
 * two or three trailing Boolean flags chosen by CompactUtil.chonsePinInfo, then a map when the
 * version name is at least "3.1.0". The Parcel constructor reads the fixed fields in the same
 * order. Because the flag count carries no explicit marker, the constructor infers it from the
 * bytes left, with a larger threshold on arm64 devices. getCardno reshapes the number according to
 * cardNoDealType and, in two branches, writes the cleaned number back into the field.
 */
package com.dralero.smartpos.aidl.pinpad;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.smartpos.aidl.pboc.EmvTransData;
import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

public class PinInfo implements Parcelable {

	private byte wkIndex;// 密钥索引
	private byte pinInputMode;// 输入模式
	private String cardno;
	private String amount;
	private int minLenth;
	private int maxLenth;
	private String random;
	private byte encryMode;// 加密模式
	private byte needCardCalc;// 是否需要加到卡号中进行计算
	private byte inputTimes;// 输入的次数
	private byte cancleType;
	private boolean isCanclable;
	private boolean isBeep ;

	private byte wMode;
	/**
	 * Defaults to 1, the padding-and-slice branch of getCardno, unless set or read from a Parcel.
	 */
	private int cardNoDealType = 1;
	private boolean isShowInputBox;
	private boolean isRandomKeybord;
	private boolean isV8Mask;
	private HashMap<String,Object> map = new HashMap<String,Object>();


	/**
	 * Fields outside the argument list keep their defaults: the three display flags, isCanclable
	 * and isBeep are false, cancleType and wMode are 0, cardNoDealType is 1, and the map is empty.
	 */
	public PinInfo(byte wkeyIndex, byte pinInputMode, String cardno, String amount, int minLenth, int maxLenth,
				   String random, byte encryMode, byte needCardCalc, byte inputTimes) {
		super();
		this.wkIndex = wkeyIndex;
		this.pinInputMode = pinInputMode;
		this.cardno = cardno;
		this.amount = amount;
		this.minLenth = minLenth;
		this.maxLenth = maxLenth;
		if (random != null) {
			if (random.length() == 16)
				this.random = random;
		}
		this.random = random;
		this.encryMode = encryMode;
		this.needCardCalc = needCardCalc;
		this.inputTimes = inputTimes;

	}

	public PinInfo(Parcel source) {
		super();
		// Reads in exactly the order writeToParcel writes; adding or moving a field on one side
		// breaks every later read.
		this.wkIndex = source.readByte();
		this.pinInputMode = source.readByte();
		this.cardno = source.readString();
		this.amount = source.readString();
		this.minLenth = source.readInt();
		this.maxLenth = source.readInt();
		this.random = source.readString();
		this.encryMode = source.readByte();
		this.needCardCalc = source.readByte();
		this.inputTimes = source.readByte();
		// Booleans travel through writeValue and readValue and are cast back from the boxed
		// result.
		this.isCanclable = (Boolean) source.readValue(Boolean.class.getClassLoader());
		this.isBeep= (Boolean)source.readValue(Boolean.class.getClassLoader());
		this.cancleType = source.readByte();
		this.wMode = source.readByte();
		this.cardNoDealType = source.readInt();

		// position is the current read position; dataA is the number of bytes still
		// unread.
		int position = source.dataPosition(); //cur pos
		int dataSize = source.dataSize(); //total size
		int dataA = dataSize - position;

		// 按剩余数据长度判断写入方带了哪些字段，64位系统上基准长度更大
		boolean isV8 = false;
		// With defaultLen 16, 12 bytes left means no flags were sent and defaults apply; 30 bytes
		// means two flags; 40 means three. On an arm64-v8a device defaultLen becomes 24, so the
		// cut-offs move to 24 and 40.
		int defaultLen = 16;
		// Build.SUPPORTED_ABIS exists only from Lollipop on, so older devices keep the 16-byte
		// baseline.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			String[] abis = Build.SUPPORTED_ABIS;
			for (String sa : abis) {
				if (sa.equals("arm64-v8a")) {
					isV8 = true;
					break;
				}
			}
		}

		if (isV8){
			defaultLen = 24;
		}
		Log.d("lhw2","dataA:"+dataA);


		// These defaults differ from the field defaults: isShowInputBox and isV8Mask become true.
		if (dataA<= defaultLen){

			this.isShowInputBox = true;
			this.isRandomKeybord = false;
			this.isV8Mask = true;


		}else if (dataA<=defaultLen+16){

			// A two-flag writer never sends isV8Mask, so it is forced to true.
			this.isShowInputBox = (Boolean)source.readValue(Boolean.class.getClassLoader());
			this.isRandomKeybord = (Boolean)source.readValue(Boolean.class.getClassLoader());
			this.isV8Mask = true;

		}else {

			this.isShowInputBox = (Boolean)source.readValue(Boolean.class.getClassLoader());
			this.isRandomKeybord = (Boolean)source.readValue(Boolean.class.getClassLoader());
			this.isV8Mask = (Boolean)source.readValue(Boolean.class.getClassLoader());

		}
		//map传值
		if(Utility.isMoreParam(source))
		{
			// The map keeps its empty default unless Utility.isMoreParam reports more data; this
			// must agree with the version check in writeToParcel.
			map = source.readHashMap(HashMap.class.getClassLoader());
		}
	}

	public boolean isShowInputBox() {
		return isShowInputBox;
	}

	public void setShowInputBox(boolean isShowInputBox) {
		this.isShowInputBox = isShowInputBox;
	}

	public boolean isRandomKeybord() {
		return isRandomKeybord;
	}

	public void setRandomKeybord(boolean isRandomKeybord) {
		this.isRandomKeybord = isRandomKeybord;
	}

	/**
	 * 退出键返回时的操作
	 */
	public byte getCancleType() {
		return cancleType;
	}

	public void setCancleType(byte cancleType) {
		this.cancleType = cancleType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(wkIndex);
		dest.writeByte(pinInputMode);
		dest.writeString(cardno);
		dest.writeString(amount);
		dest.writeInt(minLenth);
		dest.writeInt(maxLenth);
		dest.writeString(random);
		dest.writeByte(encryMode);
		dest.writeByte(needCardCalc);
		dest.writeByte(inputTimes);
		dest.writeValue(Boolean.valueOf(isCanclable));
		dest.writeValue(Boolean.valueOf(isBeep));
		dest.writeByte(cancleType);
		dest.writeByte(wMode);
		dest.writeInt(cardNoDealType);

		// ver starts at 2 and stays 2 if chonsePinInfo throws. A value of 1 writes two flags, 2
		// writes three, and any other value writes no flags.
		int ver = 2;
		try {
		 ver = CompactUtil.instance(null).chonsePinInfo();
		}catch (Exception e){ }
		Log.d("Lql",ver+"");
		switch (ver) {
			case 1:
				dest.writeValue(Boolean.valueOf(isShowInputBox));
				dest.writeValue(Boolean.valueOf(isRandomKeybord));
				break;
			case 2:
				dest.writeValue(Boolean.valueOf(isShowInputBox));
				dest.writeValue(Boolean.valueOf(isRandomKeybord));
				dest.writeValue(Boolean.valueOf(isV8Mask));
				break;
		}

		// The map is written only for version names of at least "3.1.0". The reader reads
		// it only if Utility.isMoreParam says so.
		CompactUtil instance = CompactUtil.instance(null);
		if (EmvTransData.isVersionAtLeast(instance.getVerionName(), "3.1.0")){
			dest.writeMap(map);
		}
	}

	public static final Creator<PinInfo> CREATOR = new Creator<PinInfo>() {

		@Override
		public PinInfo createFromParcel(Parcel source) {
			PinInfo pininfo = new PinInfo(source);
			return pininfo;
		}

		@Override
		public PinInfo[] newArray(int size) {
			return new PinInfo[size];
		}

	};

	public byte getWkIndex() {
		return wkIndex;
	}

	public void setWkIndex(byte wkIndex) {
		this.wkIndex = wkIndex;
	}

	public byte getPinInputMode() {
		return pinInputMode;
	}

	public void setPinInputMode(byte pinInputMode) {
		this.pinInputMode = pinInputMode;
	}

	public String getCardno() {

		// A null or empty card number yields sixteen zeros without touching the field.
		if (TextUtils.isEmpty(cardno))
			return "0000000000000000";

		// Branch 1 pads a short number with leading zeros to 13 characters, removes spaces, then
		// takes the 12 characters before the last one. "6222021234567890123" gives endIdx 18 and
		// beginIdx 6, which returns "0000123456789012". "123456789" becomes "0000123456789",
		// slices to "000012345678", and returns "0000000012345678". The cleaned number is stored
		// back into cardno.
		if (1 == cardNoDealType) {

			String padStr = "00000000";
			String realCardNo = "";
			String realCardNo2 = "";

			if (cardno.replaceAll(" ", "").trim().length() < 13) {
				int less = 13 - cardno.length();
				padStr = padStr.substring(0, less);
				cardno = padStr + cardno;
			}

			cardno = cardno.replaceAll(" ", "");
			int endIdx = cardno.length() - 1;
			int beginIdx = endIdx - 12;
			realCardNo = cardno.substring(beginIdx, endIdx);
			realCardNo2 = "0000" + realCardNo;
			return realCardNo2;
		} else if (0 == cardNoDealType) {
			// Branch 0 removes spaces, right-pads with 'F' to 16 characters, then takes characters
			// 3 to 14: "6222021234567890123" gives "202123456789" and returns "0000202123456789".
			// The padded number is stored back into cardno.
			String PadChar = "F";
			String finalPassWord = "";
			cardno = cardno.replaceAll(" ", "");
			while (cardno.length() < 16) {
				cardno = cardno + PadChar;
			}
			finalPassWord = cardno.substring(3, 15);
			return "0000" + finalPassWord;

		}else if (2==cardNoDealType) {
			// Branch 2 returns the stored number unchanged; any other type gives sixteen zeros.
			return cardno;
		}else {
			return "0000000000000000";
		}

	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getMinLenth() {
		return minLenth;
	}

	public void setMinLenth(int minLenth) {
		this.minLenth = minLenth;
	}

	public int getMaxLenth() {
		return maxLenth;
	}

	public void setMaxLenth(int maxLenth) {
		this.maxLenth = maxLenth;
	}

	/**
	 * 
	 * @return The random provided to encrypt pin or null if no random
	 *         provided
	 */
	public String getRandom() {
		return random;
	}

	/**
	 * @param random
	 *            we want to use to encrypt pin. It is only kept if its
	 *            length is 16; otherwise the previous value stays.
	 */
	public void setRandom(String random) {
		if (random != null) {
			if (random.length() == 16)
				this.random = random;
		}
	}

	public int getCardNoDealType() {
		return cardNoDealType;
	}

	public byte getEncryMode() {
		return encryMode;
	}

	public void setEncryMode(byte encryMode) {
		this.encryMode = encryMode;
	}

	public byte getNeedCardCalc() {
		return needCardCalc;
	}

	public void setNeedCardCalc(byte needCardCalc) {
		this.needCardCalc = needCardCalc;
	}

	public byte getInputTimes() {
		return inputTimes;
	}

	public void setInputTimes(byte inputTimes) {
		this.inputTimes = inputTimes;
	}

	/**
	 * @param cardNoDealType
	 *            卡号处理方式：0、1、2，默认是1
	 */
	public void setCardNoDealType(int cardNoDealType) {
		this.cardNoDealType = cardNoDealType;
	}

	public boolean isCanclable() {
		return isCanclable;
	}

	public void setCanclable(boolean isCanclable) {
		this.isCanclable = isCanclable;
	}

	public boolean isBeep() {
		return isBeep;
	}

	public void isBeep(boolean isBeep) {
		this.isBeep = isBeep;
	}

	public byte getwMode() {
		return wMode;
	}

	public void setwMode(byte wMode) {
		this.wMode = wMode;
	}

	public boolean isV8Mask() {
		return isV8Mask;
	}

	public void setV8Mask(boolean v8Mask) {
		isV8Mask = v8Mask;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
}
