package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.AttachmentSource;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.custominterfaces.LoadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Utility to fetch information about a user's device
 */
public final class DeviceUtil {

    /**
     * Static helpers only, so the class cannot be instantiated.
     */
    private DeviceUtil() {
    }

    /**
     * Helper function used to download files to a user's device and notify success or failure. Requesting file storage permission
     * if there is no permission and completes with download function if permission is granted.
     * Note: When required storage permission is not provided, a user will be notified with a
     * respective error message.
     *
     * @param filename The name of the file to be created.
     * @param extension The extension of the file to be created.
     * @param fileData The file data.
     * @param callback The callback utilized to receive success or failure updates of the file downloading.
     */
    public static void saveFile(MyChartActivity activity, final ActivityResultLauncher saveFileForResultLauncher, final String filename,
                                @Nullable final String extension, final byte[] fileData, final @Nullable DownloadCallback callback) {

        // Always shows the download warning; use requestStoragePermissionAndSave to skip it.
        requestStoragePermissionAndSave(activity, saveFileForResultLauncher, filename, extension, fileData, false, callback);
    }

    /**
     * Helper function used to download files to a user's device and notify success or failure. Requesting file storage permission
     * if there is no permission and completes with download function if permission is granted.
     * Note: When required storage permission is not provided, a user will be notified with a
     * respective error message.
     * @param filename The name of the file to be created.
     * @param extension The extension of the file to be created.
     * @param fileData The file data.
     * @param skipWarning flag specifying whether or not to skip the warning
     * @param callback The callback utilized to receive success or failure updates of the file downloading.
     */
    public static void requestStoragePermissionAndSave(final MyChartActivity activity, final ActivityResultLauncher saveFileForResultLauncher, final String filename,
                                @Nullable final String extension, final byte[] fileData, final boolean skipWarning, final @Nullable DownloadCallback callback) {
        // The callback is only invoked after a grant. Denied, cancelled and dismissed outcomes
        // never notify it.
        PermissionUtil.requestGroupWithBehavior(activity, PermissionGroup.STORAGE, PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, R.string.wp_storage_permission_error_title, R.string.wp_storage_permission_error_message, new PermissionUtil.PermissionCallback2(){
            @Override
            public void onGranted(){
                // An IllegalStateException thrown while saving is dropped, and the callback is not
                // notified of it.
                try {
                    saveFileAfterPermission(activity, saveFileForResultLauncher, filename, extension, fileData, skipWarning, callback);
                } catch (IllegalStateException ignored){
                }
            }

            @Override
            public void onDenied() {
            //Do Nothing
            }

            @Override
            public void onCancelled() {
            //Do Nothing
            }

            @Override
            public void onDismissed(){
            //Do Nothing
            }
        });
    }

    /**
     * Utility function used to download a file from a local file (intended for temp attachments) and notify success or failure.
     * Requesting file storage permission if there is no permission and completes with download function if permission is granted.
     * Note: When required storage permission is not provided, a user will be notified with a
     * respective error message.
     * @param filename The name of the file to be created.
     * @param extension The extension of the file to be created.
     * @param sourceFile The source file to copy data from (usually a temp file)
     * @param callback The callback utilized to receive success or failure updates of the file downloading.
     */
    public static void saveFileFromFile(MyChartActivity activity, final String filename, @Nullable final String extension, final File sourceFile, final @Nullable DownloadCallback callback) {
        // Stays null if the read fails, which is what stops the save below.
        byte[] fileData = null;
        try {
            // If the read fails, the callback gets onFailure and nothing is saved.
            fileData = readFileBytes(sourceFile);
        } catch (IOException e) {
            callback.onFailure();
        }


        if (fileData != null) {
            // No launcher is passed, so the save dialog is started with startActivityForResult
            // instead.
            saveFile(activity, null, filename, extension, fileData, callback);
        }
    }

