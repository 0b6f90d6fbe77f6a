package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.AttachmentSource;

import java.io.IOException;

/**
 * A listener that gets notified when something is finished loading.
 */
public interface LoadListener
{
	/**
	 * Callback method. Called when something is finished.
	 */
	void onSuccess(AttachmentSource attachmentSource);

	/**
	 * Called when loading fails with an I/O error; no attachment source is passed.
	 */
	void onFailure(IOException ex);

	/**
	 * Called when loading ends, whatever the outcome.
	 */
	void onComplete(AttachmentSource attachmentSource);
}
