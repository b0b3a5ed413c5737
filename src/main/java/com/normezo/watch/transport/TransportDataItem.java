package com.normezo.watch.transport;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class TransportDataItem implements Parcelable {
    public static final Creator<TransportDataItem> CREATOR = new Creator<TransportDataItem>() {
        public TransportDataItem createFromParcel(Parcel in) {
            return new TransportDataItem(in);
        }

        public TransportDataItem[] newArray(int size) {
            return new TransportDataItem[size];
        }
    };
    private long createTime;
    private DataBundle data;
    private Uri uri;

    public TransportDataItem() {
    }

    /**
     * Trims the name before using it as the authority and leaves data null, so setData is needed
     * before the item is written to a parcel. A null name throws NullPointerException.
     */
    public TransportDataItem(String moduleName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("Transport");
        builder.authority(moduleName.trim());
        this.uri = builder.build();
        this.createTime = System.currentTimeMillis();
    }

    public TransportDataItem(Parcel parcel) {
        this.uri = Uri.parse(parcel.readString());
        this.createTime = parcel.readLong();
        this.data = new DataBundle(parcel, parcel.readInt());
        this.data.setClassLoader(getClass().getClassLoader());
    }

    public TransportDataItem(Uri uri, long time) {
        this.uri = uri;
        this.createTime = time;
        this.data = new DataBundle();
    }

    public void addAction(String action) {
        Uri.Builder builder = this.uri.buildUpon();
        // The action is appended as already-encoded text, so a slash inside it adds more segments:
        // addAction("a/b") leaves getAction() returning b.
        builder.appendEncodedPath(action);
        this.uri = builder.build();
    }

    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return this.uri.getLastPathSegment();
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public DataBundle getData() {
        return this.data;
    }

    public String getModuleName() {
        return this.uri.getAuthority();
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setData(DataBundle watchData) {
        this.data = watchData;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(this.uri).append(", Time=").append(this.createTime).append(", Data=");
        return sb.append(this.data != null ? this.data.size() : "null").append("]").toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uri.toString());
        dest.writeLong(this.createTime);
        this.data.writeToParcel(dest, 0);
    }
}
