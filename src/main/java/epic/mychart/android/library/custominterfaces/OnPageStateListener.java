package epic.mychart.android.library.custominterfaces;

/**
 * The name some listeners use for {@link PageStateListener}.
 */
public interface OnPageStateListener extends PageStateListener {
}
