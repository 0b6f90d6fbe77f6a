package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;

/**
 * Entity class for an Organization configuration.
 */
public class OrganizationContext implements Parcelable {

    /**
     * The parcel holds only the organization identifier; subclasses append their own fields after
     * it.
     */
    public static final Parcelable.Creator<OrganizationContext> CREATOR = new Parcelable.Creator<OrganizationContext>() {
        public OrganizationContext createFromParcel(Parcel in) {
            return new OrganizationContext(in);
        }

        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };
    String _orgIdentifier;

    OrganizationContext() {
    }

    /**
     * Only the identifier is stored; the organization object is looked up again on every call to
     * getOrganization.
     */
    protected OrganizationContext(String orgId) {
        this._orgIdentifier = orgId;
    }

    /****** Parcel stuff ******/
    OrganizationContext(Parcel source) {
        this._orgIdentifier = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /****** End Parcel stuff ******/

    /**
     * Checks to see if the object to is a OrganizationContext and contains the same identifiers.
     *
     * @param o
     * @return Returns true if the object has the same identifiers. Otherwise, false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }  //null is never equal

        // An exact class match is required, so subclasses are never equal to a plain
        // OrganizationContext.
        if (o.getClass().equals(OrganizationContext.class)) {
            OrganizationContext other = (OrganizationContext) o;
            return StringUtils.equalsNullSafe(other._orgIdentifier, this._orgIdentifier);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return _orgIdentifier == null ? 0 : _orgIdentifier.hashCode();
    }

    /**
     * Returns the IPEOrganization object for the context.
     *
     * @return
     */
    public IPEOrganization getOrganization() {
        // This returns null once the provider holds a different organization or has been cleared.
        return ContextProvider.getInstance().findOrganization(this._orgIdentifier);
    }

    /**
     * Returns a list of all the Users with access to the organization.
     *
     * @return
     */
    public List<IPEUser> getUsers() {
        return ContextProvider.getInstance().getUsers(getOrganization());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must stay the first value written, because every subclass constructor reads it
        // first through super(source).
        dest.writeString(_orgIdentifier);
    }

}
