package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

/**
 * Enum used to represent a status of a personal photo during edit.
 */
enum PersonalPhotoStatus
{
    /**
     * Serialized as the strings "0", "1" and "2"; renumbering these breaks the wire format.
     */
    @SerializedName("0")
    NO_PHOTO,

    @SerializedName("1")
    PHOTO_SET,

    @SerializedName("2")
    PHOTO_DELETED
}
