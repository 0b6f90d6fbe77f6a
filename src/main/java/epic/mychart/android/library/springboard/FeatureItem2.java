package epic.mychart.android.library.springboard;

import android.os.Parcel;

public abstract class FeatureItem2 implements SpringboardFeature {
    private String title;
    private int position;

    public FeatureItem2(String title, int position) {
        this.title = title;
        this.position = position;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, title then position.
     */
    protected FeatureItem2(Parcel in) {
        title = in.readString();
        position = in.readInt();
    }

    @Override
    public int getBadgeCount() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(position);
    }
}
