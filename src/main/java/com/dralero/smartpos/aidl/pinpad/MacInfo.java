package com.dralero.smartpos.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.aidl.pboc.EmvTransData;
import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

/**
 * Parcel layout: wkIndex, methodType, encryptMode, data, random, then a map only when the writer's
 * version name is at least "3.1.0".
 */
public class MacInfo  implements Parcelable {
	private byte wkIndex;
	private byte methodType;
	private byte encryptMode;
	private String data = null;
	private String random = null;
	private HashMap<String,Object> map = new HashMap<String,Object>();

	public MacInfo(byte wkIndex, byte methodType, byte encryptMode, String data, String random) {
		super();
		this.wkIndex = wkIndex;
		this.methodType = methodType;
		this.encryptMode = encryptMode;
		// Null data, or data longer than 2097152 characters, is ignored and data stays null.
		// setData uses the same rule.
		if(data != null &&  data.length() <= 2097152)
			this.data = data;
		// random is kept only at 16 or 32 characters; otherwise it stays null.
		if(random != null && (random.length() == 16 || random.length() == 32))
			this.random = random;
	}

	public MacInfo(Parcel souce) {
		this.wkIndex = souce.readByte();
		this.methodType = souce.readByte();
		this.encryptMode = souce.readByte();
		this.data = souce.readString();
		this.random = souce.readString();
		//map传值
		if(Utility.isMoreParam(souce))
		{
			// The map is read only when Utility.isMoreParam says more data follows. Otherwise the
			// empty map from the field initializer stays.
			map = souce.readHashMap(HashMap.class.getClassLoader());
		}
	}

	public static final Creator<MacInfo> CREATOR = new Creator<MacInfo>() {
		
		@Override
		public MacInfo[] newArray(int size) {
			return new MacInfo[size];
		}
		
		@Override
		public MacInfo createFromParcel(Parcel source) {
			MacInfo info = new MacInfo(source);
			return info;
		}
	};
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(wkIndex);
		dest.writeByte(methodType);
		dest.writeByte(encryptMode);
		dest.writeString(data);
		dest.writeString(random);
		CompactUtil instance = CompactUtil.instance(null);
		// This gate must agree with the isMoreParam check on the reading side, or the map bytes
		// are left unread.
		if (EmvTransData.isVersionAtLeast(instance.getVerionName(), "3.1.0")){
			dest.writeMap(map);
		}
	}

	/**
	 * 
	 * @return wkey index
	 */
	public byte getWkIndex() {
		return wkIndex;
	}

	public void setWkIndex(byte wkIndex) {
		this.wkIndex = wkIndex;
	}

	/**
	 * 
	 * @return method type of mac calculation
	 */
	public byte getMethodType() {
		return methodType;
	}

	public void setMethodType(byte methodType) {
		this.methodType = methodType;
	}

	/**
	 * 
	 * @return encrypt mode of mac calculation
	 */
	public byte getEncryptMode() {
		return encryptMode;
	}

	public void setEncryptMode(byte encryptMode) {
		this.encryptMode = encryptMode;
	}

	/**
	 * 
	 * @return The data to be calculated the mac
	 */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		if(data != null &&  data.length() <= 2097152)
			this.data = data;
	}

	/**
	 * 
	 * @return The random provided to calculate mac or null if no random provided
	 */
	public String getRandom() {
		return random;
	}

	/**
	 * @param random we want to use to cacluate mac. It is only kept if its length
	 *                      is 16 or 32; otherwise the previous value stays.
	 */
	public void setRandom(String random) {
		if(random != null && (random.length() == 16 || random.length() == 32))
			this.random = random;
	}
	
	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}

}