    /**
     * Function that will attempt to save a file with the given data, showing a download warning first unless it is skipped.
     * Only called when permission is granted.
     *
     * @param filename The name of the file to be created.
     * @param extension The extension of the file to be created.
     * @param fileData The file data.
     * @param skipWarning flag specifying whether or not to skip the warning
     * @param callback The callback utilized to receive success or failure updates of the file downloading.
     */
    static void saveFileAfterPermission(final Activity activity, final ActivityResultLauncher saveFileForResultLauncher, final String filename,
                                       @Nullable final String extension, final byte[] fileData, final boolean skipWarning, final @Nullable DownloadCallback callback) {

            // Permission is already granted at this point; only the warning dialog may still come
            // before the save.
            showDownloadWarningOrSave(activity, saveFileForResultLauncher, filename, extension, fileData, skipWarning, callback);

    }

    /**
     * Different states for video calling if there is no camera or a microphone.
     */
    public enum VideoMissingHardware {
        ALL_HARDWARE_PRESENT,
        NO_CAMERA_OR_MICROPHONE,
        NO_CAMERA,
        NO_MICROPHONE
    }

    /**
     * @return Checks for camera and microphone hardware.
     */
    public static VideoMissingHardware getVideoMissingHardware(Context context) {
        // Only the front camera counts, so a device with just a rear camera reports no camera.
        boolean cameraPresent = hasFrontCamera(context);
        boolean microPhonePresent = hasMicrophone(context);

        if (cameraPresent && microPhonePresent) {
            return VideoMissingHardware.ALL_HARDWARE_PRESENT;
        } else if (cameraPresent) {
            return VideoMissingHardware.NO_MICROPHONE;
        } else if (microPhonePresent) {
            return VideoMissingHardware.NO_CAMERA;
        } else {
            return VideoMissingHardware.NO_CAMERA_OR_MICROPHONE;
        }
    }

    /**
     * Helper function to create an {@link AttachmentSource} object from a URI that points to a stored file
     *
     * @param attachmentSource Original attachment source that contains the URI to stored file
     * @param fileType Optional file type to be set for the stored file
     * @param loadListener Listener to receive load result
     */
    public static void loadStoredFile(final Activity activity, final AttachmentSource attachmentSource,
                                      final FileUtil.FileType fileType, final LoadListener loadListener) {
        // Loading from the URI runs on a background thread. Listener calls are moved back to the
        // UI thread.
        AsyncTask<AttachmentSource, Void, AttachmentSource> loadTask = new AsyncTask<AttachmentSource, Void, AttachmentSource>() {

            /**
             * Helper function to notify a LoadListener with a successful result
             */
            @UiThread
            private static void notifySuccess(final LoadListener loadListener, final AttachmentSource attachmentSource) {
                loadListener.onSuccess(attachmentSource);
            }

            /**
             * Helper function to notify a LoadListener with a failure result
             */
            @UiThread
            private static void notifyFailure(final LoadListener loadListener) {
                loadListener.onFailure(null);
            }

            private AttachmentSource loadAttachment(AttachmentSource... attachments) {
                AttachmentSource attachment = attachments[0];
                Uri fileUri = attachment.getFileUri();
                final StoredFile storedFile = StoredFile.createFromUri(activity, fileType, fileUri);
                if (storedFile != null && storedFile.exists()) {
                    final AttachmentSource loadedAttachment = new AttachmentSource(activity, storedFile);
                    if (loadListener != null) {
                        // Posted before doInBackground returns, so onSuccess is queued ahead of
                        // onPostExecute and its onComplete call.
                        activity.runOnUiThread(() -> notifySuccess(loadListener, loadedAttachment));
                    }
                    return loadedAttachment; // Return will call onPostExecute
                } else if (loadListener != null) {
                    // On failure only onFailure is sent; onComplete is never called because null
                    // is returned.
                    activity.runOnUiThread(() -> notifyFailure(loadListener));
                }
                return null;
            }

            // Runs on the UI thread from onPostExecute, and only for a successful load.
            protected void deliverResult(AttachmentSource loadedAttachment) {
                if (loadedAttachment != null && loadListener != null) {
                    loadListener.onComplete(loadedAttachment);
                }
            }

            @Override
            protected AttachmentSource doInBackground(AttachmentSource... attachmentSources) {
                return loadAttachment(attachmentSources);
            }

            @Override
            protected void onPostExecute(AttachmentSource loadedAttachment){
                deliverResult(loadedAttachment);
            }
        };
        loadTask.execute(attachmentSource);
    }

