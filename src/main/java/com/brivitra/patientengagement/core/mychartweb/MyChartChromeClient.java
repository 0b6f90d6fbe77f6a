/*
 * Connects a WebView's chrome events to the hosting fragment: file uploads, geolocation prompts,
 * page permission requests and before-unload dialogs. An upload starts in onShowFileChooser, which
 * saves the WebView callback and accepted types, then either gives them to an upload component or
 * asks the fragment to pick a chooser type. getUploadIntent builds the intent for that type, and
 * onFileUploadActivityFinished takes its result, ending in onFileReceived or cancelUpload. Both
 * permission flows use launchers registered during construction, so the client must be built
 * before the fragment reaches STARTED. The saved upload callback is answered and then cleared, so
 * a later result finds it null and treats the upload as already ended.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IWebUploadComponentAPI;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler;
import com.brivitra.patientengagement.core.utilities.LocationUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.Map;
import java.util.Set;

/**
 * The type parameter makes the fragment both a Fragment, for its context and result launchers, and
 * the listener that FileUtil reports the user's chooser-type pick to.
 */
public class MyChartChromeClient<WebFragment extends Fragment & FileUtil.FileChooserTypeSelectionListener> extends WebChromeClient {
    private final WebFragment _webFragment;
    private final GeolocationPermissions _geolocationPermissions;
    /**
     * Set by onShowFileChooser and cleared once onFileReceived or cancelUpload answers it; null
     * means no upload is open.
     */
    private ValueCallback<Uri[]> _uploadFilePathCallback;
    /**
     * Accept types from the page's file input, reused by getUploadIntent for the image and video
     * chooser intents.
     */
    private String[] _requestedFileTypes;
    /**
     * Destination the capture intent writes to, set by getUploadIntent; onFileReceived reads it
     * for capture types instead of the result intent's data.
     */
    private Uri _tempMediaUri;
    /**
     * Launcher for page permission requests; its result only triggers grantOrDeny on the last
     * saved handler.
     */
    private ActivityResultLauncher resultLauncher;
    /**
     * Handler returned for the latest onPermissionRequest; a newer request replaces it.
     */
    private WebkitPermissionRequestHandler webkitPermissionInstance;

    /**
     * Holds the one pending geolocation prompt: the origin and callback to answer, plus when the
     * last prompt started, for the 3-second throttle.
     */
    private class GeolocationPermissions {
        private String origin = null;
        private android.webkit.GeolocationPermissions.Callback callback = null;
        private long lastPromptTime = 0;

