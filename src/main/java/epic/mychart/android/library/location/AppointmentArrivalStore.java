/*
 * Persists appointments watched for arrival, and per-appointment event trackers, in two private
 * SharedPreferences files opened through the application context. Appointments are keyed by their
 * encrypted org id and stored as the model's encrypted string, which reads turn back into objects
 * through the model's string constructor. Trackers are keyed by the csn run through
 * EncryptionUtil.encryptWithKey, and are parsed from JSON after decryption with the default key.
 * Writes use apply(), so memory changes at once and disk catches up asynchronously.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A singleton for storing location-based appointment data for monitoring appointment arrivals on devices.
 */
public class AppointmentArrivalStore {
    /**
     * Created eagerly. The constructor is public, but every instance reads and writes the same two
     * preferences files, so stored state is shared whichever instance is used.
     */
    private static final AppointmentArrivalStore instance = new AppointmentArrivalStore();
    /**
     * Preferences file holding appointments, one entry per encrypted org id.
     */
    private final String storeName = "epic.mychart.android.library.location.AppointmentArrivalStore";
    /**
     * Preferences file holding serialized trackers, one entry per encrypted csn.
     */
    private final String trackerName = "epic.mychart.android.library.location.AppointmentArrivalTracker";

    public AppointmentArrivalStore() {

    }

    /**
     * Walks every key in the appointments file and rebuilds each non-empty value. Empty values are
     * skipped, but when discardAfterLoad is true they are still removed. For example, three stored
     * keys with one empty value yield two appointments, and a drain removes all three keys.
     */
    private List<MonitoredForArrivalAppointment> loadAppointments(@NonNull Context context, boolean discardAfterLoad) {

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        Set<String> keySet = sharedPref.getAll().keySet();

        List<MonitoredForArrivalAppointment> locAppts = new ArrayList<>();
        SharedPreferences.Editor editor = sharedPref.edit();

        for (String key : keySet) {
            if(sharedPref.contains(key)) {
                // Every value is expected to be a String; SharedPreferences.getString throws
                // ClassCastException for a value of another type.
                String value = sharedPref.getString(key, null);

                if (!StringValidator.isEmpty(value)) {
                    locAppts.add(new MonitoredForArrivalAppointment(value));
                }

                if(discardAfterLoad) {
                    editor.remove(key);
                    editor.apply();
                }
            }
        }

        return locAppts;
    }

    public static AppointmentArrivalStore getInstance() { return instance; }

    public List<MonitoredForArrivalAppointment> getAppointments(@NonNull Context context) {
        return loadAppointments(context, false);
    }

    /**
     * Returns every stored appointment and deletes them all, so a second drain returns an empty
     * list until new appointments are saved.
     */
    public List<MonitoredForArrivalAppointment> drainAppointments(@NonNull Context context) {
        return loadAppointments(context, true);
    }

    /**
     * Stored keys are the encrypted org id (also the geofence request id). Pass isEncrypted true
     * only when the id is already in that form, or the lookup misses.
     */
    public MonitoredForArrivalAppointment getAppointment(@NonNull Context context, @NonNull String csn, boolean isEncrypted) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);

        // A plain id is converted with encryptWithKey here so it can be compared against the
        // stored encrypted keys.
        if(!isEncrypted) {
            csn = EncryptionUtil.encryptWithKey(csn, EncryptionUtil.keyMaterial);
        }

        if(sharedPref.contains(csn)) {
            String appointmentValue = sharedPref.getString(csn, null);

            if(!StringValidator.isEmpty(appointmentValue)) {
                return new MonitoredForArrivalAppointment(appointmentValue);
            }
        }

        // Null covers both an absent key and a stored empty value.
        return null;
    }

    /**
     * A blank csn yields null rather than a fresh tracker, so callers must handle both outcomes.
     */
    public AppointmentArrivalEventTracker getTracker(@NonNull Context context, @NonNull String csn) {
        if(StringUtils.isBlank(csn)) {
            return null;
        }

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(trackerName, Context.MODE_PRIVATE);
        // Encrypted with the same call as in saveTracker, so a tracker is found under the plain
        // csn it was saved with.
        csn = EncryptionUtil.encryptWithKey(csn, EncryptionUtil.keyMaterial);

        if(sharedPref.contains(csn)) {
            String value = sharedPref.getString(csn, "");

            // Any failure while decrypting or parsing falls back to an empty tracker, so an
            // unreadable entry behaves like a missing one; the entry stays in the file.
            try {
                String decrypted = EncryptionUtil.decryptWithDefaultKey(value);
                return GsonUtil.createGson().fromJson(decrypted, AppointmentArrivalEventTracker.class);
            } catch(Exception e) {
                return new AppointmentArrivalEventTracker();
            }
        } else {
            return new AppointmentArrivalEventTracker();
        }
    }

    /**
     * Matches on the appointment's encrypted org id; a missing key leaves the file unchanged.
     */
    void removeAppointment(@NonNull Context context, MonitoredForArrivalAppointment appToRemove) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String key = appToRemove.getEncryptedOrgId();

        SharedPreferences.Editor editor = sharedPref.edit();

        if(sharedPref.contains(key)) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Keyed by the encrypted org id, so saving another appointment of the same organization
     * replaces the earlier entry.
     */
    public void saveAppointment(@NonNull Context context, @NonNull MonitoredForArrivalAppointment appointmentToSave) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String key = appointmentToSave.getEncryptedOrgId();

        SharedPreferences.Editor editor = sharedPref.edit();

        if(sharedPref.contains(key)) {
            editor.remove(key);
        }

        // Stored in the encrypted form that loadAppointments and getAppointment hand back to the
        // model's string constructor.
        editor.putString(key, appointmentToSave.toEncryptedString());
        editor.apply();
    }

    /**
     * A blank csn is ignored, mirroring getTracker's null. The string is stored as given, and
     * getTracker decrypts it with the default key before parsing JSON, so it must already be in
     * that form or later reads return an empty tracker.
     */
    public void saveTracker(@NonNull Context context, @NonNull String csn, @NonNull String serializedTracker) {
        if(StringUtils.isBlank(csn)) {
            return;
        }

        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(trackerName, Context.MODE_PRIVATE);
        csn = EncryptionUtil.encryptWithKey(csn, EncryptionUtil.keyMaterial);

        SharedPreferences.Editor editor = sharedPref.edit();

        if(sharedPref.contains(csn)) {
            editor.remove(csn);
        }

        editor.putString(csn, serializedTracker);
        editor.apply();
    }

}
