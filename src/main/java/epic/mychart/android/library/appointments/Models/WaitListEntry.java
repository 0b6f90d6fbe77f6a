/*
 * Models one wait-list entry: its identifiers, current and linked appointments, a list of offers,
 * and organization info. It can be filled from XML or restored from a Parcel. Both paths link
 * every offer back to this entry and make sure orgInfo is present. The valid offer that sorts
 * first, as chosen by getSelectedOffer, drives both ordering (compareTo) and equality (equals).
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wait list entry and its offers
 */

public class WaitListEntry implements IParcelable, Comparable<WaitListEntry> {
    private String csn, appointmentRequestId;
    private AutoWaitListAppointment currentAppointment, linkedAppointment;
    /**
     * Final and created by both constructors. The 3 is only an initial capacity, not a limit.
     */
    private final ArrayList<Offer> offers;
    private OrganizationInfo orgInfo;

    /**
     * Entries with no valid selected offer sort before the others. If neither entry has one, the
     * result is still -1. When both have one, the two offers' own compareTo decides. Each call
     * sorts both entries' offer lists through getSelectedOffer.
     */
    @Override
    public int compareTo(WaitListEntry waitListEntry) {
        Offer otherOffer = waitListEntry.getSelectedOffer();
        Offer offer = getSelectedOffer();
        if (offer == null) {
            return -1;
        }
        if (otherOffer == null) {
            return 1;
        }
        return offer.compareTo(otherOffer);
    }

    public WaitListEntry() {
        this.offers = new ArrayList<>(3);
    }

    /**
     * Supplies a default OrganizationInfo with an empty ID and external set to false whenever none
     * was parsed or unparcelled. Because getOrgInfo calls this first, it never returns null.
     */
    private void initOrgInfo() {
        if (orgInfo == null) {
            orgInfo = new OrganizationInfo();
            orgInfo.setOrganizationID("");
            orgInfo.setExternal(false);
        }
    }

    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>() {
        public WaitListEntry createFromParcel(Parcel in) {
            return new WaitListEntry(in);
        }

        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: csn, request id, current appointment, linked
     * appointment, offers, orgInfo. The loop that follows links each unparcelled offer back to
     * this entry.
     */
    public WaitListEntry(Parcel in) {
        csn = in.readString();
        appointmentRequestId = in.readString();
        currentAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        linkedAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());
        offers = new ArrayList<>(3);
        in.readTypedList(offers, Offer.CREATOR);

        orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        for (Offer offer : offers) {
            if (offer != null) {
                offer.setWaitListEntry(this);
            }
        }
        initOrgInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(csn);
        dest.writeString(appointmentRequestId);
        dest.writeParcelable(currentAppointment, flags);
        dest.writeParcelable(linkedAppointment, flags);
        dest.writeTypedList(offers);
        // Goes through getOrgInfo so the default organization is written when none was set.
        dest.writeParcelable(getOrgInfo(), flags);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String tag;
        int eventType = xpp.next();
        while(XmlUtil.isInElement(xpp, eventType, endTag)) {
            if(eventType == XmlPullParser.START_TAG) {
                tag = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                    switch (tag) {
                        case "csn":
                            csn = xpp.nextText();
                            break;
                        case "appointmentrequestid":
                            appointmentRequestId = xpp.nextText();
                            break;
                        case "offers":
                            // The nested Offers element is parsed into Offer items, with "Offer"
                            // as each item's tag. Each item is linked back and appended, so a
                            // second Offers element would add to the list rather than replace it.
                            List<Offer> results = XmlUtil.parseResultFromParser(xpp, "Offer", "Offers", Offer.class).getResults();
                            for (Offer offer : results) {
                                offer.setWaitListEntry(this);
                                offers.add(offer);
                            }
                            break;
                        case "currentappointment":
                            // A nil element leaves the appointment null. hasNoLinkedAppointment
                            // relies on this for the linked one.
                            if (!XmlUtil.isNilElement(xpp)) {
                                currentAppointment = new AutoWaitListAppointment();
                                currentAppointment.parseXml(xpp, "CurrentAppointment");
                            }
                            break;
                        case "linkedappointment":
                            if (!XmlUtil.isNilElement(xpp)) {
                                linkedAppointment = new AutoWaitListAppointment();
                                linkedAppointment.parseXml(xpp, "LinkedAppointment");
                            }
                            break;
                        case "orginfo":
                            if (!XmlUtil.isNilElement(xpp)) {
                                orgInfo = new OrganizationInfo();
                                orgInfo.parseXml(xpp, "orgInfo");
                            }
                            break;
                    }
            }
            eventType = xpp.next();
        }
        // Applies the default organization when the XML had no orgInfo or a nil one.
        initOrgInfo();
    }

    // region Getters/Setters
    public String getAppointmentRequestId() {
        return appointmentRequestId;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof WaitListEntry)){
            return false;
        }
        // Two entries are equal only when both have a valid selected offer and it is the very same
        // Offer instance. An entry without a valid offer equals no entry, itself included.
        Offer otherOffer = ((WaitListEntry)obj).getSelectedOffer();
        Offer offer = getSelectedOffer();
        return otherOffer != null && offer != null && otherOffer == offer;
    }

    public String getCsn() {
        return csn;
    }

    public AutoWaitListAppointment getCurrentAppointment() {
        return currentAppointment;
    }

    public AutoWaitListAppointment getLinkedAppointment() {
        return linkedAppointment;
    }

    /**
     * Sorts the {@link WaitListEntry#offers} and gets the first one that is valid.
     *
     * @return A wait list offer, or null if none is valid.
     */
    public Offer getSelectedOffer() {
        // Sorts the live offers list in place, so calling this (also through compareTo or equals)
        // reorders what getOffers returns. It then returns the first offer in that order that
        // AppointmentDisplayManager.isOfferValid accepts.
        List<Offer> offers = getOffers();
        Collections.sort(offers);
        for (Offer offer : offers) {
            if (AppointmentDisplayManager.isOfferValid(offer)) {
                return offer;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself, so changes made through it affect this entry.
     */
    public ArrayList getOffers() {
        return offers;
    }

    public OrganizationInfo getOrgInfo() {
        initOrgInfo();
        return orgInfo;
    }
    // endregion

    public boolean hasNoLinkedAppointment() {
        return getLinkedAppointment() == null;
    }
}