    /**
     * Helper function to clear the application's file cache
     * @param context Android context
     */
    public static void clearFileCache(Context context) {
        FileUtil.clearTemporaryFiles(context);
    }

    /**
     * Creates an intent and launches the provided {@link ActivityResultLauncher} (or the activity, if none is given) to allow the file to be saved
     * @param filename the base name to use for the created file, without the extension
     * @param extension the file extension to use for the created file, without the "."
     * @param fileData that is to be saved to a file.
     */
    public static void launchCreateDocument(final Activity activity, final ActivityResultLauncher saveForResultFileLauncher, final String filename, final String extension,
                                      final byte[] fileData, final @Nullable DownloadCallback callback) {
        // Both a null payload and a blank extension fail here, so the create-document dialog never
        // opens without a type.
        if (fileData == null || StringUtils.isBlank(extension)) {
            callback.onFailure();
        } else {
            // For example, ("report", "pdf") gives "report.pdf", while ("Report.PDF", ".pdf")
            // keeps "Report.PDF".
            String filenameWithExtension = buildFileName(filename, extension);
            String mimeType = getMimeType(extension);

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            // CATEGORY_OPENABLE restricts the picker to locations that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            // EXTRA_TITLE is only the suggested name; the user may change it in the picker.
            intent.putExtra(Intent.EXTRA_TITLE, filenameWithExtension);
            if (saveForResultFileLauncher != null) {
                // The bytes are not written here. The launcher's result handler receives the
                // chosen URI.
                saveForResultFileLauncher.launch(intent);
                // Success means the picker was launched, not that the file was written.
                callback.onSuccess();
            } else {
                // Without a launcher, the result comes back through the activity's
                // onActivityResult with this request code.
                activity.startActivityForResult(intent, 733);
                callback.onSuccess();
            }
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        // The buffer is sized from file.length(); an empty or missing file gives a zero-length
        // array.
        byte[] byteBuffer = new byte[(int)file.length()];

        FileInputStream inputStream = null;
        try {
            try {
                inputStream = new FileInputStream(file);
                // This is a single read call into the buffer, and its return count is not checked.
                inputStream.read(byteBuffer);
            } finally {
                // The stream is closed before any IOException propagates, so no handle is leaked
                // on failure.
                StreamUtils.closeQuietly(inputStream);
            }
        } catch (IOException e) {
            throw e;
        }

        return byteBuffer;
    }

    /**
     * Builds the filename with extension
     * @param filename the base name used
     * @param extension the extension to add to the filename
     * @return a string of the filename with extension
     */
    private static String buildFileName(String filename, String extension) {
        // A blank filename gives "", even when an extension is present.
        if (StringUtils.isBlank(filename)) {
            return "";
        } else if (StringUtils.isBlank(extension)) {
            return filename;
        } else {
            //If passed with or without ".", format accordingly
            if (extension.charAt(0) == '.') {
                // A leading dot is removed, so ".pdf" and "pdf" produce the same result.
                extension = extension.substring(1);
            }
            //Keep extension user provided, if same
            if (filename.toLowerCase().endsWith("." + extension.toLowerCase())) {
                return filename;
            }
            // if extension given differs from the full "." extension
            return filename + "." + extension;
        }
    }

    /** Returns a cursor with data about the specified file. */
    public static Cursor queryFileMetadata(Uri fileUri, Context context) {
        // These columns come from MediaStore images. A provider lacking a column may reject the
        // query with IllegalArgumentException.
        String[] projection = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.TITLE};

        Cursor metadataCursor = null;
        try {
            // Returns null when the provider rejects the projection or when the resolver gives no
            // cursor.
            metadataCursor = context.getContentResolver().query(fileUri, projection, null, null, null);
        } catch (IllegalArgumentException e) {
            // The query could not be run for this URI; no cursor is returned
        }

        if (metadataCursor != null) {
            // The cursor is positioned on its first row for the caller. An empty result stays
            // unpositioned, and closing it is the caller's job.
            metadataCursor.moveToFirst();
        }

        return metadataCursor;
    }

