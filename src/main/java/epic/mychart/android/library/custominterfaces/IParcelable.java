package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

/**
 * An object of the library that can be written to and restored from a Parcel.
 */
public interface IParcelable extends Parcelable {
}
