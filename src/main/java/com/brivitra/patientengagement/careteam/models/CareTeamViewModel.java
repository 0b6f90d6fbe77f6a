package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.careteam.CareTeamWebServices;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides a LiveData that you can observe for Care Team provider lists.
 *
 * @see CareTeamViewModel#getPatientProviders(Context, PatientContext, CareTeamErrorListener)
 * @see CareTeamViewModel#getEncounterProviders(Context, EncounterContext, CareTeamErrorListener)
 */
public class CareTeamViewModel extends ViewModel {

    /**
     * One LiveData per patient, created on first request and reused, so observers of the same
     * patient share it.
     */
    private Map<PatientContext, MutableLiveData<CareTeamProviderList>> patientLiveData;
    private Map<EncounterContext, MutableLiveData<CareTeamProviderList>> encounterLiveData;
    /**
     * Holds the unlinked organizations from the last successful outpatient fetch; stays null until
     * then.
     */
    private List unlinkedOrganizations;

    public interface CareTeamErrorListener {
        void onFailure(WebServiceFailedException error);
    }

    public List getUnlinkedOrganizations() {
        return unlinkedOrganizations;
    }

    /**
     * Gets the LiveData for outpatient Care Team providers.
     *
     * @param context The {@link Context} used to load the style and resources for this Care Team list.
     * @param patientContext The {@link PatientContext} used to retrieve the Care Team list.
     * @param errorListener The {@link CareTeamErrorListener} that will be notified if the web service call fails.
     * If there is a problem successfully requesting the provider list or with parsing the content of the provider list,
     * this listener will be notified of the failure.
     * Otherwise, the parsed set of Care Team provider list will be stored in the returned LiveData.
     * @return The PatientProviderList LiveData
     */
    public LiveData<CareTeamProviderList> getPatientProviders(@NonNull final Context context,
                                                              @NonNull final PatientContext patientContext,
                                                              @Nullable final CareTeamErrorListener errorListener) {
        if (patientLiveData == null) {
            patientLiveData = new HashMap<>();
        }
        // The outpatient list is fetched only when the LiveData is first created; later calls
        // return the cached value and never refetch.
        if (!patientLiveData.containsKey(patientContext)) {
            patientLiveData.put(patientContext, new MutableLiveData<CareTeamProviderList>());
            fetchOutpatientProviders(context, patientContext, errorListener);
        }
        return patientLiveData.get(patientContext);
    }

    /**
     * Gets the LiveData for encounter-specific Care Team providers.
     *
     * @param context The {@link Context} used to load the style and resources for this Care Team list.
     * @param encounterContext The {@link EncounterContext} used to retrieve the Care Team list.
     * @param errorListener The {@link CareTeamErrorListener} that will be notified if the web service call fails.
     * If there is a problem successfully requesting the provider list or with parsing the content of the provider list,
     * this listener will be notified of the failure.
     * Otherwise, the parsed set of Care Team provider list will be stored in the returned LiveData.
     * @return The CareTeamProviderList LiveData
     */
    public LiveData<CareTeamProviderList> getEncounterProviders(@NonNull final Context context,
                                                                @NonNull final EncounterContext encounterContext,
                                                                @Nullable final CareTeamErrorListener errorListener) {
        if (encounterLiveData == null) {
            encounterLiveData = new HashMap<>();
        }
        if (!encounterLiveData.containsKey(encounterContext)) {
            encounterLiveData.put(encounterContext, new MutableLiveData<CareTeamProviderList>());
        }
        // Unlike the patient path, the encounter list is fetched again on every call, even when
        // its LiveData exists already.
        fetchEncounterProviders(context, encounterContext, errorListener);
        return encounterLiveData.get(encounterContext);
    }

