package com.brivitra.patientengagement.core.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

/**
 * Abstract class providing shared data calculation fields and functionality to derived model classes
 */
public abstract class LiveModel extends AndroidViewModel {

    /**
     * Enum to define the loading status of a LiveData object
     */
    public static enum LoadingStatus {
        /**
         * UNSPECIFIED is the starting state until a load updates _loadingStatus.
         */
        UNSPECIFIED, LOADING, SUCCESS, FAILURE, CANCELED
    }

    /**
     * Interface for allowing a class to access its model object
     */
    public static interface ILiveModelHolder{
        /**
         * Gets the object's model
         *
         * @return The Model
         */
        LiveModel getLiveModel();
    }

    // This variable can be used to describe the state of the LiveData. It defaults to UNSPECIFIED until it is updated.
    public LoadingStatus _loadingStatus = LoadingStatus.UNSPECIFIED;

    /**
     * LiveModel constructor
     * @param application The Android Application instance
     */
    public LiveModel(Application application){
        // AndroidViewModel keeps the Application, so models can use app context without holding an
        // Activity.
        super(application);
    }

    /**
     * @return The current loading status
     */
    public LoadingStatus getLoadingStatus() { return _loadingStatus; }
}
