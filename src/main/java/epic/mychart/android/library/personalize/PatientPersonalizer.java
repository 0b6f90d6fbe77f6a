package epic.mychart.android.library.personalize;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.classes.WPAPIPersonManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Class which provides common methods to help support personalizing the profile in MyChart.
 */
public final class PatientPersonalizer {

    private PatientPersonalizer() {
    }

    /**
     * Interface for handling a server response when clearing, removing, or updating a patient photo
     */
    public interface PhotoListener {
        /**
         * Should be called by a PhotoListener when it succeeds at clearing, removing, or updating a
         * patient photo.
         */
        void onSucceeded();

        /**
         * Should be called by a PhotoListener when it fails at clearing, removing, or updating a
         * patient photo.
         */
        void onFailed();
    }

    /**
     * Interface for handling a server response when updating a patient status
     */
    public interface PatientFlagListener {
        /**
         * Should be called by a PatientFlagListener when it succeeds at updating a
         * patient status.
         */
        void onSucceeded();

        /**
         * Should be called by a PatientFlagListener when it fails at updating a
         * patient status.
         */
        void onFailed();
    }

    /**
     * Interface for handling a server response when setting a patient's display name
     */
    public interface DisplayNameListener {
        /**
         * Should be called by a DisplayNameListener when it succeeds at setting a
         * patient's display name.
         */
        void onSucceeded();

        /**
         * Should be called by a DisplayNameListener when it fails at setting a
         * patient's display name.
         */
        void onFailed();
    }

    /**
     * Returns true if personalization features are enabled in the MyChart API.
     * They are always enabled.
     *
     * @return Returns true if personalization features are enabled in the MyChart API
     */
    public static boolean isEnabled() {
        // Always true, so the isEnabled checks in this class never fail.
        return true;
    }

    /**
     * @return True if preferences editing is available and the user is a Patient that allows Personalization
     */
    public static boolean isPersonalizeEnabled() {
        // Requires both server-side preference editing and the PERSONALIZE permission for the
        // current patient.
        return isPreferencesEditAvailable() && Session.matchesPatient("PERSONALIZE", Session.getUserAsPatient());
    }

    /**
     * @return True if preferences editing is unavailable, or the user is a Patient that allows Photo Upload and Personalization
     */
    public static boolean isPhotoUploadEnabled() {
        // Without server preference editing, photos are always allowed because they are stored
        // only locally; otherwise both PHOTOUPLOAD and PERSONALIZE are required.
        return !(isPreferencesEditAvailable()) || (Session.matchesPatient("PHOTOUPLOAD", Session.getUserAsPatient()) && Session.matchesPatient("PERSONALIZE", Session.getUserAsPatient()));
    }

    static void writePhotoStream(Context context, OutputStream stream, int patientIndex, Uri localUri) throws IOException {
        writePhotoRequest(context, stream, patientIndex, localUri);
    }

    /**
     * Uploads photo as a stream to the server given a Uri.
     *
     * @return AsyncTask (CustomAsyncTask) for the upload.
     */
    @SuppressWarnings({"deprecation"})
    private static AsyncTask uploadPatientPhoto(final Context context, final int patientIndex, final Uri uri, final PhotoListener listener) {
        // The photo is streamed through postDataStream rather than built as one string, so the
        // image is not held in memory as a whole request.
        CustomAsyncTask asyncTask = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object object) {
                handleStatusResponse((String)object);
            }

