/*
 * Holds pharmacy options that parseXml reads from one XML element. Free-text pharmacy, owning
 * pharmacy and pickup date/time default to true, and integrated-only defaults to false, until an
 * element sets them. The getters return the parsed values, except that the owning-pharmacy check
 * also consults the session's pharmacy filtering feature.
 */
package epic.mychart.android.library.medications;

import android.text.TextUtils;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Encapsulates settings for pharmacies.
 */
public class PharmacySettings implements XmlItemParser {
    private String mailingAddress;
    private boolean allowFreeTextPharmacy = true;
    private boolean includeOwningPharmacy = true;
    private boolean showPickupDateTime = true;
    private boolean integratedOnly;

    /**
     * Null before parseXml runs. Afterwards it is an empty list when the XML has no
     * PreferredPharmacies element.
     */
    private ArrayList preferredPharmacies;

    public String getMailingAddress() {
        return mailingAddress;
    }

    public ArrayList getPreferredPharmacies() {
        return preferredPharmacies;
    }

    public boolean isShowPickupDateTime() {
        return showPickupDateTime;
    }

    public boolean isIntegratedOnly() {
        return integratedOnly;
    }

    public boolean isAllowFreeTextPharmacy() {
        return allowFreeTextPharmacy;
    }

    public boolean isOwningPharmacyIncluded() {
        // The owning-pharmacy flag is the parsed value, or true when the XML omitted it.
        boolean showInIwantTo = includeOwningPharmacy;
        boolean featureEnabled = Session.hasFeatures2018(AuthenticateResponse.Available2018Features.PHARMACY_FILTERING);

        // if feature enabled, don't show owning pharmacy
        if (featureEnabled) {
            return false;
        }

        return showInIwantTo;
    }

    @Override
    public void parseXml(XmlPullParser xmlParser, String rootItemName) throws IOException, XmlPullParserException {
        // Reads events until the parser leaves rootItemName. Names are lowercased with Locale.US,
        // so matching ignores case the same way on every device locale. Elements with other names
        // are passed over.
        int eventType = xmlParser.next();
        while(XmlUtil.isInElement(xmlParser, eventType, rootItemName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(xmlParser).toLowerCase(Locale.US);
                switch (name)
                {
                    case "mailingaddress":
                        ArrayList<String> mailingAddressLineList = new ArrayList<>();
                        XmlUtil.readStringList(xmlParser, eventType, mailingAddressLineList, "MailingAddress");
                        // Address lines are joined with newline characters. For example, lines "A"
                        // and "B" become "A", a newline, then "B", and no lines give an empty
                        // string.
                        mailingAddress = TextUtils.join("\n", mailingAddressLineList);
                        break;
                    case "integratedonly":
                        // Boolean.parseBoolean gives true only for "true" in any letter case. Any
                        // other text, including empty text, gives false.
                        integratedOnly = Boolean.parseBoolean(xmlParser.nextText());
                        break;
                    case "allowfreetextpharmacy":
                        allowFreeTextPharmacy = Boolean.parseBoolean(xmlParser.nextText());
                        break;
                    case "preferredpharmacies":
                        // Parses the nested Pharmacy items until the closing PreferredPharmacies
                        // tag and keeps only the resulting item list.
                        preferredPharmacies = XmlUtil.parseResultFromParser(xmlParser, "Pharmacy", "PreferredPharmacies", Pharmacy.class).getItems();
                        break;
                    case "includeowningpharmacy":
                        includeOwningPharmacy = Boolean.parseBoolean(xmlParser.nextText());
                        break;
                    case "showpickupdatetime":
                        showPickupDateTime = Boolean.parseBoolean(xmlParser.nextText());
                        break;
                }
            }
            eventType = xmlParser.next();
        }
        // Guarantees a non-null list after parsing, so callers of getPreferredPharmacies can
        // iterate without checking.
        if (preferredPharmacies == null) {
            preferredPharmacies = new ArrayList(0);
        }
    }
}
