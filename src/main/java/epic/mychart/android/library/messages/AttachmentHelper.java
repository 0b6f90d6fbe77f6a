package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.customviews.VideoPlayerActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StreamUtils;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains several utility methods for working with attachments
 */
public final class AttachmentHelper {

    //region Public methods

    //region Attachments

    /**
     * Opens an attachment in a matching viewer. If there is none, offers to download it.
     *
     * @param attachment The attachment to open
     * @param context    The activity context
     * @param callback   Callback to indicate open status
     */
    public static void openAttachment(Attachment attachment, final Context context, final BooleanCallback callback) {
        // A null intent means the type has no built-in viewer, so the user is offered a download.
        Intent fileIntent = createViewerIntent(attachment, context);
        if (fileIntent != null) {
            // If the appropriate viewer was found for this type, open it
            context.startActivity(fileIntent);
            if (callback != null) {
                // Opening a viewer still reports false; true is reserved for a finished download.
                callback.onComplete(false);
            }
        } else /* if the appropriate viewer was not found for this type, ask whether to download it */ {
            // The 0 passed here appears to be the title resource, meaning no title. Dismissing the
            // dialog never calls the callback.
            AlertDialogs.showCancelableYesNoDialogRes(context,
                    0,
                    R.string.wp_generic_unable_to_preview_document_android,
                    R.string.wp_generic_yes,
                    R.string.wp_generic_no,
                    false,
                    new AlertDialogs.TwoButtonCallback() {

                        @Override
                        public void onPositiveClick(DialogInterface dialogInterface, int i) {
                            downloadAttachment(attachment, context, callback);
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialogInterface, int i) {
                            if (callback != null) {
                                callback.onComplete(false);
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
        }
    }
    //endregion

    //region Viewers

    /**
     * Creates an intent for an attachment based on its type.
     * Returns null if the attachment type is not recognized.
     *
     * @param attachment The attachment to be opened
     * @param context    The activity context
     * @return The intent to open the specified attachment
     */
    public static Intent createViewerIntent(Attachment attachment, Context context) {
        // Only IMAGE, VIDEO and PDF have viewers. Images and video open from a file path, while
        // PDFs are passed their data.
        switch (attachment.getType()) {
            case IMAGE:
                return PhotoViewerActivity.createIntentWithTitle(context,
                        attachment.getFilePath(),
                        true,
                        true,
                        attachment.getDcsId(),
                        attachment.getFileName(),
                        attachment.getLabel());
            case VIDEO:
                return VideoPlayerActivity.createIntentWithOptions(context,
                        attachment.getFilePath(),
                        true,
                        true,
                        attachment.getDcsId());
            case PDF:
                return PdfViewerActivity.createIntent(context,
                        attachment.getData(),
                        attachment.getLabel(),
                        true,
                        true,
                        attachment.getDcsId());
            default:
                return null;
        }
    }

    /**
     * Downloads an attachment.
     *
     * @param attachment The attachment to download
     * @param context    The activity context
     * @param callback   Called with true after a successful download, with false if it was cancelled
     */
    public static void downloadAttachment(Attachment attachment, final Context context, final BooleanCallback callback) {
        // The context must be a MyChartActivity, or this cast throws ClassCastException.
        DeviceUtil.downloadFile((MyChartActivity) context, null, attachment.getLabel(), attachment.getExtension(), attachment.getData(), new DeviceUtil.DownloadCallback() {
            @Override
            public void onSuccess() {
                StreamUtils.handleDownloadedFile(attachment.getDcsId());
                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }

            @Override
            public void onFailure() {
                // On failure the callback is never called, so a caller waiting for completion
                // hears nothing.
                ToastUtil.makeToastFromResource(context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Combines message viewer data and settings to create a list of viewers suitable to be shown in the UI.
     * Depending on the display mode determined, this method:
     * <p>
     * SPECIFIC_NAMES: returns every viewer, where the viewer matching the sender account id is replaced
     * by a "myself" entry.
     * <p>
     * GENERIC: returns a "myself" entry, the matching viewer of the current patient when acting as a proxy,
     * and an entry for others with access.
     * <p>
     * HIDE (default): returns an empty list.
     *
     * @return List of viewers suitable to be shown in the UI
     */
    public static ArrayList getViewerList(Context context, List<MessageViewer> viewers, GetMessageViewersResponse.MessageViewerSetting viewerSetting,
                                          GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting,
                                          String senderAccountId, String proxyAccountId) {
        return buildViewerList(context, viewers, viewerSetting, confidentialitySetting, senderAccountId, proxyAccountId);
    }

    /**
     * Creates a list of viewers suitable to be shown in the UI based on the viewer setting
     *
     * @param viewers The message viewers
     * @param viewerSetting Indicates rules for who (if anyone) can see this message
     * @param senderAccountId The account ID of the sender
     * @param proxyAccountId The current patient's account ID
     * @return Formatted list of message viewers
     */
    public static ArrayList getViewerListWithoutConfidentiality(Context context, List<MessageViewer> viewers, GetMessageViewersResponse.MessageViewerSetting viewerSetting,
                                                                String senderAccountId, String proxyAccountId) {
        return buildViewerList(context, viewers, viewerSetting, null, senderAccountId, proxyAccountId);
    }

    /**
     * Builds a list of viewers suitable to be shown in the UI.
     *
     * @param context The activity context
     * @param viewers A list of MessageViewers
     * @param viewerSetting Indicate how many viewers can view each Message
     * @param confidentialitySetting Indicates viewer confidentiality setting for messages for available accounts
     * @param senderAccountId The account ID of the sender
     * @param proxyAccountId The current patient's account ID
     * @return Displayable list of message viewers for the given message and account
     */
    private static ArrayList buildViewerList(Context context, List<MessageViewer> viewers, GetMessageViewersResponse.MessageViewerSetting viewerSetting, GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting, String senderAccountId, String proxyAccountId) {
        // An empty sender id falls back to the logged-in user's account id, so the "myself" entry
        // is still matched.
        if (StringValidator.isEmpty(senderAccountId)) {
            senderAccountId = SessionState.getUserAccountId();
        }
        GetMessageViewersResponse.MessageViewerDisplayMode displayMode = AttachmentHelper.getViewerDisplayMode(confidentialitySetting, viewerSetting);

        ArrayList viewerNames = new ArrayList();
        switch (displayMode) {
            case SPECIFIC_NAMES:
                for (MessageViewer viewer : viewers) {
                    // The sender's own entry is relabeled "myself" while keeping the sender id.
                    // All other viewers pass through unchanged.
                    if (viewer.getId().equals(senderAccountId)) {
                        viewerNames.add(new MessageViewer(context.getString(R.string.wp_viewers_myself), senderAccountId));
                    }
                    else {
                        viewerNames.add(viewer);
                    }
                }
                break;
            case GENERIC:
                viewerNames.add(new MessageViewer(context.getString(R.string.wp_viewers_myself), senderAccountId));
                // Only when acting as a proxy is the current patient listed by name. If no
                // matching viewer is found, no entry is added.
                if (SessionState.isCurrentProxy()) {
                    if (StringValidator.isEmpty(proxyAccountId)) {
                        proxyAccountId = SessionState.getCurrentPatientAccess().getAccountId();
                    }
                    for (MessageViewer viewer : viewers) {
                        if (viewer.getId().equals(proxyAccountId)) {
                            viewerNames.add(new MessageViewer(viewer.getName(), proxyAccountId));
                            break;
                        }
                    }
                }
                // "*" is a wildcard entry. getViewerNamesString expands it into every viewer
                // except the sender and the proxy account.
                viewerNames.add(new MessageViewer(context.getString(R.string.wp_msgs_viewers_others_with_access), "*"));
                break;
            case HIDE:
            default:
                break;

        }
        return viewerNames;
    }

    /**
     * Calculates the viewer display mode based on the provided rules.
     *
     * @param confidentialitySetting Indicates viewer confidentiality setting for messages for available accounts
     * @param viewerSetting Indicate how many viewers can view each Message
     * @return how to show message recipients
     */
    public static GetMessageViewersResponse.MessageViewerDisplayMode getViewerDisplayMode(GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting,
                                                                GetMessageViewersResponse.MessageViewerSetting viewerSetting) {
        GetMessageViewersResponse.MessageViewerDisplayMode displayMode = GetMessageViewersResponse.MessageViewerDisplayMode.HIDE;
        // Names are shown when all viewers are allowed, or when both settings are UNSPECIFIED. The
        // generic view applies only to confidentiality YES with NO_VIEWERS. Every other pair hides
        // the list.
        if (viewerSetting == GetMessageViewersResponse.MessageViewerSetting.ALL_VIEWERS ||
            (viewerSetting == GetMessageViewersResponse.MessageViewerSetting.UNSPECIFIED &&
                    confidentialitySetting == GetMessageViewersResponse.ConfidentialitySetting.UNSPECIFIED)) {
            displayMode = GetMessageViewersResponse.MessageViewerDisplayMode.SPECIFIC_NAMES;
        }
        else if (confidentialitySetting == GetMessageViewersResponse.ConfidentialitySetting.YES && viewerSetting == GetMessageViewersResponse.MessageViewerSetting.NO_VIEWERS) {
            displayMode = GetMessageViewersResponse.MessageViewerDisplayMode.GENERIC;
        }
        return displayMode;
    }

    /**
     * Creates a delimited string of all applicable viewer ids with the pipe character ('|')
     *
     * @param viewers The list of viewers to be turned into a string
     * @param allViewers The list of all viewers originally attempted to be added
     * @param senderAccountId The original message sender's account ID
     * @param proxyAccountId The original message proxy account id
     * @return The formatted string
     */
    public static String getViewerNamesString(ArrayList<MessageViewer> viewers,
                                              ArrayList<MessageViewer> allViewers,
                                              String senderAccountId, String proxyAccountId) {
        if (StringValidator.isEmpty(senderAccountId)) {
            senderAccountId = SessionState.getUserAccountId();
        }
        if (StringValidator.isEmpty(proxyAccountId)) {
            // Stays null when there is no current patient access. equals(null) is then false, so
            // no viewer is excluded on that account.
            proxyAccountId = SessionState.getCurrentPatientAccess() == null ?
                    null :
                    SessionState.getCurrentPatientAccess().getAccountId();
        }
        // An empty selection means everyone in allViewers.
        ArrayList<MessageViewer> viewerList = viewers.size() == 0 ? allViewers : viewers;
        StringBuilder viewersSb = new StringBuilder();
        for (MessageViewer viewer : viewerList) {
            // Ids are joined with "|" and no separator at the start. For example, ids A and B
            // followed by "*" over allViewers {A, sender, C} give "A|B|A|C"; duplicates are not
            // removed.
            if (!viewer.getId().equals("*")) {
                if (viewersSb.length() != 0) {
                    viewersSb.append("|");
                }
                viewersSb.append(viewer.getId());
            } else {
                for (MessageViewer allViewer : allViewers) {
                    if (!allViewer.getId().equals(senderAccountId) && !allViewer.getId().equals(proxyAccountId)) {
                        if (viewersSb.length() != 0) {
                            viewersSb.append("|");
                        }
                        viewersSb.append(allViewer.getId());
                    }
                }
            }
        }
        return viewersSb.toString();
    }
    //endregion

    //endregion

    /**
     * A generic callback designed to be called when an operation has completed.
     */
    public interface BooleanCallback {
        void onComplete(boolean success);
    }
}
