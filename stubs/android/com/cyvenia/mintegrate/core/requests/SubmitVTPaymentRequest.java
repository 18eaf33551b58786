// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;

/** A card-not-present payment or refund shown in a page inside the container view. */
public class SubmitVTPaymentRequest extends RequestBase implements Parcelable {
    private int containerResID;
    private boolean refund;
    private String transactionRequestId;
    private String amount;

    public SubmitVTPaymentRequest() {
    }

    protected SubmitVTPaymentRequest(Parcel in) {
        containerResID = in.readInt();
        refund = in.readInt() != 0;
        transactionRequestId = in.readString();
        amount = in.readString();
        setAuthToken(in.readString());
    }

    public int getContainerResID() { return containerResID; }
    public void setContainerResID(int id) { this.containerResID = id; }
    public boolean isRefund() { return refund; }
    public void setRefund(boolean refund) { this.refund = refund; }
    public String getTransactionRequestId() { return transactionRequestId; }
    public void setTransactionRequestId(String id) { this.transactionRequestId = id; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(containerResID);
        dest.writeInt(refund ? 1 : 0);
        dest.writeString(transactionRequestId);
        dest.writeString(amount);
        dest.writeString(getAuthToken());
    }

    public static final Creator<SubmitVTPaymentRequest> CREATOR = new Creator<SubmitVTPaymentRequest>() {
        public SubmitVTPaymentRequest createFromParcel(Parcel in) { return new SubmitVTPaymentRequest(in); }
        public SubmitVTPaymentRequest[] newArray(int size) { return new SubmitVTPaymentRequest[size]; }
    };

    public interface VTPaymentCallback extends com.cyvenia.mintegrate.core.ErrorCallback {
        void onPageLoaded();

        void onPaymentProgress();

        void onCompletion(Session session, SubmitPaymentResponse response);

    }
}
