package epic.mychart.android.library.healthlinks;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the SOAP body that uploads external readings. The readings list is copied in the
 * constructor, so later changes to the caller's list do not affect the request.
 */
public final class ExternalReadingsRequest
{
    private final String deviceId;
    private final String externalLinkId;
    private final List readings = new ArrayList();
    private final boolean wifiOnly;
    private final String enabledRows;
    private final boolean manualSync;
    private final FlowsheetReadingExternalSource externalSource;

    public ExternalReadingsRequest(String deviceId, String externalLinkId, List readings, boolean wifiOnly, String enabledRows, boolean manualSync, FlowsheetReadingExternalSource externalSource)
    {
        this.deviceId = deviceId;
        this.externalLinkId = externalLinkId;
        this.readings.clear();
        this.readings.addAll(readings);
        this.wifiOnly = wifiOnly;
        this.enabledRows = enabledRows;
        this.manualSync = manualSync;
        this.externalSource = externalSource;
    }

    String buildRequestXml() throws IOException
    {
        // A blank patient key, a blank link id or no readings gives "" and no request at all.
        if (StringUtils.isBlank(deviceId) || StringUtils.isBlank(externalLinkId) || readings.isEmpty())
        {
            return "";
        }

        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2014_Service);

        // Add the namespaces, root element, and open the body.
        builder.openRequest();

        // Add extra namespaces.
        builder.addNamespace("i", "http://www.w3.org/2001/XMLSchema-instance");
        // Dictionary namespace used by the key/value pairs in the metadata elements below.
        builder.addNamespace("dict", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");

        // Open the AddExternalReadingsRequest element.
        builder.openElement("AddExternalReadingsRequest");

        // Provide the external link ID element.
        builder.addElement("ExternalLinkID", externalLinkId);

        // Set the readings
        builder.openElement("Readings");

        Iterator it = readings.iterator();
        while (it.hasNext())
        {
            FlowsheetReading reading = (FlowsheetReading) it.next();

            // Open the NewFlowsheetReading element.
            builder.openElement("NewFlowsheetReading");

            // We need to use a different element based on what type of data we are sending to the server.
            switch (reading.getValueType())
            {
                // Any value type other than these three adds no value element, yet the reading is
                // still sent.
                case STRING:
                    builder.addElement("StringValue", reading.getStringValue());
                    break;
                case NUMERIC:
                    builder.addElement("NumericValue", reading.toValueString(false));
                    break;
                case CUSTOM_LIST:
                    builder.addElement("CustomListValue", reading.getStringValue());
                    break;
            }

            // Add the element for the time it was taken, as well as for whether the reading is edited.
            builder.addElement("InstantTaken", DateUtil.formatDateType(null, reading.getTakenTime(), DateUtil.DateFormatType.SERVER));
            // Readings synced from an external source are always sent as unedited.
            builder.addElement("IsEdited", "false");

            // Nil the line element.
            builder.addNillableElement("Line", null, true);

            // Add in the StrictMetadata element.
            builder.openElement("StrictMetadata");
            // The patient key travels under the fixed key "1" in the strict metadata.
            builder.addKeyValuePair("1", deviceId);
            builder.closeElement("StrictMetadata");

            // Add in the LooseMetadata element.
            builder.openElement("LooseMetadata");
            // Any source other than Health Connect is labelled Google Fit.
            builder.addKeyValuePair("SourceName", externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT ? "Health Connect" : "Google Fit");
            builder.addKeyValuePair("NetworkType", wifiOnly ? "WiFi Only" : "WiFi and Cellular");
            builder.addKeyValuePair("EnabledRows", enabledRows);

            // The original source text is added only when the reading has a formatted value.
            if (!StringUtils.isBlank(reading.getFormattedValue()))
            {
                builder.addKeyValuePair("OriginalSource", reading.getFormattedValue());
            }
            builder.closeElement("LooseMetadata");

            // Add in the ExternalSource.
            builder.addElement("ExternalSource", String.valueOf(externalSource.getValue()));

            // Add in the DataType for this reading.
            builder.addElement("DataType", String.valueOf(reading.getConceptId()));

            // Add TimeZone info
            builder.addElement("TimeZone", TimeZone.getDefault().getID());

            // Close the NewFlowsheetReading element.
            builder.closeElement("NewFlowsheetReading");
        }

        // Close the Readings element.
        builder.closeElement("Readings");

        // Add in the DevicePlatform.
        builder.addElement("DevicePlatform", String.valueOf(externalSource.getValue()));

        // Add in IsManualSync.
        builder.addElement("IsManualSync", String.valueOf(manualSync));

        // Close the AddExternalReadingsRequest element.
        builder.closeElement("AddExternalReadingsRequest");

        // Close the root element and envelope.
        builder.closeRequest();

        // Build the request and return.
        return builder.toString();
    }
}
