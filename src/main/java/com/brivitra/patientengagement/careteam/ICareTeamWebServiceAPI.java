/*
 * Declares the care team request factory contract and the response shapes that the JSON response
 * processors fill. Each factory method returns an IWebService typed with its response class, and
 * Gson SerializedName annotations map the JSON keys Provider, Providers and Success onto private
 * fields read back through getters. Encounter provider lists come in 2018 and 2019 forms with
 * different provider models, while both bio versions share one response class.
 */
package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.google.gson.annotations.SerializedName;

public interface ICareTeamWebServiceAPI {
    /**
     * Bio detail reply for one provider, shared by the 2018 and 2019 bio requests.
     */
    class GetEncounterSpecificProviderBioResponse {
        @SerializedName("Provider")
        private EncounterSpecificProviderBioDetails _provider;
        /**
         * Returns the object as Gson filled it; it stays null when the reply has no Provider key.
         */
        public EncounterSpecificProviderBioDetails getProvider() {
            return _provider;
        }
    }

    IWebService<GetEncounterSpecificProviderBioResponse> getEncounterProviderBioDetails2018(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerId);

    /**
     * Holds the server's Success flag for a status update; no getter is declared for it here.
     */
    class UpdateProviderCareTeamStatusResponse {
        @SerializedName("Success")
        private boolean _success;
    }

    IWebService<UpdateProviderCareTeamStatusResponse> updateProviderCareTeamStatus(PatientContext patientContext, String providerId, ProviderCareTeamStatus status);

    /**
     * 2019 encounter list reply; getProviders returns the parsed array, or null when the Providers
     * key is absent.
     */
    class GetEncounterSpecificProvidersResponse {
        @SerializedName("Providers")
        private EncounterSpecificListableProvider[] _providers;
        public EncounterSpecificListableProvider[] getProviders() {
            return _providers;
        }
    }

    IWebService<GetEncounterSpecificProvidersResponse> getEncounterProviders2019(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, boolean shouldGetRTLSProviders);

    IWebService<GetEncounterSpecificProviderBioResponse> getEncounterProviderBioDetails2019(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerId);

    /**
     * Outpatient list reply; the Providers array is filled by Gson and returned without copying.
     */
    class GetOutpatientProvidersResponse {
        @SerializedName("Providers")
        private OutpatientProvider[] _providers;

        public OutpatientProvider[] getProviders() {
            return _providers;
        }
    }

    IWebService<GetOutpatientProvidersResponse> getOutpatientProviders(PatientContext patientContext, String[] sources, String[] actions, boolean showExternal, boolean isPrimaryStandalone);

    /**
     * 2018 encounter list reply; it differs from the 2019 shape only in using
     * EncounterSpecificListableProvider2018 elements.
     */
    class GetEncounterSpecificProvidersResponse2018 {
        @SerializedName("Providers")
        private EncounterSpecificListableProvider2018[] _providers;
        public EncounterSpecificListableProvider2018[] getProviders() {
            return _providers;
        }
    }

    IWebService<GetEncounterSpecificProvidersResponse2018> getEncounterProviders2018(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, boolean shouldGetRTLSProviders);
}
