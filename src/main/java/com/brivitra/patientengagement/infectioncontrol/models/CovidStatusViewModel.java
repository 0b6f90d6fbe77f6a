/*
 * Keeps a patient's COVID status in a LiveData that screens can observe. The first getCovidStatus
 * call creates the holder and starts a web service load, and later calls return the same holder
 * without loading again, so the patient context they pass is ignored. On success the service's
 * unlinked organizations are copied onto the status before it is published; on failure null is
 * published.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class CovidStatusViewModel extends ViewModel {
    /**
     * Holds a CovidStatus, or null after a failed load.
     */
    private MutableLiveData<CovidStatus> statusLiveData;

    private void loadCovidStatus(PatientContext patientContext) {
        final WebService getCovidStatusWebService = CovidStatus.getWebService(patientContext);

        getCovidStatusWebService.setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object output) {
                onStatusLoaded((CovidStatus) output);
            }

            public void onStatusLoaded(CovidStatus covidStatus) {
                // The unlinked organizations are read from the service object rather than the
                // parsed output, so they are attached here before any observer sees the status.
                covidStatus.setUnlinkedOrganizations(getCovidStatusWebService.getUnlinkedOrganizations());
                statusLiveData.setValue(covidStatus);
            }
        });

        getCovidStatusWebService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                statusLiveData.setValue(null);
            }
        });

        getCovidStatusWebService.run();
    }

    public LiveData<CovidStatus> getCovidStatus(PatientContext patientContext) {
        // Lazy creation: only the first caller's patient context starts a load, and later callers
        // share its result.
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData<CovidStatus>();
            loadCovidStatus(patientContext);
        }
        return statusLiveData;
    }

    public void reloadCovidStatus(PatientContext patientContext) {
        // Precondition: getCovidStatus must have run first, because the load's listeners write
        // into statusLiveData.
        loadCovidStatus(patientContext);
    }

    public void updateCovidStatus(CovidStatus covidStatus) {
        // Same precondition as reloadCovidStatus; the value is published directly to all observers
        // without any web service call.
        statusLiveData.setValue(covidStatus);
    }
}
