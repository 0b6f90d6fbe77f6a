/*
 * Fetches and caches education title lists for each patient or encounter context, so fragments in
 * the same activity can share them. Each get call looks up the MutableLiveData stored for that
 * context. Only the first lookup creates the entry and starts a web-service request, and the
 * request's completion posts the response's list into that entry. Failures go to a single error
 * listener, which callers set beforehand.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.models.GetTitlesResponse;

import java.util.HashMap;
import java.util.Map;

public class EducationTitlesViewModel extends ViewModel {

    /**
     * One LiveData per context key, found by equals and hashCode and never removed, so each key
     * triggers at most one request during the view model's life.
     */
    private Map<PatientContext, MutableLiveData<EducationTitlesList>> patientResults = new HashMap<>();
    private Map<EncounterContext, MutableLiveData<EducationTitlesList>> encounterResults = new HashMap<>();
    /**
     * Replaced by each setErrorListener call; a listener set after a request has failed does not
     * receive that failure.
     */
    private TitlesErrorListener errorListener;

    private void loadPatientTitles(final PatientContext patientContext) {
        // The callback looks up the map again instead of capturing the LiveData; a missing entry
        // is reported as a failure with a null exception.
        EducationServiceProvider.getInstance().getTitlesForPatient("", patientContext)
                .onComplete(new OnWebServiceCompleteListener<GetTitlesResponse>() {
                    @Override
                    public void onWebServiceComplete(GetTitlesResponse r) {
                        MutableLiveData<EducationTitlesList> pager = patientResults.get(patientContext);
                        if (pager == null) {
                            if (errorListener != null) {
                                errorListener.onWebServiceFailed(null);
                            }
                            return;
                        }
                        // postValue delivers the list to the main thread, so this callback may run
                        // on any thread; observers receive the list once the main thread handles
                        // it.
                        pager.postValue(r.getEducationTitlesList());
                    }
                })
                .onError(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        if (errorListener != null) {
                            errorListener.onWebServiceFailed(e);
                        }
                    }
                })
                .run();
    }

    private void loadEncounterTitles(final EncounterContext encounterContext) {
        IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter, no request is made and no error is reported, so the LiveData created
        // by getEncounterTitles stays without a value.
        if (encounter == null) {
            return;
        }

        // The request uses the encounter's identifier and contact serial number, while the result
        // is stored under the whole context.
        String encounterId = encounter.getIdentifier();
        String contactSerialNumber = encounter.getContactSerialNumber();

        EducationServiceProvider.getInstance().getTitlesForEncounter(encounterContext, encounterId, contactSerialNumber)
                .onComplete(new OnWebServiceCompleteListener<GetTitlesResponse>() {
                    @Override
                    public void onWebServiceComplete(GetTitlesResponse r) {
                        MutableLiveData<EducationTitlesList> pager = encounterResults.get(encounterContext);
                        if (pager == null) {
                            if (errorListener != null) {
                                errorListener.onWebServiceFailed(null);
                            }
                            return;
                        }
                        pager.postValue(r.getEducationTitlesList());
                    }
                })
                .onError(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        if (errorListener != null) {
                            errorListener.onWebServiceFailed(e);
                        }
                    }
                })
                .run();
    }

    public LiveData<EducationTitlesList> getEncounterTitles(EncounterContext encounterContext) {
        // The entry is stored before the request starts, so the completion callback finds it, and
        // a repeated call returns the same pending LiveData without a second request.
        MutableLiveData<EducationTitlesList> results = encounterResults.get(encounterContext);
        if (results == null) {
            results = new MutableLiveData<>();
            encounterResults.put(encounterContext, results);

            loadEncounterTitles(encounterContext);
        }
        return results;
    }

    public LiveData<EducationTitlesList> getPatientTitles(PatientContext patientContext) {
        // Uses the same lookup-or-create pattern as getEncounterTitles, keyed by the patient
        // context.
        MutableLiveData<EducationTitlesList> results = patientResults.get(patientContext);
        if (results == null) {
            results = new MutableLiveData<>();
            patientResults.put(patientContext, results);

            loadPatientTitles(patientContext);
        }
        return results;
    }

    public void setErrorListener(TitlesErrorListener listener) {
        errorListener = listener;
    }

    public interface TitlesErrorListener {
        void onWebServiceFailed(@Nullable WebServiceFailedException exception);
    }

}
