/*
 * Sets up a DETAILS-mode conversation web view whose remote organization support depends on a
 * message type. The type is put into the saved state at construction and read back in
 * setSavedState. A manager recreated with the no-argument constructor therefore gets it back from
 * the bundle.
 */
package com.brivitra.patientengagement.messaging

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.core.compat.getParcelableCompat

/**
 * Web view fragment manager for the details of a messaging conversation.
 */
internal class OutpatientConversationDetailsWebFragmentManager(messageType: MessageType?) :
    OutpatientConversationWebViewFragmentManager(MessagingMode.DETAILS) {

    private var messageType: MessageType? = messageType

    init {
        // Stored in the saved state so the type survives recreation and comes back through setSavedState.
        savedState.putParcelable(MESSAGE_TYPE_KEY, this.messageType)
    }

    /** @suppress */
    constructor() : this(null)

    override fun isRemoteOrganizationEnabled(): Boolean {
        // Only CONVERSATION turns remote organizations on. LEGACY_MESSAGE, or a null type as from
        // the no-argument constructor, turns them off.
        return messageType == MessageType.CONVERSATION
    }

    // region saved state
    override fun setSavedState(savedState: Bundle?) {
        super.setSavedState(savedState)
        // A bundle without the key leaves the current type unchanged.
        savedState?.getParcelableCompat(
            MESSAGE_TYPE_KEY,
            MessageType::class.java
        )?.also { messageType = it }
    }

    /** @suppress */
    enum class MessageType constructor(val value: Int) : Parcelable {
        CONVERSATION(0),
        LEGACY_MESSAGE(1);

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(value)

        companion object CREATOR : Parcelable.Creator<MessageType> {
            override fun createFromParcel(parcel: Parcel): MessageType {
                val value = parcel.readInt()
                // Matches on the stored int, so 0 gives CONVERSATION and 1 gives LEGACY_MESSAGE;
                // any other int makes first throw.
                return entries.first { it.value == value }
            }
            override fun newArray(size: Int): Array<MessageType?> = arrayOfNulls(size)
        }
    }

    companion object {
        private const val MESSAGE_TYPE_KEY = "KEY_MESSAGE_TYPE"
    }
}
