/*
 * Holds one parsed medications response in one of two shapes. One is a server list of medications
 * with a possibly-filtered flag; the other is a list of community medications grouped per
 * organization. parseXml walks the child elements of theName and reads a session feature flag once
 * at the start. That flag decides which of the two parsers sees every start tag, so a single parse
 * fills only one shape. In the community path, each medication is linked to its group's
 * OrganizationInfo.
 */
package epic.mychart.android.library.medications;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedicationListResponse implements XmlItemParser {
    private ServerList medicationList;
    private boolean possiblyFiltered;

    /**
     * Final and never reassigned. setCommunityMedications replaces its contents in place, so a
     * list already obtained from the getter sees the new items.
     */
    private final List communityMedications = new ArrayList();

    public List getCommunityMedications() {
        return communityMedications;
    }

    public ServerList getMedicationList() {
        return medicationList;
    }

    public boolean getPossiblyFiltered() {
        return possiblyFiltered;
    }

    public void setCommunityMedications(final List value) {
        communityMedications.clear();
        communityMedications.addAll(value);
    }

    public void setPossiblyFiltered(final boolean theValue) {
        possiblyFiltered = theValue;
    }

    public void setMedicationList(final ServerList theValue) {
        medicationList = theValue;
    }

    @Override
    public void parseXml(final XmlPullParser thePullParser, final String theName) throws IOException, XmlPullParserException {
        int aEventType = thePullParser.next();
        // Read once per parse. With the flag set, possiblyfiltered and medications tags are
        // ignored; without it, communitymedications is ignored.
        boolean isH2GEnabled = SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);

        // Loops until the parser leaves the element named theName and acts only on start tags. The
        // next() at the bottom advances past every other event.
        while (XmlUtil.isInElement(thePullParser, aEventType, theName)) {
            if (aEventType == XmlPullParser.START_TAG) {
                // The cleaned local name is matched against the case labels below, which are all
                // lower-case.
                String aName = StringValidator.cleanString(XmlUtil.getLocalName(thePullParser));

                if (isH2GEnabled) {
                    parseCommunityMedications(thePullParser, aName);
                }
                else {
                    parseMedications(thePullParser, aName);
                }
            }

            aEventType = thePullParser.next();
        }
    }

    /**
     * The linking loop runs on every start tag, not only after communitymedications. Repeating it
     * sets the same OrganizationInfo again on the same medications.
     */
    private void parseCommunityMedications(final XmlPullParser thePullParser, final String theName) {
        switch (theName) {
            case "communitymedications": {
                setCommunityMedications(XmlUtil.parseResultFromParser(thePullParser, "CommunityMedication", "CommunityMedications", CommunityMedication.class).getItems());
                break;
            }
        }

        List aCommunityMedications = getCommunityMedications();
        if (aCommunityMedications != null) {
            for (CommunityMedication aResource : (List<CommunityMedication>) aCommunityMedications) {
                OrganizationInfo aOrgInfo = aResource.getOrganizationInfo();
                List aMeds = aResource.getMedications();
                if (aMeds != null) {
                    for (Medication aMed : (List<Medication>) aMeds) {
                        // Links each medication to the organization of the group that contains it.
                        aMed.setOrganizationInfo(aOrgInfo);
                    }
                }
            }
        }
    }

    private void parseMedications(final XmlPullParser thePullParser, final String theName) throws IOException, XmlPullParserException {
        switch (theName) {
            case "possiblyfiltered": {
                // Boolean.parseBoolean returns true only for the text true, ignoring case;
                // anything else, including empty text, gives false.
                setPossiblyFiltered(Boolean.parseBoolean(thePullParser.nextText()));
                break;
            }
            case "medications": {
                setMedicationList(XmlUtil.parseResultFromParser(thePullParser, "Medication", "Medications", Medication.class));
                break;
            }
        }
    }
}
