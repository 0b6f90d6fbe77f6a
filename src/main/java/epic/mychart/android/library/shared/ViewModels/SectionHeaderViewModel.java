/*
 * Supplies a section header's title and whether the header is marked incomplete, and exposes both
 * as observables that a bound view subscribes to. The displayed title and the organization used
 * for the info popup are separate TextSources. Incomplete starts true exactly when a non-empty
 * organization list is given. getOrganizationInfo packages that list with the organization only
 * when both are present.
 */
package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.customobjects.TextSource;

import java.util.List;

public class SectionHeaderViewModel implements ItemMarker {

    private List organizationList;
    private TextSource organization;

    /**
     * Created holding null. The constructor then sets it to the display title.
     */
    private final PEChangeObservable organizationObservable = new PEChangeObservable(null);

    private final PEChangeObservable incompleteObservable = new PEChangeObservable(null);

    public SectionHeaderViewModel(TextSource organization) {
        this(organization, null, null);
    }

    public SectionHeaderViewModel(TextSource orgToDisplay, List organizationList, TextSource organization) {
        this.organizationList = organizationList;
        this.organization = organization;
        setOrganization(orgToDisplay);
        // For example, a list of two organizations makes incomplete true, while a null or empty
        // list makes it false. Later setIncomplete calls can change the flag without touching the
        // list.
        boolean incomplete = this.organizationList != null && this.organizationList.size() > 0;
        setIncomplete(incomplete);
    }

    public OrganizationInfo2 getOrganizationInfo() {
        // Returns null when the list is null or empty or no organization was given, so callers
        // must check the result before showing details.
        return organizationList == null || organizationList.size() == 0 || organization == null
                ? null : new OrganizationInfo2(organization, organizationList);
    }

    public PEChangeObservable getOrganizationObservable() {
        return organizationObservable;
    }

    public PEChangeObservable getIncompleteObservable() {
        return incompleteObservable;
    }

    public void setOrganization(TextSource organization) {
        this.organizationObservable.setValue(organization);
    }

    public void setIncomplete(Boolean incomplete) {
        this.incompleteObservable.setValue(incomplete);
    }

    /**
     * Pairs the organization with its list for the info dialog. getOrganizationName needs a
     * non-null organization, which getOrganizationInfo guarantees.
     */
    public static class OrganizationInfo2 {
        private TextSource organization;
        private List organizationList;

        public OrganizationInfo2(TextSource organization, List organizationList) {
            this.organization = organization;
            this.organizationList = organizationList;
        }

        public String getOrganizationName(Context context) {
            return organization.getText(context);
        }

        public List getOrganizationList() {
            return organizationList;
        }
    }
}
