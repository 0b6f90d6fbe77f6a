/*
 * Identifies one user within an organization context and resolves that user, their patients and
 * the combined person list on demand through the ContextProvider singleton instead of holding
 * them. Only the user identifier is stored here, and it travels through a Parcel after the
 * superclass fields.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserContext extends OrganizationContext
{
    public static final Parcelable.Creator<UserContext> CREATOR = new Parcelable.Creator<UserContext>()
    {
        public UserContext createFromParcel(Parcel in) { return new UserContext(in); }
        public UserContext[] newArray(int size) { return new UserContext[size]; }
    };

    UserContext() { super(); }

    protected UserContext(String orgIdentifier, String userIdentifier)
    {
        super(orgIdentifier);
        _userIdentifier = userIdentifier;
    }

    /**
     * Must read in the same order writeToParcel writes: superclass fields first, then the user
     * identifier.
     */
    UserContext(Parcel in)
    {
        super(in);
        _userIdentifier = in.readString();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        }

        // Exact class match, so an instance of a subclass is never equal to a UserContext, even
        // with the same identifiers.
        if(o.getClass().equals(UserContext.class))
        {
            UserContext that = (UserContext)o;
            return isSameUser(that);
        }

        return false;
    }

    public List<IPEPatient> getPatients()
    {
        return ContextProvider.getInstance().getPatients(getOrganization(), getUser());
    }

    public List<IPEPerson> getPersonList() 
    {
        List<IPEPerson> ppl = new ArrayList<>();

        // The user is listed only when found, without a patient record of their own and not
        // restricted to proxy subject access; the patients follow, so such a user with two
        // patients gives three entries.
        if(getUser() != null && getUser().getPatient() == null && !getUser().isRestrictedToProxySubjectAccess())
        {
            ppl.add(getUser());
        }

        if(getPatients() != null && getPatients().size() > 0)
        {
            ppl.addAll(getPatients());
        }

        return ppl;
    }

    public IPEUser getUser()
    {
        IPEOrganization org = getOrganization();
        // With no organization there is nothing to search, so null is returned and getPersonList
        // adds no user entry.
        if(org == null)
        {
            return null;
        }

        return ContextProvider.getInstance().findUser(org.getIdentifier(), _userIdentifier);
    }


    /**
     * Determine if user has proxy subjects
     * @return true if the person list holds more than one person, false otherwise
     */
    public boolean hasProxySubjects() {
        // Example: a user restricted to proxy access with one patient yields a list of one, so
        // this returns false; an unrestricted user with one patient yields two and returns true.
        List<IPEPerson> personList = getPersonList();
        return (personList.size() > 1);
    }

    public boolean isSameUser(UserContext that)
    {
        if(that == null)
        {
            return false;
        }

        // Both the user identifier and the organization identifier held by the superclass must
        // match.
        return StringUtils.equalsNullSafe(that._userIdentifier, _userIdentifier) &&
               StringUtils.equalsNullSafe(that._orgIdentifier,  _orgIdentifier);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(_userIdentifier);
    }

    String _userIdentifier;
}
