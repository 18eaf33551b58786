/*
 * Describes one item to print (text, paper feed, barcode, QR code or image) and carries it between
 * processes as a Parcelable. The no-argument constructor sets a default for every field. The
 * Parcel constructor calls it first, then reads only the fields that writeToParcel sends for the
 * current dataType, so on the receiving side the fields of other types keep their defaults. Writer
 * and reader must use exactly the same order: dataType, align and text, then the type-specific
 * block, then appendData. CREATOR is the hook the Android framework uses to rebuild instances from
 * a Parcel.
 */
package com.dralero.smartpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述： 用于打印的实体类
 */
public class PrinterParams implements Parcelable {

    /**
     * Enum fields are sent with Parcel.writeValue, which serializes them, so the receiver must
     * have the same enum constants to read them back.
     */
    public enum ALIGN {//对齐方式
        LEFT,CENTER,RIGHT,OTHER
    }
    /**
     * The data type decides which block writeToParcel and the Parcel constructor exchange: for
     * example FEED_LINE sends only feedlineNum, while TEXT sends the whole font block.
     */
    public enum DATATYPE {
        TEXT,FEED_LINE,BARCODE,QRCODE,IMAGE
    }
    public enum TYPEFACE{
        DEFAULT,MSYH,KAITI,SIMSUN,FANGSONG,ROBOTOLIGHT
    }

    /**数据类型(文本、走纸、一维码、二维码、图片)*/
    private DATATYPE dataType;

    /**对齐方式(左、中、右)*/
    private ALIGN align;

    /**待打印的相关参数*/
    private Bitmap bitmap;
    /**
     * Text is sent for every data type, not only TEXT. The constructor starts it as an empty
     * string, and setText keeps it non-null and at most 2048 characters.
     */
    private String text;
	/**条形码宽度*/
    private int barcodeWidth;
    /**条形码高度*/
    private int barcodeHeight;
    /**二维码宽度*/
    private int qrcodeWidth;
    /**图片宽度(只有bitmap类型才有效)*/
    private int imgWidth;
    /**图片高度(只有bitmap类型才有效)*/
    private int imgHeigth;
    /**走纸的行数*/
    private int feedlineNum;

	// 字体相关参数，仅在 DATATYPE#TEXT 时生效
    /**字体*/
    private TYPEFACE typeface;
    /**文本大小，默认24号*/
    private int textSize;
    /**是否斜体，默认false*/
    private boolean isItalic;
    /**是否倒置，默认false*/
    private boolean isUpsetDown;
    /**是否删除线型，默认false*/
    private boolean isStrikeThruText;
    /**行高，默认28*/
    private int lineHeight;
    /**字体间距，默认0*/
    private int letterSpace;
    /**左边界缩进，默认0*/
    private int marginLeft;
    /**行间距，默认0*/
    private int lineSpace;

    /**灰度，默认1*/
    private int gray;

    /**小字体，加粗，下划线，倍宽，倍高*/
    private boolean smallSize;
    private boolean bold;
    private boolean underLine;
    private boolean doubleWidth;
    private boolean doubleHeight;

    //追加的数据
    private byte[] appendData;

    /**
     * These defaults stay in effect for any field that is not set later or read from a Parcel.
     * imgWidth, imgHeigth and feedlineNum stay at the int default 0, and bitmap stays null.
     */
    public PrinterParams(){
        align = PrinterParams.ALIGN.LEFT;
        dataType = DATATYPE.TEXT;
        typeface = TYPEFACE.DEFAULT;

        text = "";

        textSize = 24;
        isItalic = false;
        isUpsetDown = false;
        isStrikeThruText = false;
        lineHeight = 28;
        letterSpace = 0;
        marginLeft = 0;
        lineSpace = 0;

        gray = 1;

        smallSize = false;
        bold = false;
        underLine = false;
        doubleWidth = false;
        doubleHeight = false;

        //条形码默认宽度200，高度50
        barcodeWidth = 200;
        barcodeHeight = 50;

        qrcodeWidth = 250;

        // This 3-byte array is also the target that the Parcel constructor fills with
        // readByteArray.
        appendData = new byte[3];
    }


