/*
 * Builds the preferred-pharmacies request for a list of medication order IDs. It chooses the
 * service namespace and endpoint name from the session's pharmacy filtering feature. With
 * filtering on, it uses the 2018 namespace and a SOAP body that lists each order ID. With
 * filtering off, the 2012 namespace and short endpoint are used, and
 * buildPreferredPharmaciesRequest returns null.
 */
package epic.mychart.android.library.medications;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;
import java.util.ArrayList;

public class PreferredPharmacyRequest {
    /**
     * Each element is cast to String when the request body is built.
     */
    private ArrayList orderIds;

    public PreferredPharmacyRequest(ArrayList orderIds) {
        this.orderIds = orderIds;
    }

    public CustomAsyncTask.Namespace getNamespace() {
        CustomAsyncTask.Namespace namespace;
        boolean pharmacyFiltering = Session.hasFeatures2018(AuthenticateResponse.Available2018Features.PHARMACY_FILTERING);
        if (pharmacyFiltering) {
            namespace = CustomAsyncTask.Namespace.MyChart_2018_Service;
        } else {
            namespace = CustomAsyncTask.Namespace.MyChart_2012_Service;
        }
        return namespace;
    }

    public String getPreferredPharmaciesEndpoint() {
        final boolean pharmacyFiltering = Session.hasFeatures2018(AuthenticateResponse.Available2018Features.PHARMACY_FILTERING);
        return pharmacyFiltering ? "Medications/GetPreferredPharmacies" : "preferredPharmacies";
    }


    /**
     * Returns null when the 2018 namespace is not in use or the builder throws IOException. Each
     * order ID becomes a MedicationForRefill element in the 2011 namespace inside
     * MedicationOrders. An empty ID list gives an empty MedicationOrders element.
     */
    public String buildPreferredPharmaciesRequest() {
        if (!( getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service))) {
            return null;
        }
        try {
            final SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2018_Service);
            requestBuilder.startDocument();
            requestBuilder.startElement("PreferredPharmaciesRequest");
            requestBuilder.startElement("MedicationOrders");
            for (String orderId : (ArrayList<String>)orderIds) {
                // The per-order elements use the 2011 namespace, while the enclosing elements use
                // the builder's 2018 namespace.
                requestBuilder.startNamespacedElement("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
                requestBuilder.writeNamespacedElement("OrderID", orderId, CustomAsyncTask.Namespace.MyChart_2011_Service);
                requestBuilder.endNamespacedElement("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            }
            requestBuilder.endElement("MedicationOrders");
            requestBuilder.endElement("PreferredPharmaciesRequest");
            requestBuilder.endDocument();
            return requestBuilder.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
