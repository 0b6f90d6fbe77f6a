package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

/**
 * An object of the library that can be written to and restored from a Parcel, and read from the
 * XML of a web-service response through {@link XmlItemParser#parseXml}.
 */
public interface IParcelable extends Parcelable, XmlItemParser {
}