            @Override
            public void onError(ServerResponse errorResponse) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            public void handleStatusResponse(String response) {
                if (listener == null) {
                    return;
                }

                String statusText = XmlUtil.getElementText(response, "Status");
                // Only a Status of exactly "0" counts as failure; a missing Status element is
                // treated as success.
                if ("0".equals(statusText)) {
                    listener.onFailed();
                } else {
                    listener.onSucceeded();
                }
            }
        });
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        asyncTask.postDataStream("preferences/setMyChartPatientPhoto", new StreamWritable() {
            @Override
            public void writeTo(OutputStream stream) {
                try {
                    writePhotoStream(context, stream, patientIndex, uri);
                } catch (IOException exception) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        }, -1);
        return asyncTask;
    }

    /**
     * Returns true if the current user can personalize their MyChart profile.
     * This does NOT check whether personalization is enabled in the MyChart API.
     * That can be determined by isEnabled()
     *
     * @return Returns true if the current user can personalize their MyChart profile
     */
    public static boolean canPersonalize() {
        // Unlike isPersonalizeEnabled, this is true whenever the session has no provider photos,
        // even without the PERSONALIZE permission.
        return Session.matchesPatient("PERSONALIZE", Session.getUserAsPatient()) || !Session.hasProviderPhotos();
    }

    public static boolean isPreferencesEditAvailable() {
        return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.PREFERENCES_EDIT);
    }

    /**
     * Remove the patient photo from the server. If you wish to update the photo, instead call
     * {@link #setPatientPhoto} with a non-null URI.
     *
     * @param patientIndex - the patient's index
     * @param listener - A PhotoListener to handle the server's response
     * @return a CustomAsyncTask for removing patient photo
     */
    private static AsyncTask removePatientPhoto(int patientIndex, final PhotoListener listener) {
        CustomAsyncTask removeProfilePicTask = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object object) {
                handleStatusResponse((String)object);
            }

            @Override
            public void onError(ServerResponse errorResponse) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            public void handleStatusResponse(String response) {
                if (listener == null) {
                    return;
                }

                String statusText = XmlUtil.getElementText(response, "Status");
                if ("0".equals(statusText)) {
                    listener.onFailed();
                } else {
                    listener.onSucceeded();
                }
            }
        });
        removeProfilePicTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try {
            // If building the request fails, onFailed is called and the task is returned without
            // posting.
            removeProfilePicTask.post("preferences/removeMyChartPatientPhoto", buildRemovePhotoRequest(patientIndex), -1);
        } catch (IOException ioException) {
            if (listener != null) {
                listener.onFailed();
            }
        }
        return removeProfilePicTask;
    }

    /**
     * Updates the local patient status for the given patient.
     *
     * @param patient       The patient whose status is updated
     * @param patientStatus The new patient status
     * @param listener      A listener to handle a success or failure
     */
    public static void updatePatientStatus(IWPPatient patient, final int patientStatus, final PatientFlagListener listener) {
        if (!isEnabled()) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        // This is a local-only save; no server request is made.
        boolean success = ActivityUtil.savePatientStatus(patientStatus, patient.getAccountId());
        if (listener != null) {
            if (success) {
                listener.onSucceeded();
            } else {
                listener.onFailed();
            }
        }
    }

    /**
     * Sets the patient's display name on the server.
     * If the given displayName is blank, this method will call the provided listener's onFailed method and return.
     *
     * @param patient     The patient whose display name is to be set
     * @param displayName The new display name
     * @param listener    A DisplayNameListener to handle the server response for setting display name
     * @return a CustomAsyncTask for setting patient display name
     */
    public static AsyncTask setPatientDisplayName(final IWPPatient patient, String displayName, final DisplayNameListener listener) {
        if (!isPersonalizeEnabled()) {
            if (listener != null) {
                listener.onFailed();
            }
            return null;
        }

        // Validate display name
        if (StringUtils.isBlank(displayName)) {
            if (listener != null) {
                listener.onFailed();
            }
            return null;
        }

        String trimmedDisplayName = displayName.trim();
        // The name is capped at 20 characters, then trimmed again so a cut landing on a space
        // leaves no trailing blank. For example, a 25-character name whose 20th character is a
        // space comes out at 19 characters.
        if (trimmedDisplayName.length() > 20) {
            trimmedDisplayName = trimmedDisplayName.substring(0, 20).trim();
        }
        final String finalDisplayName = trimmedDisplayName;

        // A patient not found in the session returns null after onFailed.
        int patientIndex = Session.indexOfPatient(patient);
        if (patientIndex < 0) {
            if (listener != null) {
                listener.onFailed();
            }
            return null;
        }

        return sendDisplayName(patientIndex, finalDisplayName,
                new DisplayNameListener() {
                    @Override
                    public void onSucceeded() {
                        // The local nickname is updated only after the server accepts the name, so
                        // a failed request never changes the local state.
                        if (patient instanceof PatientAccess) {
                            ((PatientAccess) patient).setNickname(finalDisplayName);
                        }
                        boolean success = ActivityUtil.saveNickname(finalDisplayName, patient.getAccountId());
                        if (listener != null) {
                            if (success) {
                                listener.onSucceeded();
                            } else {
                                listener.onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
    }

    /**
     * Sends a request to the server to set the display name of the given patient.
     *
     * @param patientIndex - the patient's index
     * @return a CustomAsyncTask for sending patient display name
     */
    @SuppressWarnings({"deprecation"})
    private static AsyncTask sendDisplayName(int patientIndex, String displayName, final DisplayNameListener listener) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object object) {
                handleStatusResponse((String) object);
            }

            @Override
            public void onError(ServerResponse errorResponse) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            public void handleStatusResponse(String response) {
                if (listener == null) {
                    return;
                }

                String status = XmlUtil.getElementText(response, "Status");
                if ("0".equals(status)) {
                    listener.onFailed();
                } else {
                    listener.onSucceeded(); //Response didn't fail, so must have succeeded
                }
            }
        });
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try {
            asyncTask.post("preferences/setPatientDisplayName",
                    buildDisplayNameRequest(patientIndex, displayName));
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed();
            }
        }

        return asyncTask;
    }

    /**
     * Sets the patient's photo on the server.
     * <p>
     * If the URI is null or Uri.EMPTY, the patient photo is removed instead of updated.
     *
     * @param patient  The patient whose photo is to be set
     * @param uri      The local URI of the photo to be updated
     * @param listener A PhotoListener to handle the server's response
     * @return a CustomAsyncTask for setting patient photo
     */
    public static AsyncTask setPatientPhoto(Context context, final IWPPatient patient, final Uri uri, final PhotoListener listener) {
        if (!isPhotoUploadEnabled()) {
            if (listener != null) {
                listener.onFailed();
            }
            return null;
        }

        // A null person list returns null without calling the listener, unlike the other early
        // exits.
        if (WPAPIPersonManager.getPersonList() == null) {
            return null;
        }

        final int index = WPAPIPersonManager.getPersonList().indexOf(patient);
        if (index < 0) {
            if (listener != null) {
                listener.onFailed();
            }
            return null;
        }

        // Without server preference editing, the photo is saved or cleared only on the device,
        // synchronously, and no task is returned.
        if (!isPreferencesEditAvailable()) {
            boolean success;
            // Reference comparison with Uri.EMPTY, so an equal but distinct empty Uri is treated
            // as a real photo.
            if (uri == null || uri == Uri.EMPTY) {
                success = ActivityUtil.clearPatientPhoto(patient.getAccountId(), index);
                if (success) {
                    Session.clearPatientPhotoUri(index);
                }
            } else {
                success = ActivityUtil.savePatientPhoto(uri, patient.getAccountId(), index);
            }

            if (listener != null) {
                if (success) {
                    listener.onSucceeded();
                } else {
                    listener.onFailed();
                }
            }

            return null;
        } else if (uri == null || uri == Uri.EMPTY) {
            // The local copy is cleared only after the server confirms removal.
            return removePatientPhoto(index, new PhotoListener() {
                @Override
                public void onSucceeded() {
                    boolean success = ActivityUtil.clearPatientPhoto(patient.getAccountId(), index);
                    if (success) {
                        Session.clearPatientPhotoUri(index);
                    }

                    if (listener != null) {
                        if (success) {
                            listener.onSucceeded();
                        } else {
                            listener.onFailed();
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        } else {
            return uploadPatientPhoto(context, index, uri, new PhotoListener() {
                @Override
                public void onSucceeded() {
                    boolean success = ActivityUtil.savePatientPhoto(uri, patient.getAccountId(), index);
                    if (listener != null) {
                        if (success) {
                            listener.onSucceeded();
                        } else {
                            listener.onFailed();
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        }
    }

    /**
     * Builds the SOAP request for removing a patient's photo.
     *
     * @param patientIndex - the patient's index
     */
    private static String buildRemovePhotoRequest(int patientIndex) throws IOException {
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        requestBuilder.startDocument();
        requestBuilder.startTag("RemovePatientPhotoRequest");
        requestBuilder.addElement("PatientIndex", Integer.toString(patientIndex));
        requestBuilder.endTag("RemovePatientPhotoRequest");
        requestBuilder.endDocument();

        return requestBuilder.toString();
    }

    /**
     * Builds the SOAP request for setting a patient's display name.
     *
     * @param patientIndex - the patient's index
     */
    private static String buildDisplayNameRequest(int patientIndex, String displayName) throws IOException {
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        requestBuilder.startDocument();
        requestBuilder.startTag("SetPatientDisplayNameRequest");
        requestBuilder.addElement("PatientIndex", Integer.toString(patientIndex));
        requestBuilder.addElement("DisplayName", displayName);
        requestBuilder.endTag("SetPatientDisplayNameRequest");
        requestBuilder.endDocument();

        return requestBuilder.toString();
    }

    private static void writePhotoRequest(Context context, OutputStream stream, int patientIndex, Uri localUri) throws IOException {
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        // Written straight into the caller's stream as UTF-8; the writer is not closed here, so
        // the stream's owner controls closing.
        requestBuilder.setOutput(new OutputStreamWriter(stream, "UTF-8"));
        requestBuilder.startDocument();
        requestBuilder.startTag("SetPatientPhotoRequest");
        requestBuilder.addElement("PatientIndex", Integer.toString(patientIndex));
        requestBuilder.startTag("Photo");
        requestBuilder.startTag("Data");
        // The file type is always sent as JPG, whatever the source image format.
        requestBuilder.writeUriContent(context, localUri, true);
        requestBuilder.endTag("Data");
        requestBuilder.addElement("FileType", "JPG");
        requestBuilder.endTag("Photo");
        requestBuilder.endTag("SetPatientPhotoRequest");
        requestBuilder.endDocument();
    }
}
