package com.brivitra.patientengagement.infectioncontrol.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;

import java.util.List;

/**
 * Web service definitions for the InfectionControl endpoint.
 */
public interface InfectionControlWebServiceApi {


    
    /**
     * <p>Web service for method: getCovidStatus</p>
     * <p>
     * The signature for this web service is:
     * /[PatientIndex]/InfectionControl/GetCovidStatus
     * </p>
     *
     * @param context The patient context used for the URL, token and headers. May be null.
     *
     * @return The configured web service.
     */
    public IWebService getCovidStatus( PatientContext context,String platform,boolean loadExternal,boolean clientSupportsHtgSync);
    


    
    /**
     * <p>Web service for method: reconcileCovidVaccination</p>
     * <p>
     * The signature for this web service is:
     * /[PatientIndex]/InfectionControl/ReconcileCovidVaccination
     * </p>
     *
     * @param context The patient context used for the URL, token and headers. May be null.
     *
     * @return The configured web service.
     */
    public IWebService reconcileCovidVaccination( PatientContext context,boolean isExternal,String organizationId,ReconciledVaccine reconciledVaccine,boolean reloadCovidStatus,List oldAdministeredVaccines);
    


    
    /**
     * <p>Web service for method: queryImmunizationRegistry</p>
     * <p>
     * The signature for this web service is:
     * /[PatientIndex]/InfectionControl/QueryImmunizationRegistry
     * </p>
     *
     * @param context The patient context used for the URL, token and headers. May be null.
     *
     * @return The configured web service.
     */
    public IWebService queryImmunizationRegistry( PatientContext context,boolean dismissQueryBanner);
    


    
    /**
     * <p>Web service for method: getCovidPdf</p>
     * <p>
     * The signature for this web service is:
     * /[PatientIndex]/InfectionControl/GetCovidPDF
     * </p>
     *
     * @param context The patient context used for the URL, token and headers. May be null.
     *
     * @return The configured web service.
     */
    public IWebService getCovidPdf( PatientContext context,boolean isExternal,String organizationId);
    


    
    /**
     * <p>Web service for method: queryAndSyncExternalCovidVaccines</p>
     * <p>
     * The signature for this web service is:
     * /[PatientIndex]/InfectionControl/QueryAndSyncExternalCovidVaccines
     * </p>
     *
     * @param context The patient context used for the URL, token and headers. May be null.
     *
     * @return The configured web service.
     */
    public IWebService queryAndSyncExternalCovidVaccines( PatientContext context,boolean dismissQueryBanner,boolean updateShouldIncludeHtgSync,boolean updateShouldIncludeRegistryQuery,boolean isProcessKickOff,List organizations,boolean hasVaccineSyncDisabledOrganizations);
    


    
    /**
     * <p>Web service for method: getCovidWalletExport</p>
     * <p>
     * The signature for this web service is:
     * /[PatientIndex]/InfectionControl/GetCovidWalletExport
     * </p>
     *
     * @param context The patient context used for the URL, token and headers. May be null.
     *
     * @return The configured web service.
     */
    public IWebService getCovidWalletExport( PatientContext context,boolean isVaccineExternal,String vaccineOrganizationId,boolean isTestResultExternal,String testResultsOrganizationId);
    


    
    /**
     * <p>Web service for method: getCovidBarcode</p>
     * <p>
     * The signature for this web service is:
     * /[PatientIndex]/InfectionControl/GetCovidBarcode
     * </p>
     *
     * @param context The patient context used for the URL, token and headers. May be null.
     *
     * @return The configured web service.
     */
    public IWebService getCovidBarcode( PatientContext context,boolean shouldGenerateBarcodes,boolean isVaccineExternal,String vaccineOrganizationId,boolean isTestResultExternal,String testResultsOrganizationId);
    


    
}
