/*
 * Renders HealthIssue rows for the shared health summary list: each hook of
 * BaseHealthSummaryAdapter casts its Object to HealthIssue and defers to a helper here. The
 * helpers turn a missing name or note date into an empty string and build the outside-source label
 * only for external issues. They bind inline education only when the host context allows it.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

public class HealthIssuesAdapter extends BaseHealthSummaryAdapter {

    public HealthIssuesAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected String getTitle(Object obj) {
        return getIssueName((HealthIssue) obj);
    }

    @Override
    protected String getSubtitle(Object obj) {
        return getNotedDateText((HealthIssue) obj);
    }

    @Override
    protected String getDescription(Object obj) {
        return buildDisplayText((HealthIssue) obj);
    }

    @Override
    protected String getActionLabel(Object obj) {
        return getDataSourceText((HealthIssue) obj);
    }

    @Override
    protected List getDetailItems(Object obj) {
        return getOrganizations((HealthIssue) obj);
    }

    @Override
    protected void bindExtras(Object obj, HealthSummaryViewHolder holder) {
        bindIssueDetails((HealthIssue) obj, holder);
    }

    @Override
    protected boolean showsAction(Object obj) {
        return hasDataSource((HealthIssue) obj);
    }

    /*
        Other Helpers
     */

    protected String buildDisplayText(HealthIssue issue) {
        String issueName = getIssueName(issue);
        String notedText = getNotedDateText(issue);
        String datasrc = getDataSourceText(issue);

        // Blank parts are skipped, so no empty lines appear. For example, name Asthma, noted text
        // N and no data source give "Asthma\nN", while a null name with nothing else gives an
        // empty string.
        String displayText = issueName;
        if (!StringUtils.isBlank(notedText)) {
            displayText += "\n" + notedText;
        }

        if (!StringUtils.isBlank(datasrc)) {
            displayText += "\n" + datasrc;
        }
        return  displayText;
    }

    protected String getIssueName(HealthIssue issue) {
        return (issue.getName() != null) ? issue.getName() : "";
    }

    protected String getNotedDateText(HealthIssue issue) {
        String notedDateText = "";
        // A null note date yields an empty string, which buildDisplayText treats as blank and
        // leaves out.
        if(issue.getNoteDate() != null) {
            Object[] params = { DateUtil.formatDate(context, issue.getNoteDate()) };
            notedDateText = context.getResources().getString(R.string.wp_healthissues_notedlabel, params);
        }

        return notedDateText;
    }

    protected boolean hasDataSource(HealthIssue issue) {
        return issue.isExternal();
    }

    protected void bindIssueDetails(HealthIssue issue, HealthSummaryViewHolder cell) {
        // Inline education needs the host to be both an IComponentHost and a FragmentActivity;
        // otherwise the holder's education view is left untouched. When it is bound,
        // selectPrimaryCode runs on the issue before its education source is read.
        if (getHostContext() instanceof IComponentHost && getHostContext() instanceof FragmentActivity) {
            issue.selectPrimaryCode();
            cell.bindInlineEducation(issue.getInlineEducationSource(), getPatientContext(),
                    (IComponentHost) getHostContext(), (FragmentActivity) getHostContext());
        }
    }

    protected String getDataSourceText(HealthIssue issue) {
        String datasrctext = "";
        if (hasDataSource(issue)) {
            String dataSource;
            // Exactly one organization shows its own name. Any other count, zero included, shows
            // the multiple-organization text formatted with that count, so 3 organizations fill
            // the string with "3".
            if(issue.getOrganizations().size() == 1) {
                dataSource = issue.getOrganizations().get(0).getOrganizationName();
            } else {
                dataSource = String.format(context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(issue.getOrganizations().size()));
            }

            // Either result is then wrapped in the from-datasource string; non-external issues
            // return an empty string.
            datasrctext = String.format(context.getString(R.string.wp_community_datasource_from), dataSource);
        }

        return datasrctext;
    }

    protected List getOrganizations(HealthIssue issue) {
        return issue.getOrganizations();
    }
}
