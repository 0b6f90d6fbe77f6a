package epic.mychart.android.library.custominterfaces;

/**
 * Generic interface that allows callers to pass in a single value to be consumed.
 */
public interface ValueCallback2
{
	/**
	 * Consumes one value; its type is left to the caller.
	 */
	void accept(Object value);
}