    /**
     * Returns mime type based on given file extension
     * @param extension file extension without the prefix "."
     * @return a string value holding either file specific mime type or a generic mime type "*"
     */
    private static String getMimeType(final String extension) {
        if (StringUtils.isBlank(extension)) {
            return "*/*"; // Generic mime type
        } else {
            // Removing the dot here lets callers pass either "pdf" or ".pdf".
            String fileExt = extension.charAt(0) == '.' ? extension.substring(1) : extension; // Remove '.' if present

            // Get mime type based on file extension
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // Lower-cased because the MimeTypeMap lookup is case-sensitive. For example, "PDF"
            // becomes "pdf", which maps to "application/pdf".
            String mType = mimeTypeMap.getMimeTypeFromExtension(fileExt.toLowerCase());
            return (mType != null) ? mType : "*/*"; // Return mime type or generic in case mime type is null
        }
    }

    /**
     * Returns boolean depending if the device has a camera
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns boolean depending if the device has a front camera
     */
    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Returns  boolean depending if the device has a microphone
     */
    public static boolean hasMicrophone(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Checks if external storage is mounted for use
     * @return true if read/write permissions are enabled for external storage, false otherwise
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns whether auto rotate is turned off on the device
     * @param context Context
     * @return boolean whether auto rotate is turned off on the device
     */
    public static boolean isAutoRotateDisabled(final Context context) {
        // A missing setting defaults to 0, which is reported as auto rotate disabled.
        int setting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        return setting == 0;
    }

    /**
     * Checks if external storage is available for read/write
     * @return true if read/write permissions are enabled for external storage, false otherwise
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Return true if this instance is running on a device where "R.bool.wp_is_tablet" is false
     * @param context The context to reference for checking the identity of the device running the app.
     * @return true or false depending on value of "R.bool.wp_is_tablet".
     */
    public static boolean isPhone(final Context context) {
        return !isTablet(context);
    }

    /**
     * Return true if this instance is running on a device where "R.bool.wp_is_tablet" is true
     * @param context The context to reference for checking the identity of the device running the app.
     * @return true or false depending on value of "R.bool.wp_is_tablet".
     */
    public static boolean isTablet(final Context context) {
        // This is a resource qualifier value, so the answer follows the current configuration and
        // not the hardware.
        return context.getResources().getBoolean(R.bool.wp_is_tablet);
    }

    private static void onDownloadConfirmed(final Activity activity, final ActivityResultLauncher saveFileForResultLauncher,
                                            final String filename, final String extension, final byte[] fileData,
                                            final @Nullable DownloadCallback callback, final DialogInterface dialog, final int whichButton) {

        launchCreateDocument(activity, saveFileForResultLauncher, filename, extension, fileData, callback);
    }

    private static void onDownloadCancelled(final @Nullable DownloadCallback callback, final DialogInterface dialog, final int whichButton) {
        callback.onCancel();
    }

    private static void onDownloadConfirmedAndRemember(final Activity activity, final ActivityResultLauncher saveFileForResultLauncher,
                                                       final String filename, final String extension, final byte[] fileData,
                                                       final @Nullable DownloadCallback callback, final DialogInterface dialog, final int whichButton) {

        // "Don't ask again" sets this flag before launching. The flag is read by later calls to
        // decide whether to skip the warning.
        ThisDevice.setDownloadWarningDismissed(true);
        launchCreateDocument(activity, saveFileForResultLauncher, filename, extension, fileData, callback);
    }

    private static void onDownloadDismissed(final @Nullable DownloadCallback callback, @Nullable final DialogInterface dialog) {
        callback.onCancel();
    }

    private static void showDownloadWarningOrSave(final Activity activity, final ActivityResultLauncher saveFileForResultLauncher, final String filename,
                                                  @Nullable final String extension, final byte[] fileData, final boolean skipWarning,
                                                  final @Nullable DownloadCallback callback) {

        // The dialog needs a FragmentManager. Activities that are not FragmentActivity therefore
        // skip the warning and save directly.
        if (ThisDevice.isDownloadWarningDismissed() || !(activity instanceof FragmentActivity) || skipWarning) {
                launchCreateDocument(activity, saveFileForResultLauncher, filename, extension, fileData, callback);
            } else {//else show a dialog
                String message = activity.getString(R.string.wp_file_download_warning_message, MyChartManager.getApplicationName(activity));
                // The last argument makes the dialog cancelable; back or outside touches go to the
                // cancel listener below.
                AlertUtil.AlertDialogFragment dialog = AlertUtil.create(activity, Session.getServer(), "", message, true);
                dialog.setPositiveButton(activity.getString(R.string.wp_generic_yes), (dialog1, which) -> {
                    onDownloadConfirmed(activity, saveFileForResultLauncher, filename, extension, fileData, callback, dialog1, which);
                });

                // Declining reports onCancel, not onFailure.
                dialog.setNegativeButton(activity.getString(R.string.wp_generic_no), (dialog1, which) -> {
                    onDownloadCancelled(callback, dialog1, which);
                });

                dialog.setNeutralButton(activity.getString(R.string.wp_file_download_warning_dont_ask_again), (dialog1, which) -> {
                    onDownloadConfirmedAndRemember(activity, saveFileForResultLauncher, filename, extension, fileData, callback, dialog1, which);
                });
                // Dismissing without a button press is reported the same way as "No".
                dialog.setCancelListener((dialog1) -> {
                    onDownloadDismissed(callback, dialog1);
                });

                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
            }
    }


    /**
     * A callback interface for file download
     */
    public interface DownloadCallback {
        /**
         * Called once the save picker has been launched.
         */
        void onSuccess();
        /**
         * Called when there is nothing to save or the source file cannot be read.
         */
        void onFailure();
        /**
         * Called when the user declines or dismisses the download warning.
         */
        void onCancel();
    }

    //region Names callers use
    /** Same as {@link #saveFile}. */
    public static void downloadFile(MyChartActivity activity, final ActivityResultLauncher saveFileForResultLauncher, final String filename,
                                    @Nullable final String extension, final byte[] fileData, final @Nullable DownloadCallback callback) {
        saveFile(activity, saveFileForResultLauncher, filename, extension, fileData, callback);
    }

    /** Same as {@link #loadStoredFile}. */
    public static void loadFile(Activity activity, AttachmentSource attachmentSource, FileUtil.FileType fileType, LoadListener loadListener) {
        loadStoredFile(activity, attachmentSource, fileType, loadListener);
    }

    public static void copyAttachmentToLocal(Activity activity, AttachmentSource attachmentSource, FileUtil.FileType fileType, LoadListener loadListener) {
        loadStoredFile(activity, attachmentSource, fileType, loadListener);
    }

    /** Same as {@link #clearFileCache}. */
    public static void deleteTempFiles(Context context) {
        clearFileCache(context);
    }

    /** Same as {@link #queryFileMetadata}. */
    public static Cursor getCursorForUri(Uri fileUri, Context context) {
        return queryFileMetadata(fileUri, context);
    }

    public static VideoMissingHardware getVideoHardwareStatus(Context context) {
        return getVideoMissingHardware(context);
    }

    /** Phones show this kind of screen in portrait only. */
    public static boolean shouldForcePortrait(Context context) {
        return isPhone(context);
    }

    /** Whether screens lock their orientation while a picker is shown (phones). */
    public static boolean shouldLockOrientation(Context context) {
        return context != null && isPhone(context);
    }

    /** Whether an app on the device can take a picture for us. */
    public static boolean canTakePhotos() {
        Context context = MyChartManager.applicationContext;
        return context != null && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean canUseCamera() {
        return canTakePhotos();
    }

    /** Whether an app on the device can pick an existing picture. */
    public static boolean canChoosePhotos() {
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
    //endregion
}