	/**
	 * Rebuilds an item written by writeToParcel. this() runs first so that every field the chosen
	 * branch does not read keeps its default; a QRCODE item reads only qrcodeWidth, so textSize
	 * stays 24 and barcodeWidth stays 200.
	 */
	public PrinterParams(Parcel source) {
		this();
		dataType = (DATATYPE) source.readValue(DATATYPE.class.getClassLoader());
		align = (ALIGN) source.readValue(ALIGN.class.getClassLoader());
        text = source.readString();
		
		// The branches and the read order inside each branch mirror writeToParcel. Reading one
		// field out of place would shift every later value, including appendData.
		if(dataType == DATATYPE.TEXT){
            typeface = (TYPEFACE) source.readValue(TYPEFACE.class.getClassLoader());
            textSize = source.readInt();
            lineHeight = source.readInt();
            letterSpace = source.readInt();
            lineSpace = source.readInt();
            gray = source.readInt();

            // Booleans were written boxed through writeValue, so each is read back as a Boolean
            // and unboxed by the cast.
            isItalic = (boolean) source.readValue(Boolean.class.getClassLoader());
            isUpsetDown = (boolean)source.readValue(Boolean.class.getClassLoader());
            isStrikeThruText = (boolean)source.readValue(Boolean.class.getClassLoader());
            smallSize = (boolean)source.readValue(Boolean.class.getClassLoader());
            bold = (boolean)source.readValue(Boolean.class.getClassLoader());
            underLine = (boolean)source.readValue(Boolean.class.getClassLoader());

            doubleWidth = (boolean)source.readValue(Boolean.class.getClassLoader());
            doubleHeight = (boolean)source.readValue(Boolean.class.getClassLoader());

            marginLeft = source.readInt();

        } else if(dataType == DATATYPE.BARCODE){
		    barcodeWidth = source.readInt();
            barcodeHeight = source.readInt();
        } else if(dataType == DATATYPE.QRCODE){
            qrcodeWidth = source.readInt();
        } else if (dataType == DATATYPE.IMAGE) {
            // The bitmap comes before imgWidth and imgHeigth in the parcel, matching the write
            // order.
            bitmap = Bitmap.CREATOR.createFromParcel(source);
            imgWidth = source.readInt();
            imgHeigth = source.readInt();
        } else if (dataType == DATATYPE.FEED_LINE) {
		    feedlineNum = source.readInt();
        }

        // Parcel.readByteArray fills the existing array and needs the written length to equal its
        // length, which is 3 from this(). A sender must therefore keep appendData at 3 bytes for
        // the read to succeed.
        source.readByteArray(appendData);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Worked example: a BARCODE item with default sizes writes dataType, align, text, then 200
        // and 50, then the appendData bytes. No font, QR or image values are written.
        dest.writeValue(dataType);
        dest.writeValue(align);
        dest.writeString(text);

        if(dataType == DATATYPE.TEXT){
            dest.writeValue(typeface);
            dest.writeInt(textSize);
            dest.writeInt(lineHeight);
            dest.writeInt(letterSpace);
            dest.writeInt(lineSpace);
            dest.writeInt(gray);

            dest.writeValue(isItalic);
            dest.writeValue(isUpsetDown);
            dest.writeValue(isStrikeThruText);
            dest.writeValue(smallSize);
            dest.writeValue(bold);
            dest.writeValue(underLine);
            dest.writeValue(doubleWidth);
            dest.writeValue(doubleHeight);
            dest.writeInt(marginLeft);
        } else if (dataType == DATATYPE.BARCODE) {
            dest.writeInt(barcodeWidth);
            dest.writeInt(barcodeHeight);
        } else if (dataType == DATATYPE.QRCODE){
            dest.writeInt(qrcodeWidth);
        } else if (dataType == DATATYPE.IMAGE) {
            if (bitmap == null) {
                try {
                    throw new Exception("bitmap不能为空");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Bitmap.writeToParcel here pairs with Bitmap.CREATOR.createFromParcel in the Parcel
            // constructor.
            bitmap.writeToParcel(dest, flags);
            dest.writeInt(imgWidth);
            dest.writeInt(imgHeigth);

        } else if (dataType == DATATYPE.FEED_LINE) {
            dest.writeInt(feedlineNum);
        }
        dest.writeByteArray(appendData);
    }

    /**
     * Used by the framework when a PrinterParams is unparceled, for example as an AIDL argument;
     * it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<PrinterParams> CREATOR =new Parcelable.Creator<PrinterParams>() {         
    	@Override
        public PrinterParams createFromParcel(Parcel source) {
    		PrinterParams printObj = new PrinterParams(source);
            return printObj;
        }
        @Override
        public PrinterParams[] newArray(int size) {
            // A negative size yields null instead of an exception.
            return size < 0 ? null : new PrinterParams[size];
        }
    };

    public int getGray() {
        return gray;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    public ALIGN getAlign(){
        return this.align;
    }

    public void setAlign(ALIGN align){
        this.align = align;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null, or text longer than 2048 characters, throws IllegalArgumentException and leaves
        // the previous text in place. An empty string is accepted.
        if (text == null || text.length() > 2048) {
            throw new IllegalArgumentException("param text is illegal");
        }
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public boolean isUpsetDown() {
        return isUpsetDown;
    }

    public void setUpsetDown(boolean upsetDown) {
        isUpsetDown = upsetDown;
    }

    public boolean isStrikeThruText() {
        return isStrikeThruText;
    }

    public void setStrikeThruText(boolean strikeThruText) {
        isStrikeThruText = strikeThruText;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getLetterSpace() {
        return letterSpace;
    }

    public void setLetterSpace(int letterSpace) {
        this.letterSpace = letterSpace;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public boolean isSmallSize() {
        return smallSize;
    }

    public void setSmallSize(boolean smallSize) {
        this.smallSize = smallSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public int getBarcodeWidth() {
        return barcodeWidth;
    }

    public void setBarcodeWidth(int barcodeWidth) {
        this.barcodeWidth = barcodeWidth;
    }

    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    public void setBarcodeHeight(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    public int getQrcodeWidth() {
        return qrcodeWidth;
    }

    public void setQrcodeWidth(int qrcodeWidth) {
        this.qrcodeWidth = qrcodeWidth;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Needed when dataType is IMAGE, because writeToParcel then calls writeToParcel on this bitmap
     * directly.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeigth() {
        return imgHeigth;
    }

    public void setImgHeigth(int imgHeigth) {
        this.imgHeigth = imgHeigth;
    }

    public int getFeedlineNum() {
        return feedlineNum;
    }

    public void setFeedlineNum(int feedlineNum) {
        this.feedlineNum = feedlineNum;
    }

    public DATATYPE getDataType() {
        return dataType;
    }

    /**
     * Changing the type changes which fields writeToParcel sends. Values set for another type stay
     * on this object but are not sent.
     */
    public void setDataType(DATATYPE dataType) {
        this.dataType = dataType;
    }

    public byte[] getAppendData() {
        return appendData;
    }

    /**
     * Stores the caller's array itself, so later changes by the caller show up here. Its length
     * must match what the receiving side allocates, as noted in the Parcel constructor.
     */
    public void setAppendData(byte[] appendData) {
        this.appendData = appendData;
    }

    public TYPEFACE getTypeface() {
        return typeface;
    }

    public void setTypeface(TYPEFACE typeface) {
        this.typeface = typeface;
    }
}
