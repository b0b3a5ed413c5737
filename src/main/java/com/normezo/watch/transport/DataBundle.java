/*
 * Keeps string key/value pairs in an Android Bundle and writes them to a Parcel in exactly the
 * form the Parcel constructor reads back, so an item's data survives a binder call.
 */
package com.normezo.watch.transport;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Payload of a TransportDataItem: string entries. In a parcel the entry count goes first, then
 * each key and value; the Parcel constructor takes that count already read.
 */
public class DataBundle {
    private final Bundle bundle = new Bundle();

    public DataBundle() {
    }

    /**
     * Reads exactly size pairs, key before value, the same order writeToParcel uses; a size of 0
     * leaves the bundle empty.
     */
    public DataBundle(Parcel in, int size) {
        for (int i = 0; i < size; i++) {
            bundle.putString(in.readString(), in.readString());
        }
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public int size() {
        return bundle.size();
    }

    public void setClassLoader(ClassLoader loader) {
        bundle.setClassLoader(loader);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first because the reader must know it before the constructor runs.
        dest.writeInt(bundle.size());
        for (String key : bundle.keySet()) {
            dest.writeString(key);
            dest.writeString(bundle.getString(key));
        }
    }
}
