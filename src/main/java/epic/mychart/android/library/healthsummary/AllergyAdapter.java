/*
 * Turns Allergy objects into the text, icon and actions that the base health summary adapter shows
 * for each row. Each base hook casts its item to Allergy and forwards it to a protected helper, so
 * a subclass can change one part by overriding that helper. The description joins the name, the
 * type label, the reactions and the source text. Rows from an external source also get an action
 * label and the list of organizations.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

public class AllergyAdapter extends BaseHealthSummaryAdapter {

    public AllergyAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected String getTitle(Object item) {
        return getAllergyName((Allergy) item);
    }

    @Override
    protected String getDescription(Object item) {
        return buildDescription((Allergy) item);
    }

    @Override
    protected String getSubtitle(Object item) {
        return getReactionsText((Allergy) item);
    }

    @Override
    protected String getActionLabel(Object item) {
        return buildOrganizationText((Allergy) item);
    }

    @Override
    protected List getDetailItems(Object item) {
        return getOrganizations((Allergy) item);
    }

    @Override
    protected int getIconRes(Object item) {
        return getIconResource((Allergy) item);
    }

    @Override
    protected void bindExtras(Object item, HealthSummaryViewHolder holder) {
        bindActions((Allergy) item, holder);
    }

    /**
     * The action shows only for allergies from an external source. That is the same case in which
     * buildOrganizationText returns non-empty text.
     */
    @Override
    protected boolean showsAction(Object item) {
        return isExternal((Allergy) item);
    }

    //region Binding Methods

    protected String buildDescription(Allergy allergy) {
        // Each part goes on its own line, and blank parts are skipped. The name always comes
        // first, which is why getAllergyName never returns null. For example, the name Penicillin
        // with no type label, reactions Hives and Rash, and a non-external source gives the name,
        // a line break, then the reactions label string filled with the joined reactions.
        String name = getAllergyName(allergy);
        String reactions = getReactionsText(allergy);
        String accessibility = getAccessibilityText(allergy);
        String extra = buildOrganizationText(allergy);
        StringBuilder descriptionBuilder = new StringBuilder(name);
        if (!StringUtils.isBlank(accessibility)) {
            descriptionBuilder.append("\n")
                .append(accessibility);
        }
        if (!StringUtils.isBlank(reactions)) {
            descriptionBuilder.append("\n")
                .append(context.getString(R.string.wp_allergies_reactions_ax_label, reactions));
        }

        if (!StringUtils.isBlank(extra)) {
            descriptionBuilder.append("\n")
                .append(extra);
        }

        return descriptionBuilder.toString();
    }

    protected String buildOrganizationText(Allergy allergy) {
        // Non-external allergies get no source text. Otherwise a single organization gives its
        // name, and any other count, zero included, is formatted into the multiple-organization
        // string, so three organizations give the text 3. The result is then placed into the
        // from-source string.
        if (!allergy.isExternalSource()) {
            return "";
        }

        String organization;
        if (allergy.getOrgInfos().size() == 1) {
            organization = allergy.getOrgInfos().get(0).getOrganizationName();
        } else {
            organization = String.format(context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(allergy.getOrgInfos().size()));
        }

        return String.format(context.getString(R.string.wp_community_datasource_from), organization);
    }

    protected List getOrganizations(Allergy allergy) {
        return allergy.getOrgInfos();
    }

    protected int getIconResource(Allergy allergy) {
        return allergy.getAllergyType().iconResource();
    }

    protected String getAccessibilityText(Allergy allergy) {
        // A zero resource id means the allergy type has no label. That gives an empty string,
        // which buildDescription skips.
        int res = allergy.getAllergyType().accessibilityLabel();
        return res == 0 ? "" : this.context.getString(res);
    }

    protected void bindActions(Allergy allergy, HealthSummaryViewHolder viewHolder) {
        // Inline education is bound only when the host context is both an IComponentHost and a
        // FragmentActivity, because the view holder is given it as both. Otherwise nothing is
        // bound.
        if (getHostContext() instanceof IComponentHost && getHostContext() instanceof FragmentActivity) {
            viewHolder.bindInlineEducation(allergy.getInlineEducationSource(), getPatientContext(), (IComponentHost) getHostContext(), (FragmentActivity) getHostContext());

        }
    }

    protected boolean isExternal(Allergy allergy) {
        return allergy.isExternalSource();
    }

    //endregion

    //region Content Methods

    protected String getReactionsText(Allergy allergy) {
        // Reactions are joined with the primary list separator between items and none after the
        // last, so reactions a, b, c give a, separator, b, separator, c. An empty list gives an
        // empty string.
        String reactions = "";
        if (allergy.getReactions().size() > 0) {
            StringBuilder reactionsTextBuilder = new StringBuilder();
            for (int i=0; i<allergy.getReactions().size(); i++) {
                reactionsTextBuilder.append(allergy.getReactions().get(i));
                if (i < allergy.getReactions().size() - 1) {
                    reactionsTextBuilder.append(CustomStrings.resolveString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                }
            }
            reactions = reactionsTextBuilder.toString();
        }
        return reactions;
    }

    protected String getAllergyName(Allergy allergy) {
        return allergy.getName() == null ? "" : allergy.getName();
    }

    //endregion
}
