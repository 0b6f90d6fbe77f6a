/*
 * A string-valued sparse array that is written to a Parcel as a count followed by key and value
 * pairs.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * A {@link android.util.SparseArray} whose values are of the String datatype.
 * This array is also Parcelable, so it can be passed between activities.
 */
public class SparseStringArray extends SparseArray<String> implements Parcelable
{
	public static final Creator<SparseStringArray> CREATOR = new Creator<SparseStringArray>()
	{
		@Override
		public SparseStringArray createFromParcel(Parcel source)
		{
			return new SparseStringArray(source);
		}

		@Override
		public SparseStringArray[] newArray(int size)
		{
			return new SparseStringArray[size];
		}
	};
	private final int capacity;

	public SparseStringArray(int capacity)
	{
		super(capacity);
		this.capacity = capacity;
	}

	public SparseStringArray()
	{
		this(10);
	}

	/**
	 * The count read first serves both as the initial capacity and as the number of pairs to read,
	 * so the Parcel must have been written by writeToParcel.
	 */
	public SparseStringArray(Parcel source)
	{
		this(source.readInt());
		for (int i = 0; i < capacity; i++)
		{
			this.append(source.readInt(), source.readString());
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Keys go out in ascending index order, so append on the reading side adds each pair at
		// the end.
		dest.writeInt(size());
		for (int i = 0; i < size(); i++)
		{
			dest.writeInt(keyAt(i));
			dest.writeString(valueAt(i));
		}
	}
}
