package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.AttachmentSource;
import epic.mychart.android.library.pushnotifications.NotificationActivity;

import java.util.Map;

/**
 * Utility that creates intents to start various activities. This should be used as one central place
 * to manage all of the different intents to be sent out into the Android OS.
 */
public final class IntentFactory {

    /**
     * Private constructor to prevent this class from being instantiated.
     */
    private IntentFactory() {

    }

    /**
     * Create a new Intent to begin the crop action.
     *
     * @param context      The context that is using the crop intent.
     * @param targetPhoto  The {@link AttachmentSource} picture that will use the crop utility.
     * @param outputHeight The value for the y output.
     * @param outputWidth  The value for the x output.
     * @param bundle       Not used.
     * @param fillBundle   Not used.
     * @return A new intent ready to begin the crop intent.
     */
    public static Intent createCropIntent(Context context, AttachmentSource targetPhoto,
                                          int outputHeight, int outputWidth, Map bundle,
                                          boolean fillBundle) {
        // This is an implicit crop action. Whether any installed app handles it depends on the
        // device.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(targetPhoto.getUri(context), "image/*");

        cropIntent.putExtra("outputX", outputWidth);
        cropIntent.putExtra("outputY", outputHeight);
        // An aspect ratio of 1:1 asks for a square crop; outputX and outputY set the pixel size.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("outputFormat", "JPEG");
        // The output goes to the same Uri as the input, so the crop overwrites the source picture.
        cropIntent.putExtra("output", targetPhoto.getUri(context));
        // Write permission is granted too because the crop app saves its result to the output Uri.
        cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return cropIntent;
    }

    /**
     * Creates an Intent to start the push notification activity.
     * &nbsp;&nbsp;
     * NotificationActivity will process this intent and display the appropriate notification
     * message, providing links to the organization to which the message refers, if applicable.
     *
     * @param context  The context under which to start the activity.
     * @param message  The RemoteMessage from the push notification.
     * @return A new intent ready to begin the NotificationActivity intent.
     */
    public static Intent createNotificationIntent(Context context, RemoteMessage message)
    {
        Intent activityIntent = new Intent(context, NotificationActivity.class);
        // The extra keys are plain strings; NotificationActivity must read them with the same
        // names.
        activityIntent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#remotemessage", message);
        return activityIntent;
    }

    /**
     * Creates an Intent to start the push notification activity for an organization.
     * &nbsp;&nbsp;
     * NotificationActivity will process this intent and display the appropriate notification
     * message, providing links to the organization to which the message refers, if applicable.
     *
     * @param context  The context under which to start the activity.
     * @param orgId  The Id of the organization this notification pertains to
     * @param pNIdServer The server id of the push notification, added only if not empty
     * @return A new intent ready to begin the NotificationActivity intent.
     */
    public static Intent createOrgNotificationIntent(Context context, String orgId,
                                                     String pNIdServer)
    {
        Intent activityIntent = new Intent(context, NotificationActivity.class);
        activityIntent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid",
                orgId);

        // The server id extra is added only when it is present, so the activity must handle it
        // being missing.
        if(!TextUtils2.isEmpty(pNIdServer)) {
            activityIntent.putExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver",
                    pNIdServer);
        }
        return activityIntent;
    }

    /** Same as {@link #createViewIntent}. */
    public static Intent createViewFileIntent(Uri contentUri, String contentMimeType) {
        return createViewIntent(contentUri, contentMimeType);
    }

    /**
     * Create an Intent to begin the view action via the given content.
     *
     * @param contentUri      The uri containing the content to open.
     * @param contentMimeType The mime type of the uri.
     * @return A new intent ready to begin the ACTIONVIEW intent.
     */
    public static Intent createViewIntent(Uri contentUri, String contentMimeType) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // With no mime type, the receiving app has to infer the type from the Uri.
        if(!TextUtils2.isEmpty(contentMimeType))
        {
            viewIntent.setDataAndType(contentUri, contentMimeType);
        }
        else
        {
            viewIntent.setData(contentUri);
        }
        // Read and write permission on the content Uri are both granted to the app that handles
        // the view.
        viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return viewIntent;
    }
}
