package com.brivitra.patientengagement.infectioncontrol.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceLocator;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Data carrier for holding any data associated with health card barcodes.
 */
public class GetCovidBarcodeResponse implements Serializable {

    @SerializedName("LearnMoreLink")
    private CovidResourceLink _learnMoreLink;

    @SerializedName("TestResultsBarcodes")
    private List<byte[]> _testResultBarcodes;

    @SerializedName("VaccineBarcodes")
    private List<byte[]> _vaccineBarcodes;

    /**
     * @return The bitmap representation of the barcode byte array
     */
    public static Bitmap decodeBarcodeBitmap(byte[] barcodeByteArray) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // RGB_565 drops alpha and halves memory per pixel, which is enough for black and white
        // barcode images.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
        // Scaling is off so the bitmap keeps the exact pixel size of the encoded image and barcode
        // modules are not blurred by density scaling.
        decodeOptions.inScaled = false;
        // Throws if the array is null; returns null if the bytes cannot be decoded as an image.
        return BitmapFactory.decodeByteArray(barcodeByteArray, 0, barcodeByteArray.length, decodeOptions);
    }

    /**
     * Static method that creates and returns the webservice used for loading all barcode data for a given patient
     *
     * @param patientContext The patient context to load barcodes for.
     * @return The webservice object
     */
    public static WebService createBarcodeWebService(
            PatientContext patientContext,
            boolean isVaccineExternal,
            String vaccineOrganizationId,
            boolean isTestResultExternal,
            String testResultsOrganizationId
    ) {
        // The second argument is always true here, and the result is cast to WebService, so the
        // API call must return a WebService instance.
        return (WebService) InfectionControlWebServiceLocator.getInstance().getCovidBarcode(patientContext, true, isVaccineExternal, vaccineOrganizationId, isTestResultExternal, testResultsOrganizationId);
    }

    public CovidResourceLink getLearnMoreLink() {
        return _learnMoreLink;
    }

    public List<byte[]> getTestResultBarcodes() {
        return _testResultBarcodes;
    }

    public List<byte[]> getVaccineBarcodes() {
        return _vaccineBarcodes;
    }
}
