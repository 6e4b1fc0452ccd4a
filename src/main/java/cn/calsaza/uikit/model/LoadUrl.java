/*
 * An immutable pair of a url and an ad-load flag that can travel in an Intent as a Parcelable
 * extra. writeToParcel and the Parcel constructor must write and read the fields in the same
 * order.
 */
package cn.calsaza.uikit.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The page a screen opens, and whether it opens above the base page (an ad or pushed load). */
public class LoadUrl implements Parcelable {

    private final String url;
    private final boolean isAdvLoad;

    public LoadUrl(String url, boolean isAdvLoad) {
        this.url = url;
        this.isAdvLoad = isAdvLoad;
    }

    protected LoadUrl(Parcel in) {
        url = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isAdvLoad = in.readByte() != 0;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAdvLoad() {
        return isAdvLoad;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (isAdvLoad ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special contents are flagged.
        return 0;
    }

    public static final Creator<LoadUrl> CREATOR = new Creator<LoadUrl>() {
        @Override
        public LoadUrl createFromParcel(Parcel in) {
            return new LoadUrl(in);
        }

        @Override
        public LoadUrl[] newArray(int size) {
            return new LoadUrl[size];
        }
    };
}
