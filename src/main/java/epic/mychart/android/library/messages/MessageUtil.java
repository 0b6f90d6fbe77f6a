/*
 * Static helpers for message people: turning a viewer list into an array of names, choosing a
 * recipient's display name, and joining viewer names with a separator resolved from custom
 * strings. The class holds no state.
 */
package epic.mychart.android.library.messages;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that groups together various utilities used within the messages package.
 */
public final class MessageUtil {

    /**
     * The private constructor keeps the class from being instantiated, so its members are used
     * statically.
     */
    private MessageUtil() {}

    /**
     * Transform a list of viewers to an array of their names
     * @return The array of names.
     */
    public static CharSequence[] toNameArray(List recipients) {
        // Every element must be a MessageViewer, or the cast throws ClassCastException. An empty
        // list gives an empty array.
        CharSequence[] retArray = new CharSequence[recipients.size()];
        for (int i = 0; i < recipients.size(); i++){
            retArray[i] = ((MessageViewer)recipients.get(i)).getName();
        }
        return retArray;
    }

    public static String getDisplayName(MessageRecipient recipient) {
        String recipientNameWithProviderOrganizationName =
                recipient.getNameWithOrganization();
        // The name with organization is preferred; when it is blank, the plain name is returned
        // instead.
        return StringUtils.isBlank(recipientNameWithProviderOrganizationName) ?
                recipient.getName() : recipientNameWithProviderOrganizationName;
    }

    public static String joinNames(Context context, ArrayList<MessageViewer> viewers) {

        String listSeparatorPrimary = CustomStrings.resolveString(context,
                CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
        StringBuilder allNames = new StringBuilder();
        boolean firstViewer = true;
        for (MessageViewer viewer : viewers)
        {
            // Viewers with blank names are skipped, so no doubled separators appear. For example,
            // names "A", blank and "B" give "A", the separator, then "B". An empty or all-blank
            // list gives an empty string.
            if (StringUtils.isBlank(viewer.getName()))
            {
                continue;
            }

            // The separator goes before every kept name except the first.
            if (!firstViewer) {
                allNames.append(listSeparatorPrimary);
            } else {
                firstViewer = false;
            }

            allNames.append(viewer.getName());
        }

        return allNames.toString();
    }
}
