/*
 * Supplies a VideoResponse for a requested video through a LiveData holder that survives
 * configuration changes. A new holder and a web request are created only when no holder exists or
 * the loaded video differs from the one requested. The request runs only if the user's
 * organization offers HOW_TO_VIDEOS, and its result or a null on failure is published to the
 * holder. The static helpers report that a video was opened or handled, using the user context
 * from the application component, and fire those calls without listeners.
 */
package com.brivitra.patientengagement.core.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * ViewModel for loading GeneratedVideo objects
 */
public class VideoResponseViewModel extends ViewModel {

    /**
     * Null until the first getVideoLiveData call, and replaced when another video is requested.
     * The callbacks write to this field, not to the holder that existed when their request
     * started.
     */
    private MutableLiveData<VideoResponse> liveData;

    public LiveData<VideoResponse> getVideoLiveData(UserContext userContext, String videoURL) {
        // A holder whose value is still null, because loading is pending or failed, is reused for
        // any video. For example, after "A" loads, asking for "A" returns the same holder, while
        // asking for "B" creates a new one and starts a request.
        if ((liveData == null) || (liveData.getValue() != null && !liveData.getValue().getVideoName().equals(videoURL))) {
            liveData = new MutableLiveData<>();
            loadVideo(userContext, videoURL);
        }
        return liveData;
    }

    // VideoResponse webservice call to get the GeneratedVideo object associated with videoURL
    private void loadVideo(UserContext userContext, String videoURL)
    {
        // A missing organization or unavailable feature means no request is made and the holder's
        // value is never set.
        if (userContext.getOrganization() != null &&
                userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
            WebService<VideoResponse> webService = VideoResponse.createService(userContext, videoURL);

            // Set the callback for the webService's completion
            webService.setCompleteListener( (VideoResponse response) -> {
                // Publishes the parsed response through setValue to observers of the current
                // holder.
                onVideoLoaded(response);
            });
            webService.setErrorListener( (WebServiceFailedException ex) -> {
                // The exception is discarded; observers receive null and cannot tell a failure
                // from an empty result.
                onVideoError(ex);
            });

            // Execute the webService call.
            webService.run();
        }
    }

    private void onVideoLoaded(VideoResponse response) {
        liveData.setValue(response);
    }

    private void onVideoError(WebServiceFailedException ex){
        liveData.setValue(null);
    }

    /**
     * Silently does nothing unless the application component, the user context and an organization
     * with HOW_TO_VIDEOS are all present.
     */
    public static void trackVideoOpened(String videoId) {
        IApplicationComponentAPI componentAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentAPI != null && componentAPI.getUserContext() != null) {
            UserContext userContext = componentAPI.getUserContext();
            if (userContext.getOrganization() != null &&
                    userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                WebService webService = (WebService)GeneratedVideoWebServiceAPI
                        .getInstance().logVideoView(userContext, "Android", videoId);
                // Fire-and-forget: no listeners are set, so the outcome is ignored.
                webService.run();
            }
        }
    }

    /**
     * Uses the same gating as trackVideoOpened but sends setVideoHandled for the video id.
     */
    public static void trackVideoClosed(String videoId) {
        IApplicationComponentAPI componentAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentAPI != null && componentAPI.getUserContext() != null) {
            UserContext userContext = componentAPI.getUserContext();
            if (userContext.getOrganization() != null &&
                    userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                WebService webService = (WebService)GeneratedVideoWebServiceAPI
                        .getInstance().setVideoHandled(userContext, "Android", videoId);
                webService.run();
            }
        }
    }
}
