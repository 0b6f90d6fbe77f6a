/*
 * Holds a feature's id, label and icon, filled either from XML child elements or from a Parcel,
 * and written back to a Parcel in the same field order. Setters are private, so only the
 * constructors and parseXml change the values.
 */
package epic.mychart.android.library.appointments.Models

import android.os.Parcel
import android.os.Parcelable

import epic.mychart.android.library.custominterfaces.XmlItemParser
import epic.mychart.android.library.utilities.XmlUtil

import java.util.Locale

import org.xmlpull.v1.XmlPullParser

class FeatureDetails(featureId: String, label: String, icon: String): Parcelable, XmlItemParser {
    var featureId: String = featureId
        private set
    var label: String = label
        private set
    var icon: String = icon
        private set

    companion object {
        const val SIZE = 8


        @JvmField
        val CREATOR = FeatureDetailsCreator()
    }

    constructor(): this("","","")
    /**
     * Reads featureId, label and icon in the order writeToParcel writes them; changing one order
     * without the other swaps fields.
     */
    constructor(parcel: Parcel): this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(featureId)
        parcel.writeString(label)
        parcel.writeString(icon)
    }

    /**
     * Advances past the current event, then consumes events until XmlUtil reports leaving the
     * element. Tags other than the three names are skipped, and a repeated tag overwrites the
     * earlier value.
     */
    override fun parseXml(parser: XmlPullParser, namespace: String?) {
        var eventType = parser.next()
        while (XmlUtil.isInElement(parser, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Locale.US keeps lowercasing independent of the device locale, so name matching
                // stays case-insensitive.
                val name = XmlUtil.getElementNameWithoutNamespace(parser).lowercase(Locale.US)
                when (name) {
                    "featureid" -> {this.featureId = parser.nextText()}
                    "label" -> {this.label = parser.nextText()}
                    "icon" -> {this.icon = parser.nextText()}
                }
            }
            eventType = parser.next()
        }
    }



    class FeatureDetailsCreator: Parcelable.Creator<FeatureDetails> {
        override fun createFromParcel(parcel: Parcel): FeatureDetails {
            return FeatureDetails(parcel)
        }

        override fun newArray(size: Int): Array<FeatureDetails?> {
            return arrayOfNulls(size)
        }

    }
}
