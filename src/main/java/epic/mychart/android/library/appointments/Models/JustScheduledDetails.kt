/*
 * Carries whether appointments were just scheduled, the scheduling mode and a count, converting
 * between a name/value Parameter list, a string map and a Parcel. The map form encodes the mode as
 * its ordinal and fromParameters decodes it the same way, while the Parcel form uses the enum
 * name.
 */
package epic.mychart.android.library.appointments.Models

import android.os.Parcel
import android.os.Parcelable

import epic.mychart.android.library.webapp.Parameter

import java.util.HashMap

data class JustScheduledDetails(var justScheduled: Boolean,
                                var mode: ScheduleWebViewMode,
                                var numAppts: Int): Parcelable {
    companion object {
        const val SIZE = 8

        /**
         * Begins from the defaults false, Unknown and 0, and matches names ignoring case.
         * Unmatched parameters leave the defaults, and a later duplicate overwrites an earlier
         * one. A non-numeric count or mode makes toInt throw.
         */
        fun fromParameters(parameters: List<Parameter>): JustScheduledDetails {
            val details = JustScheduledDetails(false, ScheduleWebViewMode.Unknown, 0)
            parameters.forEach {
                when {
                    it.name.equals("justScheduledBoolean", ignoreCase=true) -> {
                        details.justScheduled = it.value.toBoolean()
                    }
                    it.name.equals("justScheduledMode", ignoreCase=true) -> {
                        details.mode = ScheduleWebViewMode.fromString(it.value)
                    }
                    it.name.equals("justScheduledNumAppts", ignoreCase=true) -> {
                        details.numAppts = it.value.toInt()
                    }
                }
            }
            return details
        }

        @JvmField val CREATOR: Parcelable.Creator<JustScheduledDetails>
                = JustScheduledDetailsCreator()
    }

    enum class ScheduleWebViewMode {
        Unknown,
        Schedule,
        Reschedule,
        ApptRequest;

        companion object {
            fun fromOrdinal(input: Int): ScheduleWebViewMode {
                // Any number outside the constants, such as 7, falls back to Unknown.
                return values().firstOrNull { it.ordinal == input } ?: Unknown
            }

            fun fromString(input: String?): ScheduleWebViewMode {
                // Null reads as ordinal 0, which is Unknown; for example "2" gives Reschedule.
                return fromOrdinal(input?.toInt() ?: 0)
            }
        }
    }

    constructor(): this(false, ScheduleWebViewMode.Unknown, 0)

    fun toMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["justScheduledBoolean"] = justScheduled.toString()
        // Written as the ordinal, so reordering the constants changes what stored maps decode to.
        map["justScheduledMode"] = mode.ordinal.toString()
        map["justScheduledNumAppts"] = numAppts.toString()
        return map
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (justScheduled) 1 else 0)
        // Stored by name and read back with valueOf in createFromParcel; the Int, String, Int
        // order must match there.
        out.writeString(mode.name)
        out.writeInt(numAppts)
    }



    class JustScheduledDetailsCreator: Parcelable.Creator<JustScheduledDetails> {
        override fun createFromParcel(parcel: Parcel): JustScheduledDetails {
            return JustScheduledDetails(
                    parcel.readInt() != 0,
                    ScheduleWebViewMode.valueOf(parcel.readString()!!),
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<JustScheduledDetails?> {
            return arrayOfNulls(size)
        }

    }
}
