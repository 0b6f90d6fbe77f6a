/*
 * Shows immunizations, screenings and a no-immunizations notice in one RecyclerView.
 * getItemViewType sorts each row by its class, onCreateViewHolder inflates the matching holder,
 * and bindViewHolder fills it. Immunizations get the standard title, icon, outside-data and inline
 * education binds; screenings go through ScreeningViewHolder. The name and date helpers return
 * empty strings for anything that is not an Immunization.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

public class ImmunizationsAdapter extends BaseHealthSummaryAdapter {

    public ImmunizationsAdapter(Context context, List<HealthSummaryItem> items) {
        super(context, items);
    }

    @Override
    public HealthSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 uses the base adapter's standard cell and type 1 the screening layout. Every
        // other value, including the notice's 2, inflates the no-immunizations notice.
        switch (viewType) {
            case 0:
                return super.onCreateViewHolder(parent, viewType);
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.wp_hsu_screening, parent, false);
                return new ScreeningViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.wp_hsu_no_immunizations_notice, parent, false);
                return new NoImmunizationsViewHolder(view);
            }
        }
    }

    @Override
    protected String getTitle(Object obj) {
        return getImmunizationName((HealthSummaryItem)obj);
    }

    @Override
    protected String getSubtitle(Object obj) {
        return getImmunizationDates((HealthSummaryItem)obj);
    }

    @Override
    protected String getDescription(Object obj) {
        HealthSummaryItem item = (HealthSummaryItem)obj;
        return buildDisplayText(item);
    }

    /**
     * Routes RecyclerView's bind call to bindViewHolder, so every row takes the one path below.
     */
    public void onBindViewHolder(HealthSummaryViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    @Override
    public void bindViewHolder(HealthSummaryViewHolder holder, int position) {
        HealthSummaryItem item = (HealthSummaryItem) items.get(position);
        // A null row returns before any binding, so the holder keeps whatever it showed before.
        if (item == null) {
            return;
        }

        if (item instanceof Immunization) {
            Immunization immunization = (Immunization)item;
            holder.bindTitles(getImmunizationName(immunization), getImmunizationDates(immunization), buildDisplayText(immunization));
            holder.bindIcon(getIconRes(immunization), getHostContext());
            holder.bindExternalData(getActionLabel(immunization), showsAction(immunization), getDetailItems(immunization), getImmunizationName(immunization), context);

            // Inline education is bound only when the host is both an IComponentHost and a
            // FragmentActivity.
            if (getHostContext() instanceof IComponentHost && getHostContext() instanceof FragmentActivity) {
                holder.bindInlineEducation(immunization.getInlineEducationSource(), getPatientContext(),
                        (IComponentHost)getHostContext(), (FragmentActivity)getHostContext());
            }
        } else if (item instanceof Screening) {
            // The cast holds because a Screening gets type 1, and type 1 builds a
            // ScreeningViewHolder. A NoImmunizationsItem matches neither branch, so its notice
            // cell gets no binding.
            Screening screening = (Screening) item;
            ((ScreeningViewHolder)holder).bindScreening(screening, context);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Immunizations use the standard cell (0), screenings their own cell (1), anything else the no-immunizations notice (2)
        HealthSummaryItem item = (HealthSummaryItem) items.get(position);
        if (item != null) {
            if (item instanceof Immunization) {
                return 0;
            } else if (item instanceof Screening) {
                return 1;
            }
        }
        // Null rows and any other item class, such as NoImmunizationsItem, fall through to the
        // notice type.
        return 2;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Builds the content description that bindTitles sets on the cell. The name comes first, then
     * the dates and the outside-data label, each on its own line when not blank. For example, Flu
     * with dates D1 and D2 and no label gives "Flu\n" followed by D1, the list separator and D2.
     */
    protected String buildDisplayText(HealthSummaryItem item) {
        String immunizationName = getImmunizationName(item);
        String immunizationDate = getImmunizationDates(item);
        String externalDataText = getActionLabel(item);

        String displayText = immunizationName;
        if (!StringUtils.isBlank(immunizationDate)) {
            displayText += "\n" + immunizationDate;
        }

        if (!StringUtils.isBlank(externalDataText)) {
            displayText += "\n" + externalDataText;
        }
        return displayText;
    }

    protected String getImmunizationDates(final HealthSummaryItem item) {
        String immunizationDates = "";
        if(item != null && item instanceof Immunization) {
            final Immunization i = (Immunization) item;
            // Dates keep their list order; each date after the first is preceded by the primary
            // list separator, so three dates give D1 S D2 S D3. An empty list returns an empty
            // string.
            if (i.getDates().size() > 0) {
                StringBuilder dateString = new StringBuilder();
                dateString.append(DateUtil.formatDate(context, i.getDates().get(0)));
                for (int k = 1; k < i.getDates().size(); k++) {
                    dateString.append(CustomStrings.resolveString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                    dateString.append(DateUtil.formatDate(context, i.getDates().get(k)));
                }

                immunizationDates = dateString.toString();
            }
        }

        return immunizationDates;
    }

    protected String getImmunizationName(final HealthSummaryItem item) {
        String immunizationName = "";
        // Non-immunization items and null names both give an empty string instead of null.
        if(item != null && item instanceof Immunization) {
            final Immunization i = (Immunization) item;
            if (i.getName() != null) {
                immunizationName = i.getName();
            }
        }

        return immunizationName;
    }
}
