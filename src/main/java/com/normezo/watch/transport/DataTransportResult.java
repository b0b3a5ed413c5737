/*
 * Pairs a TransportDataItem with an integer outcome code so the result of a send can cross a
 * Binder boundary; ITransportCallbackListener carries it back to the sender. The Parcel
 * constructor reads the item and then the code, in the same order writeToParcel writes them, so
 * those two methods must change together.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

public class DataTransportResult implements Parcelable {
    public static final int RESULT_FAILED_CHANNEL_UNAVAILABLE = 1;
    public static final int RESULT_FAILED_IWDS_CRASH = 3;
    public static final int RESULT_FAILED_LINK_DISCONNECTED = 2;
    public static final int RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED = 4;
    public static final int RESULT_OK = 0;

    public static final Creator<DataTransportResult> CREATOR = new Creator<DataTransportResult>() {
        public DataTransportResult createFromParcel(Parcel in) {
            return new DataTransportResult(in);
        }

        public DataTransportResult[] newArray(int size) {
            return new DataTransportResult[size];
        }
    };
    private TransportDataItem dataItem;
    private int resultCode;

    public int describeContents() {
        return 0;
    }

    public TransportDataItem getDataItem() {
        return this.dataItem;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public String toString() {
        // Codes outside 0 to 4 print as NONE, so an unknown code still yields a readable string.
        String str = "NONE";
        switch (this.resultCode) {
            case RESULT_OK:
                str = "OK";
                break;
            case RESULT_FAILED_CHANNEL_UNAVAILABLE:
                str = "FAILED_CHANNEL_UNAVAILABLE";
                break;
            case RESULT_FAILED_LINK_DISCONNECTED:
                str = "FAILED_LINK_DISCONNECTED";
                break;
            case RESULT_FAILED_IWDS_CRASH:
                str = "FAILED_IWDS_CRASH";
                break;
            case RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED:
                str = "FAILED_TRANSPORT_SERVICE_UNCONNECTED";
                break;
        }
        return this.dataItem + ", " + str;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the item's class name along with its fields, which is why the
        // reading side passes the TransportDataItem class loader.
        dest.writeParcelable(this.dataItem, 0);
        dest.writeInt(this.resultCode);
    }

    /**
     * Keeps only the URI and creation time of the given item. The copy gets a fresh, empty
     * DataBundle, so the payload is not carried into the result. A null dataItem throws
     * NullPointerException here.
     */
    public DataTransportResult(TransportDataItem dataItem, int resultCode) {
        this.dataItem = new TransportDataItem(dataItem.getUri(), dataItem.getCreateTime());
        this.resultCode = resultCode;
    }

    public DataTransportResult(Parcel in) {
        this.dataItem = in.readParcelable(TransportDataItem.class.getClassLoader());
        this.resultCode = in.readInt();
    }
}
