package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a list of objects together with any extra key/value elements.
 */
@SuppressWarnings({"rawtypes"})
public class ServerList<T> {
	// extraElements holds the object list returned by getObjectList; the key/value map is
	// extraElementsPresent.
	private ArrayList<T> extraElements;
	private HashMap extraElementsPresent = new HashMap();
	
	public ServerList() {
		extraElements = new ArrayList<>();
	}
	
	public ServerList(int size) {
		extraElements = new ArrayList<>(size);
	}
	
	/**
	 * Returns whether there were any items in the list.
	 */
	public boolean hasObjects() {
		return extraElements != null && extraElements.size() > 0;
	}
	
	/**
	 * Returns any extra elements.
	 */
	public HashMap getExtraElements() {
		// The live map is returned, so callers' changes show up here.
		return extraElementsPresent;
	}

	/**
	 * Returns the list of elements.
	 */
	public ArrayList<T> getObjectList() {
		return extraElements;
	}
	
	/**
	 * Sets the extra elements; null is ignored.
	 */
	public void setExtraElements(HashMap hashmap) {
		if(hashmap != null) {
			extraElementsPresent = hashmap;
		}
	}


	public void setObjectList(ArrayList<T> objectList) {
		// A null list is ignored, so the current list is kept and the field never becomes null.
		if (objectList != null) {
			extraElements = objectList;
		}
	}

	/**
	 * Returns whether there were any items in the list, as {@link #hasObjects()} does.
	 */
	public boolean hasItems() {
		return hasObjects();
	}

	/**
	 * The names callers use for the list of elements ({@link #getObjectList()}).
	 */
	public ArrayList<T> getItems() {
		return getObjectList();
	}

	public ArrayList<T> getList() {
		return getObjectList();
	}

	public ArrayList<T> getResultList() {
		return getObjectList();
	}

	public ArrayList<T> getResults() {
		return getObjectList();
	}

	public ArrayList<T> getServers() {
		return getObjectList();
	}

	public ArrayList<T> getValue() {
		return getObjectList();
	}

	/**
	 * The names callers use for the extra key/value elements ({@link #getExtraElements()}).
	 */
	public HashMap getHeaders() {
		return getExtraElements();
	}

	public HashMap getProperties() {
		return getExtraElements();
	}

	public HashMap getAttributes() {
		return getExtraElements();
	}

	public HashMap getExtraData() {
		return getExtraElements();
	}
}
