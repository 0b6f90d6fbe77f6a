/*
 * Notification group that Gson reads from JSON and that is passed between components as a
 * Parcelable. It carries a number, title, abbreviation, its tasks, and a default and a
 * personalized time. Equality depends only on the number, and the nested ReleasedGroups enum maps
 * numeric ids to named groups.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationGroup implements Parcelable {

    @SerializedName("Number")
    private long _number;

    public long getNumber() {
        return _number;
    }

    @SerializedName("Title")
    private String _title;

    public String getTitle() {
        return _title;
    }

    @SerializedName("Abbreviation")
    private String _abbreviation;

    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<Task>();

    @SerializedName("DefaultTime")
    private Date _defaultTime;

    public Date getDefaultTime()
    {
        return _defaultTime;
    }

    @SerializedName("PersonalizedTime")
    private Date _personalizedTime;

    public Date getPersonalizedTime()
    {
        return _personalizedTime;
    }

    /**
     * Only the personalized time has a setter; the default time comes from JSON or the Parcel.
     */
    public void setPersonalizedTime(Date date)
    {
        _personalizedTime = date;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Two groups are equal when their numbers match, regardless of title, tasks or times.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NotificationGroup)) {
            return false;
        }
        NotificationGroup that = (NotificationGroup)obj;

        return this.getNumber() == that.getNumber();
    }

    public NotificationGroup()
    {
    }

    /**
     * The field order must match writeToParcel.
     */
    public NotificationGroup(Parcel in)
    {
        _number = in.readLong();
        _title = in.readString();
        _abbreviation = in.readString();
        // Tasks are rebuilt with Task.CREATOR and appended to the list created by the field
        // initializer.
        in.readTypedList(_tasks, Task.CREATOR);
        _defaultTime = ToDoUtils.readDate(in);
        _personalizedTime = ToDoUtils.readDate(in);
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(_number);
        out.writeString(_title);
        out.writeString(_abbreviation);
        out.writeTypedList(_tasks);
        // Either time may be null.
        ToDoUtils.writeDate(out, _defaultTime);
        ToDoUtils.writeDate(out, _personalizedTime);
    }

    public final static Creator<NotificationGroup> CREATOR = new Creator<NotificationGroup>() {

        public NotificationGroup createFromParcel(Parcel in)
        {
            return new NotificationGroup(in);
        }

        public NotificationGroup[] newArray(int size)
        {
            return new NotificationGroup[size];
        }
    };
    public enum ReleasedGroups {

        MORNING(1),
        MIDDAY(2),
        AFTERNOON(3),
        EVENING(4),
        BEDTIME(5),
        AS_NEEDED(6),
        ANYTIME(7),
        OTHER(99);

        private final long _id;

        ReleasedGroups(long id) { this._id = id; }

        public long getId() { return this._id; }

        /**
         * Searches the constants one by one; an id with no match, for example 8, returns OTHER,
         * the same constant that id 99 returns.
         */
        public static ReleasedGroups fromId(long id){

            for(ReleasedGroups r : ReleasedGroups.values()){
                if(r.getId() == id)
                    return r;
            }
            return ReleasedGroups.OTHER;
        }
    }
}
