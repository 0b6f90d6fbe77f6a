package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.GenericUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Contains static utility methods for retrieving, displaying and storing various specific FileType Objects and Constants
 */
public class FileUtil {

    private static Set imageExtensions = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "bmp", "tif", "tiff"));
    private static Set videoExtensions = new HashSet<>(Arrays.asList("mov", "mp4", "3gp", "3gpp"));
    private static Set documentExtensions = new HashSet<>(Arrays.asList("doc", "docx", "pdf"));
    private static String hasClearedOrphanedFilesKey = "HAS_CLEARED_ORPHANED_FILES";

    public enum FileType {
        MYCHART_EXTERNAL_PERMANENT{
            @Override
            public File getPath(Context context){
                return new File(context.getExternalFilesDir(null), "mychartperm");
            }
        },
        MYCHART_EXTERNAL_TEMPORARY{
            @Override
            public File getPath(Context context){
                return new File(context.getExternalFilesDir(null), "mycharttemp");
            }
        },
        MYCHART_INTERNAL_PERMANENT{
            @Override
            public File getPath(Context context){
                return context.getFilesDir();
            }
        },
        MYCHART_INTERNAL_CACHE{
            @Override
            public File getPath(Context context){
                return context.getCacheDir();
            }
        };

        public abstract File getPath(Context context);
    }

    /**
     * Gets a file by name in the directory of the given file type
     * @param context
     * @param fileType The file type, can be internal or external, and permanent or temporary
     * @param fileName The file name
     * @return The file retrieved
     */
    public static File getFile(Context context, FileType fileType, String fileName) {
        return new File(getOrCreateDirectory(context, fileType), fileName);
    }

    public static void clearTemporaryFiles(Context context) {
        clearDirectory(getOrCreateDirectory(context, FileType.MYCHART_EXTERNAL_TEMPORARY));
        clearDirectory(getOrCreateDirectory(context, FileType.MYCHART_INTERNAL_CACHE));
    }

    private static void clearDirectory(File directory) {
        deleteRecursively(directory, false);
    }

    /**
     * Gets the directory for the given file type, creating it if needed
     * @param context
     * @return The file
     */
    public static File getOrCreateDirectory(Context context, FileType fileType) {
        File path = fileType.getPath(context);
        // mkdir only creates the last path element and its result is ignored; callers must check
        // the directory exists if they depend on it.
        path.mkdir();
        return path;
    }

    // Deletes the legacy image directory once and records that in the shared preferences
    public static void clearOrphanedFiles(Context context) {
        SharedPreferences sysPref = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        // The flag is set even if some deletes fail, so the legacy directory is cleaned at most
        // once per install.
        if (!sysPref.getBoolean(hasClearedOrphanedFilesKey, false)) {
            // getDir creates the directory if it is missing, so the following deletes always have
            // a target.
            File folder = context.getDir("imageDir", Context.MODE_PRIVATE);
            deleteRecursively(folder, true);
            folder.delete();

            SharedPreferences.Editor editor = sysPref.edit();
            editor.putBoolean(hasClearedOrphanedFilesKey, true);
            editor.apply();
        }
    }

    /**
     * With includeRoot false the directory itself is kept and only its contents are deleted;
     * failed deletes are ignored.
     */
    private static void deleteRecursively(File file, boolean includeRoot) {
        if (file == null) {
            return;
        }
        if(file.isDirectory()) {
            // listFiles returns null on an I/O error or unreadable directory, in which case
            // nothing below it is deleted.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child, true);
                }
            }
        }
        if (includeRoot) {
            file.delete();
        }
    }


    /**
     * Creates a temporary image file and returns its file provider URI
     * @param context
     * @return The URI
     */
    public static Uri createTempImageUri(Context context) {
        return createTempFileUri(context, ".jpg");
    }

    /**
     * Creates a temporary video file and returns its file provider URI
     * @param context
     * @return The URI
     */
    public static Uri createTempVideoUri(Context context) {
        return createTempFileUri(context, ".mp4");
    }

    /**
     * Prepares a temporary (cacheable) new file for use.
     *
     * @param context The context of the calling application.
     * @param extension The file extension, including dot (.)
     * @return The file provider URI of the new file. Returns null if we cannot generate a temporary file location.
     */
    public static Uri createTempFileUri(Context context, String extension) {
        // The timestamp is only a prefix; createTempFile appends a unique suffix, so two calls in
        // the same millisecond still get different files.
        String filename = String.valueOf(System.currentTimeMillis());
        File dir = getOrCreateDirectory(context, FileType.MYCHART_INTERNAL_CACHE);
        // getOrCreateDirectory does not report failure, so the directory is checked again and
        // created with parents if needed.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file;
        try {
            file = File.createTempFile(filename, extension, dir);
            // deleteOnExit only runs on a normal JVM exit, which Android apps rarely reach; the
            // cache clearing is what actually removes these files.
            file.deleteOnExit();
        } catch (IOException e) {
            return null;
        }
        String authority = getFileProviderAuthority(context);
        // The authority must match the provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Gets the intent to create an image chooser
     * @param mimeTypes The mime types to filter
     * @return The intent to be passed to startActivityForResult
     */
    public static Intent createImageChooserIntent(String[] mimeTypes) {
        String[] imageTypes = getImageMimeTypes(mimeTypes);
        if(mimeTypes.length > 0 && imageTypes.length == 0){ // if passed MD doesn't contain image types, we add defaults from imageExtensions
            // The default extensions such as "jpg" are converted to their MIME types before being
            // placed in EXTRA_MIME_TYPES.
            imageTypes = getImageMimeTypes((String[]) imageExtensions.toArray(new String[0]));
        }

        Intent imageChooser = new Intent(Intent.ACTION_GET_CONTENT);
        imageChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        imageChooser.addCategory(Intent.CATEGORY_OPENABLE);
        if(imageTypes.length > 0){
            imageChooser.putExtra(Intent.EXTRA_MIME_TYPES, imageTypes);
        }
        imageChooser.setType("image/*");
        // Images may come from remote providers here, while the video and local file choosers are
        // limited to local content.
        imageChooser.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        // setFlags replaces the earlier FLAG_ACTIVITY_NEW_DOCUMENT, so only the two URI grant
        // flags remain on the intent.
        imageChooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return imageChooser;
    }

    /**
     * Gets the intent to capture an image
     * @param uri The destination for the image
     * @return The intent to be passed to startActivityForResult
     */
    public static Intent createImageCaptureIntent(Uri uri) {
        Intent getImageFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getImageFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return getImageFromCameraIntent;
    }

    /**
     * Gets the intent to create a video chooser
     * @param mimeTypes The mime types to filter
     * @return The intent to be passed to startActivityForResult
     */
    public static Intent createVideoChooserIntent(String[] mimeTypes) {
        String[] videoTypes = getVideoMimeTypes(mimeTypes);
        // Same fallback as the image chooser, using the default video extensions.
        if(mimeTypes.length > 0 && videoTypes.length == 0){ // if passed MD doesn't contain video types, we add defaults from videoExtensions
            videoTypes = getVideoMimeTypes((String[]) videoExtensions.toArray(new String[0]));
        }

        Intent videoChooser = new Intent(Intent.ACTION_GET_CONTENT);
        videoChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        videoChooser.addCategory(Intent.CATEGORY_OPENABLE);
        if(videoTypes.length > 0){
            videoChooser.putExtra(Intent.EXTRA_MIME_TYPES, videoTypes);
        }
        videoChooser.setType("video/*");
        videoChooser.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        videoChooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return videoChooser;
    }

    /**
     * Gets the intent to capture a video
     * @param uri The destination for the video
     * @return The intent to be passed to startActivityForResult
     */
    public static Intent createVideoCaptureIntent(Uri uri) {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 0 requests the low quality setting from the camera app.
        videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // As with the choosers, this setFlags replaces FLAG_ACTIVITY_NEW_DOCUMENT.
        videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return videoIntent;
    }

    /**
     * Gets the intent to create a local file chooser
     * @return The intent to be passed to startActivityForResult
     */
    public static Intent createLocalFileIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // This setFlags replaces FLAG_ACTIVITY_NEW_DOCUMENT set above.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Gets image mime types corresponding to the passed mime types (filters out others)
     * @param mimeTypes The passed mime types
     * @return The filtered image mime types
     */
    private static String[] getImageMimeTypes(String[] mimeTypes) {
        ArrayList<String> types = new ArrayList<>();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for(String mimeType : mimeTypes){
            // Periods are removed so ".jpg" and "jpg" match the same key; a MIME type like
            // "image/jpeg" has no periods and passes through unchanged.
            mimeType = mimeType.replaceAll("\\.", ""); // strip all periods, we operate on extension/wildcard.
            // An entry may hold several comma-separated types.
            String[] splitMimeTypes = mimeType.split(",");
            for(String extension : splitMimeTypes){
                if(extension.equals("image/*")){
                    types.add(extension);
                } else {
                    // A real MIME type such as "image/png" is first turned into its extension
                    // "png"; anything else is treated as an extension already.
                    if (mimeTypeMap.hasMimeType(extension)){
                        //get extension for mime type
                        extension = mimeTypeMap.getExtensionFromMimeType(extension);
                    }
                    // getExtensionFromMimeType can return null for a known type, which would
                    // otherwise fail on toLowerCase.
                    if (extension!=null) {
                        String normalizedKey = extension.toLowerCase().trim();
                        if (imageExtensions.contains(normalizedKey)) {
                            //add mime type
                            types.add(mimeTypeMap.getMimeTypeFromExtension(normalizedKey));
                        }
                    }
                }
            }

        }
        return types.toArray(new String[0]);
    }

    /**
     * Gets video mime types corresponding to the passed mime types (filters out others)
     * @param mimeTypes The passed mime types
     * @return The filtered video mime types
     */
    private static String[] getVideoMimeTypes(String[] mimeTypes) {
        ArrayList<String> videoTypes = new ArrayList<>();

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for(String mimeType : mimeTypes){
            mimeType = mimeType.replaceAll("\\.", ""); // strip all periods, we operate on extension/wildcard.
            // An entry may hold several comma-separated types.
            String[] splitMimeTypes = mimeType.split(",");
            for(String extension : splitMimeTypes){
                if(extension.equals("video/*")){
                    videoTypes.add(extension);
                } else {
                    // Same conversion as in getImageMimeTypes: a MIME type becomes its extension
                    // before the whitelist check.
                    if (mimeTypeMap.hasMimeType(extension)){
                        //get extension for mime type
                        extension = mimeTypeMap.getExtensionFromMimeType(extension);
                    }
                    if (extension!=null) {
                        String normalizedKey = extension.toLowerCase().trim();
                        if (videoExtensions.contains(normalizedKey)) {
                            //add mime type
                            videoTypes.add(mimeTypeMap.getMimeTypeFromExtension(normalizedKey));
                        }
                    }
                }
            }
        }
        return videoTypes.toArray(new String[0]);
    }

    /**
     * Get the authority string for the file provider for this app.
     *
     * @param context Context used to calculate the app's package name.
     * @return File provider authority string for this app.
     */
    public static String getFileProviderAuthority(Context context) {
        // For package "com.example" this gives
        // "com.example.epic.mychart.android.library.fileprovider".
        return context.getPackageName() + ".epic.mychart.android.library.fileprovider";
    }

    /**
     * Creates a permission error dialog for the correct file chooser type
     */
    private static DialogFragment createPermissionErrorDialog(final Context context, UserContext userContext, FileChooserType type) {
        String title = context.getString(type.getPermissionErrorTitle());
        String message = context.getString(type.getPermissionErrorMessage());
        String btnSystemPermissions = context.getString(R.string.wp_core_permissions_set_permissions_button);
        String btnCancel = context.getString(R.string.wp_core_permissions_nevermind_button);
        AlertUtil.AlertDialogFragment dialog = AlertUtil.createForOrganization(context, userContext, title, message, true);

        dialog.setPositiveButton(btnSystemPermissions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(context);
            }
        });
        dialog.setNegativeButton(btnCancel, null);
        return dialog;
    }

    /**
     * Gets the set of FileChooserTypes that fit the passed mimeTypes
     * @param mimeTypes The mime types to filter by
     * @return The set of matching filter types
     */
    public static Set getChooserTypesForMimeTypes(String[] mimeTypes) {
        Set types = new HashSet();
        // Only the first entry is checked for emptiness; an empty array or an empty first entry
        // allows every chooser type.
        boolean anyMimeType = mimeTypes.length == 0 || StringUtils.isNullOrEmpty(mimeTypes[0]);

        if(anyMimeType || getImageMimeTypes(mimeTypes).length > 0){
            types.add(FileChooserType.ImageTaker);
            types.add(FileChooserType.ImageChooser);
        }
        if(anyMimeType || getVideoMimeTypes(mimeTypes).length > 0){
            types.add(FileChooserType.VideoTaker);
            types.add(FileChooserType.VideoChooser);
        }
        if(anyMimeType || containsDocumentExtension(mimeTypes)){
            types.add(FileChooserType.FileChooser);
        }
        return types;
    }

    /**
     * Like the image and video filters, this turns a document MIME type such as
     * "application/pdf" into its extension before matching.
     */
    private static boolean containsDocumentExtension(String[] mimeTypes) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for (String mimeType : mimeTypes) {
            mimeType = mimeType.replaceAll("\\.", ""); // strip all periods, we operate on extension/wildcard.
            // An entry may hold several comma-separated types.
            String[] splitMimeTypes = mimeType.split(",");
            for (String extension : splitMimeTypes) {
                if (mimeTypeMap.hasMimeType(extension)) {
                    extension = mimeTypeMap.getExtensionFromMimeType(extension);
                }
                if (extension == null) {
                    continue;
                }
                String normalizedKey = extension.toLowerCase().trim();
                if (documentExtensions.contains(normalizedKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Implemented by activities and fragments to receive updates when the user chooses a file type
     */
    public interface FileChooserTypeSelectionListener {
        /**
         * A file type has been chosen by the user
         * @param chosenType The chosen type
         */
        void onUserChoseType(FileChooserType chosenType);

        /**
         * The user backed out of the file type selection
         */
        void onUserCanceledTypeSelection();
    }

    /**
     * If only one file type will satisfy the request, choose that file type
     * @param callingActivity
     * @param acceptableTypes The acceptable types
     */
    public static void showFileChooserTypeSelectionForActivity(FragmentActivity callingActivity, Set acceptableTypes) {
        // Remove file types the user's device does not have support for
        Iterator typeIterator = acceptableTypes.iterator();

        // The passed set is modified in place, so types without the needed hardware are also gone
        // from the caller's set.
        while (typeIterator.hasNext()) {
            if (!((FileChooserType)typeIterator.next()).hasNecessaryHardware(callingActivity) ) {
                typeIterator.remove();
            }
        }

        // With no usable type nothing is shown and no listener callback is made.
        if (acceptableTypes.size() < 1) {
            // The user has no file handlers that match required file types.
            return;
        }
        else if (acceptableTypes.size() == 1) {
            // The single remaining type skips the selection dialog and goes straight to the
            // permission check.
            FileChooserType selectedType = ((FileChooserType[])acceptableTypes.toArray(new FileChooserType[0]))[0];
            chooseTypeOrRequestPermissionsForActivity(callingActivity, selectedType);
        }
        else {
            FragmentManager fragmentManager = callingActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                // The dialog reports the choice back to the activity, which must implement
                // FileChooserTypeSelectionListener.
                FileChooserTypeSelectionDialogFragment file_chooser = FileChooserTypeSelectionDialogFragment.newInstance(acceptableTypes);
                file_chooser.show(fragmentManager, null);
            }
        }
    }

    /**
     * If only one file type will satisfy the request, choose that file type
     * @param callingFragment
     * @param acceptableTypes The acceptable types
     */
    public static void showFileChooserTypeSelectionForFragment(Fragment callingFragment, Set acceptableTypes) {
        // A detached fragment has no context to test hardware or permissions with, so the request
        // is dropped silently.
        Context fragmentContext = callingFragment.getContext();

        if (fragmentContext == null) {
            // We are detached from the parent activity
            return;
        }

        Iterator typeIterator = acceptableTypes.iterator();

        while (typeIterator.hasNext()) {
            if (!((FileChooserType)typeIterator.next()).hasNecessaryHardware(fragmentContext) ) {
                typeIterator.remove();
            }
        }

        if (acceptableTypes.size() < 1) {
            // The user has no file handlers that match required file types.
            return;
        }
        else if (acceptableTypes.size() == 1) {
            FileChooserType selectedType = ((FileChooserType[])acceptableTypes.toArray(new FileChooserType[0]))[0];
            chooseTypeOrRequestPermissionsForFragment(callingFragment, selectedType);
        }
        else {
            FragmentManager fragmentManager = callingFragment.getFragmentManager();
            if (fragmentManager != null) {
                // The calling fragment is set as the target so the dialog can report the choice
                // back to it.
                FileChooserTypeSelectionDialogFragment file_chooser = FileChooserTypeSelectionDialogFragment.newInstanceWithTarget(acceptableTypes, callingFragment);
                file_chooser.show(fragmentManager, null);
            }
        }
    }

    /**
     * If all permissions have been acquired, chooses a type; otherwise requests necessary permissions
     */
    static void chooseTypeOrRequestPermissionsForActivity(FragmentActivity calling_activity, FileChooserType type) {
        // The activity must implement FileChooserTypeSelectionListener, or the cast throws
        // ClassCastException.
        String[] missing_permissions = type.getMissingPermissions(calling_activity);

        if (missing_permissions.length == 0 ) {
            ((FileUtil.FileChooserTypeSelectionListener)calling_activity).onUserChoseType( type );
        }
        else {

            // The type value is used as the request code so the result handler can map it back
            // with fromValue.
            PermissionUtil.Companion.requestPermissionForActivity(calling_activity, missing_permissions, type.getValue());
        }
    }

    /**
     * If all permissions have been acquired, chooses a type; otherwise requests necessary permissions
     */
    static void chooseTypeOrRequestPermissionsForFragment(Fragment calling_fragment, FileChooserType type) {
        // The fragment must implement FileChooserTypeSelectionListener; its context is assumed
        // attached here.
        String[] missing_permissions = type.getMissingPermissions(calling_fragment.getContext());

        if (missing_permissions.length == 0 ) {
            ((FileUtil.FileChooserTypeSelectionListener)calling_fragment).onUserChoseType( type );
        }
        else {

            PermissionUtil.Companion.requestPermissionForFragment(calling_fragment, missing_permissions, type.getValue());
        }
    }

    /**
     * Handles the result of a file chooser permission request made from an activity.
     * Shows a dialog leading to the app settings when a permission was denied without a rationale.
     */
    public static void onRequestPermissionsResultForActivity(int requestCode, String[] permissions, int[] grantResults, FragmentActivity callingActivity, UserContext userContext) {
        // Request codes are the FileChooserType values passed to the permission request, so a code
        // that maps to no type belongs to another request and is left alone.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) {
            return;
        }

        // An empty result array means the request was interrupted, which is treated the same as a
        // cancel.
        if (grantResults.length > 0) {
            boolean allGranted = true;
            boolean deniedWithoutRationale = false;
            // Any single denial makes the whole request fail; a denial for which the OS would no
            // longer show a rationale means the system prompt will not appear again, so only the
            // settings screen can grant it.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(callingActivity, permissions[i])) {
                        deniedWithoutRationale = true;
                    }
                    allGranted = false;
                }
            }

            if (deniedWithoutRationale) {
                FragmentManager fragmentManager = callingActivity.getSupportFragmentManager();
                DialogFragment dialog = createPermissionErrorDialog(callingActivity, userContext, type);
                // The dialog is added through a transaction rather than shown directly, and the
                // listener is told the selection was canceled either way, so the caller never
                // waits for a file type after a permanent denial.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, null);
                transaction.commitAllowingStateLoss();
                ((FileChooserTypeSelectionListener) callingActivity).onUserCanceledTypeSelection();
            }
            else if (allGranted) {
                ((FileChooserTypeSelectionListener) callingActivity).onUserChoseType(type);
            }
            else {
                ((FileChooserTypeSelectionListener) callingActivity).onUserCanceledTypeSelection();
            }
        }
        else {
            ((FileChooserTypeSelectionListener) callingActivity).onUserCanceledTypeSelection();
        }
    }

    /**
     * Handles the result of a file chooser permission request made from a fragment.
     * Shows a dialog leading to the app settings when a permission was denied without a rationale.
     */
    public static void onRequestPermissionsResultForFragment(int requestCode, String[] permissions, int[] grantResults, Fragment callingFragment, UserContext userContext) {
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) {
            return;
        }

        if (grantResults.length > 0) {
            boolean allGranted = true;
            boolean deniedWithoutRationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!callingFragment.shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedWithoutRationale = true;
                    }
                    allGranted = false;
                }
            }

            // With no context or fragment manager the fragment is detached, so the settings dialog
            // is skipped but the cancel callback still fires.
            if (deniedWithoutRationale) {
                Context fragmentContext = callingFragment.getContext();
                FragmentManager fragmentManager = callingFragment.getFragmentManager();
                if (fragmentContext != null && fragmentManager != null) {
                    DialogFragment dialog = createPermissionErrorDialog(fragmentContext, userContext, type);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(dialog, null);
                    transaction.commitAllowingStateLoss();
                }
                ((FileChooserTypeSelectionListener) callingFragment).onUserCanceledTypeSelection();
            }
            else if (allGranted) {
                ((FileChooserTypeSelectionListener) callingFragment).onUserChoseType(type);
            }
            else {
                ((FileChooserTypeSelectionListener) callingFragment).onUserCanceledTypeSelection();
            }
        }
        else {
            ((FileChooserTypeSelectionListener) callingFragment).onUserCanceledTypeSelection();
        }
    }

    /**
     * Writes a byte array to the file behind the given descriptor.
     * If the given byte array or file descriptor is invalid, the method will quietly return without doing anything.
     *
     * @param descriptor the descriptor of the file to write to
     * @param bytes the data to be written to the given file
     */
    public static void writeBytesToDescriptor(ParcelFileDescriptor descriptor, byte[] bytes) {
        // Return unless we have a valid destination to write to.
        if (descriptor == null || bytes == null || bytes.length == 0) {
            return;
        }

        FileOutputStream outputStream = null;

        try {
            // Derive a file into which we can write from the file descriptor.
            outputStream = new FileOutputStream(descriptor.getFileDescriptor());

            outputStream.write(bytes);

            outputStream.flush();
        }
        catch (IOException ignored) {}
        finally {
            // Closing the stream also closes the file descriptor it wraps.
            GenericUtil.closeQuietly(outputStream);
        }
    }

    /**
     * Opens the app settings screen for this app in the OS
     */
    static void openAppSettings(Context context) {
        startAppDetailsSettings(context);
    }


    /**
     * Opens the App System Details Settings view.
     *
     * @param context The context.
     */
    private static void startAppDetailsSettings(Context context) {
        final Intent filesPermissionSettingsIntent = new Intent();


        filesPermissionSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI so the settings screen opens for this app only.
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);

        filesPermissionSettingsIntent.setData(packageUri);
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws
        // on Android.
        context.startActivity(filesPermissionSettingsIntent);
    }
}
