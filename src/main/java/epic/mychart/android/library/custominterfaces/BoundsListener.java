package epic.mychart.android.library.custominterfaces;

/**
 * Listens for when the bounds of a view are changed.
 */
public interface BoundsListener {

	/**
	 * Triggered when the bounds of the view change.
	 * @param left the new left bounds of the view
	 * @param top the new top bounds of the view
	 * @param right the new right bounds of the view
	 * @param bottom the new bottom bounds of the view
	 */
	void onBoundsChanged(int left, int top, int right, int bottom);
}
