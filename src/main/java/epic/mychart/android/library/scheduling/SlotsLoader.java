package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.ValueCallback2;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class which loads slots for a given date.
 */
public class SlotsLoader {

    /**
     * This holds only the latest request; calling load again replaces it, and cancel then affects
     * only the new one.
     */
    private CustomAsyncTask task;

    /**
     * Reason for visit index sent with the request.
     */
    private final long reasonForVisitIndex;

    /**
     * Whether to use teams, sent with the request.
     */
    private final boolean useTeams;

    /**
     * Provider IDs mapped to lists of department IDs, sent with the request.
     */
    private final HashMap providerDepartments;

    /**
     * Slot date this loader will be filling slots.
     */
    private SlotDate slotDate;


    public SlotsLoader(long reasonForVisitIndex, SlotDate slotDate, boolean useTeams, HashMap providerDepartments) {
        this.reasonForVisitIndex = reasonForVisitIndex;
        this.useTeams = useTeams;
        this.providerDepartments = providerDepartments;
        this.slotDate = slotDate;
    }

    /**
     * Start and end dates are the same day, so each request covers exactly one SlotDate.
     */
    private String buildRequestXml() {
        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtil.openTagWithNamespace("SlotsRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));
        builder.append(XmlUtil.wrapElement("ReasonForVisitIndex", Long.toString(reasonForVisitIndex)));

        // Build StartDate & EndDate
        builder.append(XmlUtil.wrapElement("StartDate", DateUtil.formatDateType(null, slotDate.getDate(), DateUtil.DateFormatType.SERVER_DATE)));
        // An empty providerDepartments map still sends an empty ProviderDepartments element.
        builder.append(XmlUtil.wrapElement("EndDate", DateUtil.formatDateType(null, slotDate.getDate(), DateUtil.DateFormatType.SERVER_DATE)));

        builder.append(XmlUtil.wrapElement("UseTeams", useTeams ? "true" : "false"));

        // Build ProviderDepartments
        builder.append(XmlUtil.openTag("ProviderDepartments"));
        // The keys must be Strings and each value an ArrayList of String department ids, or the
        // casts below throw.
        Set<String> theKeys = providerDepartments.keySet();
        // Build the SlotRequestProviders
        for(String key : theKeys){
            builder.append(XmlUtil.openTag("SlotRequestProvider"));
            builder.append(XmlUtil.wrapElement("ProviderID", key));
            // Build the Departments
            builder.append(XmlUtil.openTag("Departments"));
            ArrayList departments = (ArrayList)providerDepartments.get(key);
            for (Object department : departments) {
                String theDepartment = (String) department;
                builder.append(XmlUtil.openTag("SlotDepartment"));
                builder.append(XmlUtil.wrapElement("ID", theDepartment));
                // Department Name is always sent empty; only the ID is filled in.
                builder.append(XmlUtil.wrapElement("Name", ""));
                builder.append(XmlUtil.wrapEndTag("SlotDepartment"));
            }
            builder.append(XmlUtil.wrapEndTag("Departments"));
            builder.append(XmlUtil.wrapEndTag("SlotRequestProvider"));
        }

        builder.append(XmlUtil.wrapEndTag("ProviderDepartments"));

        builder.append(XmlUtil.wrapEndTag("SlotsRequest"));
        return builder.toString();
    }

    /**
     * Cancels load request.
     */
    public void cancel() {
        // Status is reset only when the cancel succeeds; a task that has already finished keeps
        // whatever status it set.
        if ((task != null) && task.cancel(false)) {
            if (slotDate != null) {
                // Set status to Unknown so the date can be loaded again.
                slotDate.setStatus(SlotDate.SlotStatus.Unknown);
            }
        }
    }

    public SlotDate getSlotDate() {
        return slotDate;
    }

    /** Start asynchronous loading.
     *
     * @param activity MyChart activity to which this loader is attached.
     * @param callback Callback that will be called with updated slot date when loading completes.
     */
    public void load(final MyChartActivity activity, final ValueCallback2 callback) {
        // Both callbacks act on the slotDate held when they run, so calling setSlotDate during a
        // request changes which date gets the result.
        task = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void onResponse(Object response) throws XmlPullParserException {
                parseSlots((String)response);
            }

            public void parseSlots(String response) throws XmlPullParserException {
                XmlPullParser parser = XmlUtil.createPullParser(response);
                ServerList slotList = XmlUtil.parseResultFromParser(parser, "Slot", "Slots", Slot.class);
                // On success the status is not touched here; the appointments are stored and the
                // callback receives the same SlotDate object.
                slotDate.setAppointments(slotList.getItems());

                callback.accept(slotDate);
            }

            @Override
            public void onError(ServerResponse response) {
                // Set status to unknown to allow to retry.
                slotDate.setStatus(SlotDate.SlotStatus.Unknown);

                // Passing false along with the error response is how the activity is told about
                // this failure.
                activity.onDeviceLoadFailed(response, false);
            }
        });
        // Progress is shown per date in the date strip instead of as a full-screen overlay.
        task.setShowProgress(false); // no progress overlay
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        task.post("scheduling/slots", buildRequestXml(), Session.getCurrentUserIndex());
    }

    public void setSlotDate(SlotDate slotDate) {
        this.slotDate = slotDate;
    }
}
