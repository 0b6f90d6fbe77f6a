/*
 * Holds a springboard feature's title and badge count with getters and setters, and writes both to
 * a Parcel and reads them back in the same order, title then badgeCount; subclasses supply the
 * rest of SpringboardFeature.
 */
package epic.mychart.android.library.springboard;

import android.os.Parcel;

public abstract class FeatureItem2 implements SpringboardFeature {
    private String title;
    private int badgeCount;

    public FeatureItem2(String title, int badgeCount) {
        this.title = title;
        this.badgeCount = badgeCount;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, title then badgeCount.
     */
    protected FeatureItem2(Parcel in) {
        title = in.readString();
        badgeCount = in.readInt();
    }

    @Override
    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Subclasses writing their own fields must call this first, so the Parcel constructor reads
     * these two back in step.
     */
    protected void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(badgeCount);
    }
}
