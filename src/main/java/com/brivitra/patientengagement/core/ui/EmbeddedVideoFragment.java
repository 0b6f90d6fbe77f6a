/*
 * Shows a web page in a dialog's web view so that a video player on that page can run. newInstance
 * keeps the address in the fragment's arguments. onCreateView sets up the web view and loads that
 * address, and onDestroyView tears the web view down. The player field is only set between those
 * two calls.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

/**
 * Plays a video from its web address in a dialog.
 */
public class EmbeddedVideoFragment extends DialogFragment {
    private static final String KEY_VIDEO_URL = "EmbeddedVideoFragment#KEY_VIDEO_URL";

    private WebView player;

    /**
     * The address goes into the arguments bundle rather than a field, so it is still there when
     * the system recreates the fragment from its arguments.
     */
    public static EmbeddedVideoFragment newInstance(String videoUrl) {
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_embedded_video_fragment, container, false);
        player = view.findViewById(R.id.wp_embedded_video_player);
        // Video players in web pages need scripts, and should start when the page asks them to.
        player.getSettings().setJavaScriptEnabled(true);
        player.getSettings().setMediaPlaybackRequiresUserGesture(false);
        player.setWebChromeClient(new WebChromeClient());
        player.setWebViewClient(new CoreWebViewClient());
        // With no arguments or no address, the web view stays blank and nothing loads.
        String videoUrl = getArguments() != null ? getArguments().getString(KEY_VIDEO_URL) : null;
        if (videoUrl != null) {
            player.loadUrl(videoUrl);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the playback along with the page.
        player.destroy();
        // Dropping the reference keeps the destroyed web view from being used or held while the
        // fragment outlives its view.
        player = null;
        super.onDestroyView();
    }
}
