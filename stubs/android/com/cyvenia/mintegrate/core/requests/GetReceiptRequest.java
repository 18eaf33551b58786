// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

public class GetReceiptRequest extends RequestBase {
    private String transactionRequestId;
    private String printerModel;
    private String imageType;

    public String getTransactionRequestId() { return transactionRequestId; }
    public void setTransactionRequestId(String id) { this.transactionRequestId = id; }
    public String getPrinterModel() { return printerModel; }
    public void setPrinterModel(String printerModel) { this.printerModel = printerModel; }
    public String getImageType() { return imageType; }
    public void setImageType(String imageType) { this.imageType = imageType; }
}
