/*
 * Holds a title and message pair, and shows them in a titled alert dialog only when at least one
 * of the two has text.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.dialogs.AlertDialogs;

public class ActionLink
{
	public String title;
	public String message;

	public ActionLink(String title, String message)
	{
		this.title = title;
		this.message = message;
	}

	/**
	 * True if either the title or the message is not blank.
	 */
	public boolean hasContent()
	{
		return !StringUtils.isBlank(title) || !StringUtils.isBlank(message);
	}

	public void show(Context context)
	{
		if (hasContent())
		{
			AlertDialogs.showTitledMessageText(context, title, message);
		}
	}
}
