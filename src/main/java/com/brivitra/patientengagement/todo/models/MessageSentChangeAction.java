/*
 * Change action that records whether a message was sent and which escalation provider it concerns,
 * and carries both across a Parcel together with the action type.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageSentChangeAction extends ToDoChangeAction implements Parcelable {

    public MessageSentChangeAction()
    {
        super();
    }

    public MessageSentChangeAction(ChangeActionType actionType, boolean messageSent, EscalationProvider escalationProvider)
    {
        super(actionType);
        _messageSent = messageSent;
        _escalationProvider = escalationProvider;
    }

    /**
     * Does not chain to a parcel-reading superclass constructor. It reads the action type itself
     * as an int through ChangeActionType.fromInt, then the flag and then the provider, matching
     * the order writeToParcel uses.
     */
    public MessageSentChangeAction(Parcel in)
    {
        this.actionType = ChangeActionType.fromInt(in.readInt());

        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        _messageSent = booleans[0];
        _escalationProvider = in.readParcelable(EscalationProvider.class.getClassLoader());
    }

    public int describeContents()
    {
        return 0;
    }

    public EscalationProvider getEscalationProvider()
    {
        return _escalationProvider;
    }

    public boolean getMessageSent()
    {
        return _messageSent;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // The action type is written as its int value so the Parcel constructor can map it back
        // with fromInt.
        out.writeInt(this.actionType.getValue());
        out.writeBooleanArray(new boolean[]{_messageSent});
        out.writeParcelable(_escalationProvider, flags);
    }

    public final static Parcelable.Creator<MessageSentChangeAction> CREATOR = new Parcelable.Creator<MessageSentChangeAction>() {

        public MessageSentChangeAction createFromParcel(Parcel in)
        {
            return new MessageSentChangeAction(in);
        }

        public MessageSentChangeAction[] newArray(int size)
        {
            return new MessageSentChangeAction[size];
        }
    };



    EscalationProvider _escalationProvider;
    private boolean _messageSent;
}
