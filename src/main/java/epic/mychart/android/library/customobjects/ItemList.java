package epic.mychart.android.library.customobjects;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A ServerList that can be saved to and restored from a Bundle.
 */
@SuppressWarnings({"rawtypes"})
public class ItemList extends ServerList {
	
	/* Constructor; the requested size is not used and the list starts with no reserved capacity. */
	public ItemList(int i) {
		super(0);
	}

	public ItemList() {
		super();
	}
	
	public ItemList(Bundle savedState) {
		// Keys must match toBundle exactly; a missing key yields null, which is ignored, keeping
		// the empty defaults.
		setObjectList(savedState.getParcelableArrayList("Parcel objectList"));
		setExtraElements((HashMap) savedState.getSerializable("Parcel extraElements"));
	}
	
	public Bundle toBundle() {
		Bundle b = new Bundle();
		// The map's contents must be Serializable and the list's elements Parcelable for the
		// bundle to be written.
		b.putSerializable("Parcel extraElements", this.getExtraElements());
		b.putParcelableArrayList("Parcel objectList", this.getObjectList());
		return b;
	}
}
