/*
 * A parcelable bundle of a document id, a text content and a parcel file descriptor, passed as the
 * argument of a note callback. writeToParcel writes the three fields, and the Parcel constructor
 * reads them back in the same order. The setters for docId and pfd return this so they can be
 * chained, while setContent returns nothing.
 */
package com.vallezo.android.sdk.note;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

public class NoteContentIntentArgs implements Parcelable {

    private String docId;
    private String content;
    private ParcelFileDescriptor pfd;

    public String getContent() {
        return content;
    }

    public String getDocId() {
        return docId;
    }

    public ParcelFileDescriptor getPfd() {
        return pfd;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public NoteContentIntentArgs setDocId(String docId) {
        this.docId = docId;
        return this;
    }

    public NoteContentIntentArgs setPfd(ParcelFileDescriptor pfd) {
        this.pfd = pfd;
        return this;
    }

    public NoteContentIntentArgs() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the reads in the Parcel constructor; reordering one side
        // alone would load each string into the wrong field.
        parcel.writeString(docId);
        parcel.writeString(content);
        parcel.writeParcelable(pfd, flags);
    }

    public NoteContentIntentArgs(Parcel parcel) {
        docId = parcel.readString();
        content = parcel.readString();
        // A null pfd written by writeParcelable comes back as null here, so getPfd may return
        // null.
        pfd = parcel.readParcelable(ParcelFileDescriptor.class.getClassLoader());
    }

    /**
     * Used by the callback's readTypedObject to rebuild the argument on the receiving side of a
     * transaction.
     */
    public static final Parcelable.Creator<NoteContentIntentArgs> CREATOR =
        new Parcelable.Creator<NoteContentIntentArgs>() {
            @Override
            public NoteContentIntentArgs createFromParcel(Parcel parcel) {
                return new NoteContentIntentArgs(parcel);
            }

            @Override
            public NoteContentIntentArgs[] newArray(int size) {
                return new NoteContentIntentArgs[size];
            }
        };
}