        private ActivityResultLauncher permissionLauncher;
        GeolocationPermissions() {
            // AndroidX allows result launchers to be registered only before the fragment is
            // STARTED. Once the fragment is started, the launcher stays null and
            // onGeolocationPermissionsShowPrompt returns at once.
            if (_webFragment != null && _webFragment.getActivity() != null && !_webFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                permissionLauncher = _webFragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));
            }
        }
        private void onPermissionResult(Map results) {
            if (origin != null && callback != null) {
                Context context = _webFragment.getContext();
                // Access is allowed only with a context, device location services on and every
                // requested permission granted; for example, permissions granted with location off
                // gives false.
                boolean allow = context != null && LocationUtil.isLocationEnabled(context) && PermissionUtil.areAllGranted(results);

                // The final false tells WebView not to retain the decision, so the origin is asked
                // again next time.
                callback.invoke(origin, allow, false);
            }
        }
    }

    public MyChartChromeClient(Fragment webFragment) {
        //noinspection unchecked
        _webFragment = (WebFragment) webFragment;
        // Built after _webFragment is set, since the inner class's constructor reads that field.
        _geolocationPermissions = new GeolocationPermissions();
        // Registered without a lifecycle check, so constructing the client after the fragment is
        // STARTED makes this call throw.
        resultLauncher = webFragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPermissionsResult(result));
    }

    private void onPermissionsResult(Map results){
        // The per-permission results are not read here; the saved handler decides whether to grant
        // or deny.
        if(webkitPermissionInstance != null){
            webkitPermissionInstance.grantOrDeny();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> callback,
                                     FileChooserParams fileChooserParams){
        // Without a context no chooser can be shown, and returning false leaves the request to
        // WebView.
        if (_webFragment.getContext() == null) {
            return false;
        }

        // Allow us to accept a null return value from getAcceptTypes(), which is annotated as
        // non-null even though it actually can return null
        //noinspection ConstantConditions
        _uploadFilePathCallback = callback;
        _requestedFileTypes = fileChooserParams.getAcceptTypes();
        if (_requestedFileTypes == null) {
            // Cleared so no later step answers a request this client declined.
            _uploadFilePathCallback = null;
            return false;
        }

        // Check if it should be sent to a component first
        IWebUploadComponentAPI uploadApi =
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.WebUploadBridging, IWebUploadComponentAPI.class);
        // A component that returns true has taken over the callback and types. Returning true
        // tells WebView the callback will be answered later.
        if (uploadApi != null && uploadApi.onShowFileChooser(_webFragment.getActivity(), _uploadFilePathCallback, _requestedFileTypes)) {
            return true;
        }

        // If not, then try the default core logic
        Set<FileChooserType> validTypes =
                FileUtil.getChooserTypesForMimeTypes(_requestedFileTypes);

        // Ask to give us FileChooserTypeSelectionListener callback the user's choice
        FileUtil.showFileChooserTypeSelectionForFragment(_webFragment, validTypes);
        // True even though the user's pick is still pending; the callback stays saved until
        // onFileReceived or cancelUpload answers it.
        return true;
    }

    /**
     * Resets the WebClient to prepare for a new upload.  This is essential whenever an upload is
     * cancelled before completion, in which case we provide an empty response to the callback.
     */
    public void cancelUpload() {
        if (_uploadFilePathCallback != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[] { });
            _uploadFilePathCallback = null;
        }
        // Cleared even when no callback was pending, so getUploadIntent cannot reuse types from an
        // earlier request.
        _requestedFileTypes = null;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
        // Needs the launcher that the GeolocationPermissions constructor registers only before the
        // fragment started.
        if (_webFragment == null || _webFragment.getContext() == null || _geolocationPermissions.permissionLauncher == null) {
            return;
        }

        // Example: a prompt at 10,000 ms and another at 11,500 ms differ by 1,500, which is under
        // 3,000, so the second counts as recent. A lastPromptTime of 0 means no prompt has been
        // made yet.
        boolean recentlyPrompted =
                _geolocationPermissions.lastPromptTime != 0
                        && System.currentTimeMillis() - _geolocationPermissions.lastPromptTime < 3000;
        boolean alreadyHasPermission =
                //noinspection ResourceType
                androidx.core.content.ContextCompat.checkSelfPermission(_webFragment.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // A request is launched unless the page prompted again within 3 seconds while permission
        // is still missing. With permission already held, the launch always goes ahead, and its
        // result arrives in onPermissionResult.
        if (!recentlyPrompted || alreadyHasPermission) {
            // A newer prompt overwrites the saved origin and callback before the earlier result
            // comes back.
            _geolocationPermissions.lastPromptTime = System.currentTimeMillis();
            _geolocationPermissions.origin = origin;
            _geolocationPermissions.callback = callback;
            PermissionUtil.Companion.requestPermissionGroup(_webFragment.getContext(),
                    PermissionGroup.LOCATION,
                    _geolocationPermissions.permissionLauncher);
        } else {
            // Prompted within the last few seconds and still without permission: deny right away
            callback.invoke(origin, false, false);
        }
    }

    public void onFileUploadActivityFinished(ActivityResult activityResult, FileChooserType type) {
        // A null type, or any result other than RESULT_OK such as the user backing out, cancels
        // the upload.
        if (type != null && activityResult.getResultCode() == Activity.RESULT_OK) {
            onFileReceived(type, activityResult.getData());
        } else {
            cancelUpload();
        }
    }

    void onFileReceived(FileChooserType type, Intent intent) {
        // If _uploadFilePathCallback is null, we have already cancelled the upload.
        if (_uploadFilePathCallback == null) {
            // A result that arrives after cancellation cannot be delivered, so the user sees an
            // error toast instead.
            Toast.makeText(_webFragment.getContext(),
                    R.string.wp_core_filechooser_attachmenterror,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Uri chosenFileUri = null;
        // Capture intents write to the Uri prepared in getUploadIntent, so that saved Uri is the
        // file; chooser intents return the picked Uri in the intent data.
        if (type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker) {
            chosenFileUri = _tempMediaUri;
        } else if (intent != null) {
            chosenFileUri = intent.getData();
        }

        // A missing Uri still answers the callback, with an empty array, so the request is closed
        // either way.
        if (chosenFileUri != null) {
            _uploadFilePathCallback.onReceiveValue(new Uri[]{ chosenFileUri });
        } else {
            _uploadFilePathCallback.onReceiveValue(new Uri[0]);
        }

        // Cleared after answering, so a repeated result takes the toast branch above.
        _uploadFilePathCallback = null;
        _requestedFileTypes = null;
    }

    public Intent getUploadIntent(FileChooserType type) {
        Context context = _webFragment.getContext();
        // Returns null without a context, and nothing is cancelled here in that case.
        if (context == null) {
            return null;
        }

        switch (type) {
            case ImageTaker:
                // The Uri is kept for onFileReceived, which reads it in place of the capture
                // result's data.
                _tempMediaUri = FileUtil.createTempImageUri(context);
                if (_tempMediaUri != null) {
                    return FileUtil.createImageCaptureIntent(_tempMediaUri);
                }
                // A null Uri leaves the switch and reaches the cancelUpload below.
                break;
            case VideoTaker:
                _tempMediaUri = FileUtil.createTempVideoUri(context);
                if (_tempMediaUri != null) {
                    return FileUtil.createVideoCaptureIntent(_tempMediaUri);
                }
                break;
            case FileChooser:
                return FileUtil.createLocalFileIntent();
            case ImageChooser:
                // Passes the accept types saved by onShowFileChooser; they are null if
                // cancelUpload has already run.
                return FileUtil.createImageChooserIntent(_requestedFileTypes);
            case VideoChooser:
                return FileUtil.createVideoChooserIntent(_requestedFileTypes);
            default:
                // Any other chooser type returns null without cancelling the upload.
                return null;
        }

        // No temporary media file could be created, so stop the upload request
        cancelUpload();
        return null;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // We don't want to forward the warning to the client to prompt, so we confirm the prompt
        result.confirm();
        return true; //return true so that there isn't a default dialog popup.
    }

    @Override
    public void onPermissionRequest(PermissionRequest request){
        // The request goes to the permission helper only when the host is an AppCompatActivity.
        // The returned handler is kept so onPermissionsResult can finish the request after the
        // user answers.
        if (_webFragment != null && _webFragment.getActivity() != null) {
            if (_webFragment.getActivity() instanceof AppCompatActivity){
                webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest((AppCompatActivity) _webFragment.getActivity(), request, resultLauncher);
            }
        }
    }
}
