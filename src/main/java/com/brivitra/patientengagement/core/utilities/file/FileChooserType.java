package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the type of file chooser to call for a selected type.
 * <p>
 * Exposes utility methods to retrieve data associated with each type
 * </p>
 */
public enum FileChooserType {
    /**
     * The integer values 10–14 are stored in fragment arguments and mapped back by fromValue, so
     * they must stay unique and in step with that switch.
     */
    ImageTaker(10, R.string.wp_core_filechooser_takenewphoto, R.string.wp_core_permissions_photo_take_error_message),
    ImageChooser(11, R.string.wp_core_filechooser_choosephoto, R.string.wp_core_permissions_photo_select_error_message),
    VideoTaker(12, R.string.wp_core_filechooser_takenewvideo, R.string.wp_core_permissions_video_take_error_message),
    VideoChooser(13, R.string.wp_core_filechooser_choosevideo, R.string.wp_core_permissions_video_select_error_message),
    FileChooser(14, R.string.wp_core_filechooser_choosefile, R.string.wp_core_permissions_file_select_error_message);

    private final int _value;
    private final int _buttonText;
    private final int _permissionErrorMessage;

    FileChooserType(int value, int buttonText, int permissionErrorMessage) {
        _value = value;
        _buttonText = buttonText;
        _permissionErrorMessage = permissionErrorMessage;
    }

    /**
     * Get the associated type for the given integer value.
     *
     * @param value The integer value representing a {@link FileChooserType} to return.
     * @return The {@link FileChooserType} associated with the given value, or {@code null} if none can be found.
     */
    public static FileChooserType fromValue(int value) {
        // An unknown value returns null, and callers skip it. This keeps stale or foreign values
        // from failing.
        switch (value) {
            case 10:
                return ImageTaker;
            case 11:
                return ImageChooser;
            case 12:
                return VideoTaker;
            case 13:
                return VideoChooser;
            case 14:
                return FileChooser;
            default:
                return null;
        }
    }

    /**
     * Choosers need storage permissions and takers need camera permissions. A null result means
     * nothing is required.
     */
    private String[] getRequiredPermissions(){
        switch (this){
            case FileChooser:
                return PermissionGroup.STORAGE.getPermissions();
            case ImageChooser:
                return PermissionGroup.STORAGE.getPermissions();
            case ImageTaker:
                return PermissionGroup.CAMERA.getPermissions();
            case VideoChooser:
                return PermissionGroup.STORAGE.getPermissions();
            case VideoTaker:
                return PermissionGroup.CAMERA.getPermissions();
            default:
                return null;
        }
    }

    int getButtonText() {
        return _buttonText;
    }

    /**
     * Returns only the permissions not yet granted. A null context or no required permissions
     * gives an empty array, never null.
     */
    String[] getMissingPermissions(Context context){
        String[] perms = getRequiredPermissions();
        List<String> missingPerms = new ArrayList<>();
        if(context == null || perms == null) {
            return missingPerms.toArray(new String[0]);
        }
        for(String perm : perms){
            int hasPerm = ContextCompat.checkSelfPermission(context, perm);
            if(hasPerm != PackageManager.PERMISSION_GRANTED) missingPerms.add(perm);
        }
        return missingPerms.toArray(new String[0]);
    }

    int getPermissionErrorMessage() {
        return _permissionErrorMessage;
    }

    /**
     * Every type shares the same error title; only the message differs per type.
     */
    int getPermissionErrorTitle() {
        return R.string.wp_core_permissions_error_title;
    }

    public int getValue(){
        return _value;
    }

    /**
     * Determine if the hardware necessary for this type is available.
     *
     * @param context A {@link Context} that can be used to determine hardware availability.
     * @return true if the hardware is available for this type, false otherwise.
     */
    boolean hasNecessaryHardware(Context context) {
        // Takers need both a camera and mounted external storage; choosers need only mounted
        // storage. A null context fails for takers only, because choosers never touch it.
        switch (this) {
            case ImageTaker:
            case VideoTaker:
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                        && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            case ImageChooser:
            case VideoChooser:
            case FileChooser:
                return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            default:
                return false;
        }
    }
}
