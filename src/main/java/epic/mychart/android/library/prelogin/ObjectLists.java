package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.mychartweb.ImmutableListUtils;

import java.util.List;

/**
 * Classes can call the methods in this to place their info in a list.
 * 
 *
 */
public abstract class ObjectLists {
	/**
	 * Wraps an object in a list.
	 *
	 * @param object The object that was just created by the parser.
	 */
	public static List wrapInList(Object object) {
		// The result is unmodifiable, so callers cannot add to it.
		return ImmutableListUtils.toUnmodifiableList(new Object[]{object});
	}
}