    private void fetchOutpatientProviders(final Context context,
                                          final PatientContext patientContext,
                                          final CareTeamErrorListener errorListener) {
        final WebService<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse> webService = (WebService<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse>) CareTeamWebServices.getWebServiceAPI().getOutpatientProviders(patientContext, new String[0], new String[0], true, true);
        webService.setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetOutpatientProvidersResponse>() {
            @Override
            public void onWebServiceComplete(ICareTeamWebServiceAPI.GetOutpatientProvidersResponse getOutpatientProvidersResponse) {
                // A response or provider array that is null is reported as WebUnknownError and
                // nothing is posted, so the LiveData keeps its old value.
                if (getOutpatientProvidersResponse != null && getOutpatientProvidersResponse.getProviders() != null) {
                    // Stored before posting, so observers of the new list can already read
                    // getUnlinkedOrganizations.
                    setUnlinkedOrganizations(webService.getUnlinkedOrganizations());
                    postPatientProviders(patientContext, new CareTeamProviderList(context, getOutpatientProvidersResponse.getProviders()));
                } else {
                    if (errorListener != null) {
                        errorListener.onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                    }
                }
            }
        })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        if (errorListener != null) {
                            errorListener.onFailure(e);
                        }
                    }
                }).run();
    }


    private void fetchEncounterProviders(final Context context,
                                         final EncounterContext encounterContext,
                                         final CareTeamErrorListener errorListener) {
        // Without an encounter no request is made; the listener gets a RequestParsingError and the
        // LiveData stays unchanged.
        if (encounterContext.getEncounter() == null) {
            if (errorListener != null) {
                errorListener.onFailure(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "IPEEncounter is required."));
            }
            return;
        }
        // Picks the request by feature flag; a null organization falls back to the older request.
        boolean isSupported2019 =
                encounterContext.getOrganization() != null &&
                        encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019);
        if (isSupported2019) {
            WebService<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse> webService =
                    (WebService<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse>) CareTeamWebServices.getWebServiceAPI().
                            getEncounterProviders2019(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getIdentifierType(), true);
            webService.setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse>() {
                @Override
                public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse getEncounterSpecificProvidersResponse) {
                    if (getEncounterSpecificProvidersResponse != null && getEncounterSpecificProvidersResponse.getProviders() != null) {
                        postEncounterProviders(encounterContext, new CareTeamProviderList(context, getEncounterSpecificProvidersResponse.getProviders()));
                    } else {
                        if (errorListener != null) {
                            errorListener.onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                        }
                    }
                }
            })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            if (errorListener != null) {
                                errorListener.onFailure(e);
                            }
                        }
                    }).run();
        } else {
            WebService<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018> webService =
                    (WebService<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018>) CareTeamWebServices.getWebServiceAPI().
                            getEncounterProviders2018(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getIdentifierType(), true);
            webService.setCompleteListener(new OnWebServiceCompleteListener<ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018>() {
                @Override
                public void onWebServiceComplete(ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018 getEncounterSpecificProvidersResponse2018) {
                    if (getEncounterSpecificProvidersResponse2018 != null && getEncounterSpecificProvidersResponse2018.getProviders() != null) {
                        postEncounterProviders(encounterContext, new CareTeamProviderList(context, getEncounterSpecificProvidersResponse2018.getProviders()));
                    } else {
                        if (errorListener != null) {
                            errorListener.onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
                        }
                    }
                }
            })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            if (errorListener != null) {
                                errorListener.onFailure(e);
                            }
                        }
                    }).run();
        }
    }

    private void setUnlinkedOrganizations(List unlinkedOrganizations) {
        this.unlinkedOrganizations = unlinkedOrganizations;
    }

    private void postPatientProviders(PatientContext patientContext, CareTeamProviderList careTeamProviderList) {
        updatePatientLiveData(patientContext, careTeamProviderList);
    }

    private void postEncounterProviders(EncounterContext encounterContext, CareTeamProviderList careTeamProviderList) {
        updateEncounterLiveData(encounterContext, careTeamProviderList);
    }

    /**
     * Recreates the map or entry if it is missing, so a result is not lost when it arrives for a
     * context with no LiveData yet.
     */
    private void updatePatientLiveData(PatientContext patientContext, CareTeamProviderList careTeamProviderList) {
        if (patientLiveData == null) {
            patientLiveData = new HashMap<>();
        }
        if (!patientLiveData.containsKey(patientContext)) {
            patientLiveData.put(patientContext, new MutableLiveData<CareTeamProviderList>());
        }
        patientLiveData.get(patientContext).setValue(careTeamProviderList);
    }

    private void updateEncounterLiveData(EncounterContext encounterContext, CareTeamProviderList careTeamProviderList) {
        if (encounterLiveData == null) {
            encounterLiveData = new HashMap<>();
        }
        if (!encounterLiveData.containsKey(encounterContext)) {
            encounterLiveData.put(encounterContext, new MutableLiveData<CareTeamProviderList>());
        }
        encounterLiveData.get(encounterContext).setValue(careTeamProviderList);
    }
}
