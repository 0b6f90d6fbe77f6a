package com.brivitra.patientengagement.core.component;

import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

/**
 * Interface to interact with the web upload component
 */
public interface IWebUploadComponentAPI extends IComponentAPI {

    /**
     * Shows a file chooser for a web upload.
     *
     * @param activity         The current activity
     * @param filePathCallback The callback to receive the chosen files
     * @param acceptedTypes    The accepted file types
     * @return whether the file chooser is handled
     */
    boolean onShowFileChooser(FragmentActivity activity, ValueCallback filePathCallback, String[] acceptedTypes);

}
