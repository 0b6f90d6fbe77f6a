/*
 * Turns a parsed test result into display text and into the ordered list of detail sections that a
 * results screen shows. buildDetailSections creates each candidate section and passes it through
 * addIfVisible, which keeps it only when its isAvailable reports true. It also counts the content
 * sections that were kept, so that the no-information section can decide whether to appear. The
 * other public methods are static string builders with no shared state: specimen lines joined by
 * newlines, a value styled as normal or abnormal, a name and unit ordered by layout direction, and
 * a one-line component summary picked from string resources by which parts of the component are
 * present.
 */
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.detailsections.ActionDetailSection;
import epic.mychart.android.library.testresults.detailsections.AddendaDetailSection;
import epic.mychart.android.library.testresults.detailsections.CommentsDetailSection;
import epic.mychart.android.library.testresults.detailsections.ComponentsDetailSection;
import epic.mychart.android.library.testresults.detailsections.DisclaimerSection;
import epic.mychart.android.library.testresults.detailsections.HeaderSection;
import epic.mychart.android.library.testresults.detailsections.HtmlComponentDetailSection;
import epic.mychart.android.library.testresults.detailsections.ImpressionSection;
import epic.mychart.android.library.testresults.detailsections.MoreDataSection;
import epic.mychart.android.library.testresults.detailsections.NarrativeDetailSection;
import epic.mychart.android.library.testresults.detailsections.NarrativeSection;
import epic.mychart.android.library.testresults.detailsections.NoInformationSection;
import epic.mychart.android.library.testresults.detailsections.NoteSection;
import epic.mychart.android.library.testresults.detailsections.ScanImagesSection;
import epic.mychart.android.library.testresults.detailsections.StatusSection;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSection;
import epic.mychart.android.library.testresults.detailsections.TranscriptionSection;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that returns formatted test result strings
 * and the list of {@link TestResultDetailSection} to display for a test result
 */
public final class TestResultFormatter
{
    /**
     * Returns null when the detail or its specimen list is null. Otherwise it returns one line for
     * each specimen that formats to non-empty text, in list order. A list whose specimens all lack
     * a date, source and type therefore gives an empty string rather than null, so null means
     * there is no list and empty means there is nothing to show.
     */
    public static String buildSpecimensText(final Context context, final TestResultDetail testResultDetail)
    {
        final List<String> specimenNames = new ArrayList<>();

        if (testResultDetail != null && testResultDetail.getSpecimens() != null)
        {
            // Loop through the specimens and add them to the list
            for (TestSpecimen specimen : (List<TestSpecimen>) testResultDetail.getSpecimens().getItems())
            {
                // formatSpecimen returns null when a specimen has none of the three parts, and
                // such specimens are dropped here so that no blank lines appear between entries.
                String s = formatSpecimen(context, specimen);
                if (!TextUtils2.isEmpty(s))
                {
                    specimenNames.add(s);
                }
            }

            // TextUtils.join puts the newline only between entries, so two specimens give "A\nB"
            // with no trailing newline, and an empty list gives "".
            return TextUtils.join("\n", specimenNames);
        }

        // If there is no specimen list, just return null
        return null;
    }

    /**
     * Picks one of seven string resources from which of date, source and type are present,
     * checking the three-part case first, then each pair, then each single part. For example, a
     * specimen with a formatted date and a type but an empty source fails the first two tests and
     * uses the date-and-type resource. The specimen itself must not be null, because its getters
     * are called without a check.
     */
    private static String formatSpecimen(final Context context, final TestSpecimen specimen)
    {
        String s;

        // Starts as empty so that a null collection date counts as no date in the check below; a
        // date that DateUtil formats to empty text also counts as absent.
        String formattedDate = "";
        if(specimen.getCollectionDate() != null)
        {
            formattedDate = DateUtil.formatDate(context, specimen.getCollectionDate());
        }

        // The three flags are computed once and reused in each branch, so the order of the
        // branches alone decides which combination wins.
        boolean hasDate = !StringUtils.isNullOrEmpty(formattedDate);
        boolean hasSource = !StringUtils.isNullOrEmpty(specimen.getSource());
        boolean hasType = !StringUtils.isNullOrEmpty(specimen.getSpecimenType());

        if (hasDate && hasSource && hasType)
        {
            // First case - date, source, and type are present
            s = context.getString(R.string.wp_test_results_collection_date_source_type, formattedDate, specimen.getSource(), specimen.getSpecimenType());
        }
        else if (hasDate && hasSource)
        {
            // Next case - date and source are present
            s = context.getString(R.string.wp_test_results_collection_date_source, formattedDate, specimen.getSource());
        }
        else if (hasDate && hasType)
        {
            // Next case - date and type are present
            s = context.getString(R.string.wp_test_results_collection_date_type, formattedDate, specimen.getSpecimenType());
        }
        else if (hasSource && hasType)
        {
            // Next case - source and type are present
            s = context.getString(R.string.wp_test_results_collection_source_type, specimen.getSource(), specimen.getSpecimenType());
        }
        else if (hasDate)
        {
            // Next case - just the date is present
            s = context.getString(R.string.wp_test_results_collection_date, formattedDate);
        }
        else if (hasSource)
        {
            // Next case - just the source is present
            s = context.getString(R.string.wp_test_results_collection_source, specimen.getSource());
        }
        else if (hasType)
        {
            // Next case - just the type is present
            s = context.getString(R.string.wp_test_results_collection_type, specimen.getSpecimenType());
        }
        else
        {
            // Final case - (nothing is present) return null so we don't show anything
            s = null;
        }

        return s;
    }

    /**
     * Wraps the component's value in a text-appearance span that covers the whole string, using
     * the abnormal value style when the component is flagged. A null or empty value is replaced by
     * the same placeholder resource that formatComponentSummary uses. The span is exclusive at
     * both ends, so text appended to the returned builder later would not take the style.
     */
    public static CharSequence formatComponentValue(Context context, TestComponent component)
    {
        int flag = component.isFlagged() ? R.style.WP_Text_TestResultValueAbnormal : R.style.WP_Text_TestResultValue;
        SpannableStringBuilder colorizedValueString = new SpannableStringBuilder();

        // If no value, let's display that instead
        String value = component.getValue();
        if (StringUtils.isNullOrEmpty(value))
        {
            value = context.getString(R.string.wp_testdetail_acc_component_value_null);
        }
        colorizedValueString.append(value);
        colorizedValueString.setSpan(new TextAppearanceSpan(context, flag), 0, colorizedValueString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return colorizedValueString;
    }

    /**
     * The order of the calls below is the order in which sections appear: disclaimer, header,
     * content sections, plain components as one section, each HTML component as its own section,
     * then no-information, status and action buttons. A null detail gives an empty list. The host,
     * activity, org id and patient context are passed only to the header section. The components
     * list is read without a null check, so the detail must supply one.
     */
    public static List<TestResultDetailSection> buildDetailSections(TestResultDetail testResultDetail, TestResultSectionListener testResultSectionListener,
                                                                    IComponentHost host, FragmentActivity activity, String orgId, PatientContext patientContext)
    {
        List<TestResultDetailSection> sections = new ArrayList<>();

        if (testResultDetail == null)
        {
            return sections;
        }

        // Add the disclaimer if we need to
        addIfVisible(new DisclaimerSection(testResultDetail, testResultSectionListener), sections);

        // Add header
        addIfVisible(new HeaderSection(testResultDetail, testResultSectionListener, host, activity, orgId, patientContext), sections);

        // Disclaimer and header are added before counting starts, and the status and action
        // sections are not counted, so only the sections between them decide the no-information
        // case. For example, if only the comments section and one HTML component show, the count
        // is 2.
        int componentCount = 0;

        //MoreData
        componentCount += addIfVisible(new MoreDataSection(testResultDetail, testResultSectionListener), sections);

        //Comments
        componentCount += addIfVisible(new CommentsDetailSection(testResultDetail, testResultSectionListener), sections);

        //Note
        componentCount += addIfVisible(new NoteSection(testResultDetail, testResultSectionListener), sections);

        //Addenda
        componentCount += addIfVisible(new AddendaDetailSection(testResultDetail, testResultSectionListener), sections);

        //Transcription
        componentCount += addIfVisible(new TranscriptionSection(testResultDetail, testResultSectionListener), sections);

        //Narrative
        componentCount += addIfVisible(new NarrativeDetailSection(testResultDetail, testResultSectionListener), sections);

        //Narrative
        componentCount += addIfVisible(new NarrativeSection(testResultDetail, testResultSectionListener), sections);

        // Impression
        componentCount += addIfVisible(new ImpressionSection(testResultDetail, testResultSectionListener), sections);
        
        // Scan Images
        componentCount += addIfVisible(new ScanImagesSection(testResultDetail, testResultSectionListener), sections);

        // Partition test components into html components, and all other components. 
        List<TestComponent> htmlComponents = new ArrayList<>();
        ArrayList<TestComponent> components = new ArrayList<>();
        for (TestComponent testComponent: (List<TestComponent>) testResultDetail.getComponents().getItems())
        {
            // A component with a non-empty HTML value gets its own HTML section; every other
            // component goes into the shared components list. Each group keeps its original order.
            if(!StringUtils.isNullOrEmpty(testComponent.getHtmlValue()))
            {
                htmlComponents.add(testComponent);
            }
            else
            {
                components.add(testComponent);
            }
        }

        // Add component list
        componentCount += addIfVisible(new ComponentsDetailSection(components, testResultSectionListener), sections);

        // Add html components
        for(TestComponent testComponent: htmlComponents)
        {
            // Each available HTML section adds one, so three visible HTML components add three.
            // The total is complete after this loop and is handed to the no-information section
            // next.
            componentCount += addIfVisible(new HtmlComponentDetailSection(testComponent, testResultSectionListener), sections);
        }

        // Add "No information", which depends on how many content sections were added
        addIfVisible(new NoInformationSection(componentCount), sections);

        // Add the status section if needed
        addIfVisible(new StatusSection(testResultDetail), sections);

        // Add the action buttons
        addIfVisible(new ActionDetailSection(testResultDetail, testResultSectionListener), sections);

        return sections;
    }

    /**
     * Adds test result detail section if it is visible
     * @param testDetailSection section to add if visible
     * @param sections list of test detail sections
     * @return 1 if section is visible and added, otherwise 0
     */
    private static int addIfVisible(TestResultDetailSection testDetailSection, List<TestResultDetailSection> sections) {
        // Whether a section is added depends only on its own isAvailable; a section that reports
        // false is simply not kept.
        int count = 0;
        if(testDetailSection.isAvailable()){
            sections.add(testDetailSection);
            count+=1;
        }
        return count;
    }

    //The name style may be different based on the abnormal flag.
    public static CharSequence formatComponentName(Context context, TestComponent component)
    {
        // The name starts in body style and switches to the abnormal body style when the component
        // is flagged, while the unit always keeps the secondary subhead style.
        int nameFlag = R.style.WP_Text_Body;
        int unitFlag = R.style.WP_Text_Subhead_Secondary;

        if(component.isFlagged())
        {
            nameFlag = R.style.WP_Text_Body_Abnormal;
        }

        // Order the component name and unit by layout direction.
        CharSequence componentName;
        // The wp_is_right_to_left boolean resource sets the argument order. Left-to-right passes
        // the name and then the unit to buildStyledText, and right-to-left passes the unit first,
        // each piece keeping its own style.
        if (!context.getResources().getBoolean(R.bool.wp_is_right_to_left))
        {
            componentName = TextUtils2.buildStyledText(context,
                    component.getName(), nameFlag,
                    component.getUnit(), unitFlag);
        }
        else
        {
            componentName = TextUtils2.buildStyledText(context,
                    component.getUnit(), unitFlag,
                    component.getName(), nameFlag);
        }
        return componentName;
    }

    /**
     * Chooses among sixteen string resources through four tests made in a fixed order: whether the
     * unit is non-empty, then whether the formatted reference range is non-empty, then whether the
     * component is flagged, then whether it has comments. Every resource gets the name and value
     * first, followed by unit, range and comments only when they are present. For example, a
     * flagged component with a unit, no range and comments uses value_unit_abnormal_comments with
     * name, value, unit and comments.
     */
    public static String formatComponentSummary(Context context, TestComponent component)
    {
        String summary;
        boolean componentIsAbnormal = component.isFlagged();
        // Formatted once up front because it is tested in two separate branches below, inside the
        // unit case and in the no-unit case.
        String componentReferenceRange = component.formatReferenceRange(context);


        String componentValue = component.getValue();
        // A null or empty value is replaced by the same placeholder used in formatComponentValue,
        // so the value slot in the summary is never blank.
        if(TextUtils2.isEmpty(componentValue))
        {
            componentValue = context.getString(R.string.wp_testdetail_acc_component_value_null);
        }
        // Append component unit, range and flagged abnormal if applicable
        if (!TextUtils2.isEmpty(component.getUnit()))
        {
            // Include the reference range
            if (!TextUtils2.isEmpty(componentReferenceRange))
            {
                // Unit and range are both present here, so only the flag and the comments remain
                // to pick among four resources.
                if(componentIsAbnormal)
                {
                    if(!TextUtils2.isEmpty(component.getComponentComments()))
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit_range_abnormal_comments,
                                component.getName(), componentValue, component.getUnit(), componentReferenceRange, component.getComponentComments());
                    }
                    else
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit_range_abnormal,
                            component.getName(), componentValue, component.getUnit(), componentReferenceRange);
                    }
                }
                else
                {
                    if(!TextUtils2.isEmpty(component.getComponentComments()))
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit_range_comments,
                                component.getName(), componentValue, component.getUnit(), componentReferenceRange, component.getComponentComments());
                    }
                    else
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit_range,
                            component.getName(), componentValue, component.getUnit(), componentReferenceRange);
                    }
                }
            }
            else
            {
                // Reached when a unit is present but the reference range formatted to empty text,
                // so the range is left out of every resource in this branch.
                if(componentIsAbnormal)
                {
                    if(!TextUtils2.isEmpty(component.getComponentComments()))
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit_abnormal_comments,
                                component.getName(), componentValue, component.getUnit(), component.getComponentComments());
                    }
                    else
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit_abnormal,
                                component.getName(), componentValue, component.getUnit());
                    }
                }
                else
                {
                    if(!TextUtils2.isEmpty(component.getComponentComments()))
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit_comments,
                                component.getName(), componentValue, component.getUnit(), component.getComponentComments());
                    }
                    else
                    {
                        summary = context.getString(R.string.wp_testdetail_acc_component_value_unit,
                            component.getName(), componentValue, component.getUnit());
                    }
                }
            }
        }
        else if (!TextUtils2.isEmpty(componentReferenceRange))
        {
            // Reached only when the unit is empty but a range exists, so the range follows the
            // value directly.
            if(componentIsAbnormal)
            {
                if(!TextUtils2.isEmpty(component.getComponentComments()))
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value_range_abnormal_comments,
                            component.getName(), componentValue, componentReferenceRange, component.getComponentComments());
                }
                else
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value_range_abnormal,
                            component.getName(), componentValue, componentReferenceRange);
                }
            }
            else
            {
                if(!TextUtils2.isEmpty(component.getComponentComments()))
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value_range_comments,
                            component.getName(), componentValue, componentReferenceRange, component.getComponentComments());
                }
                else
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value_range,
                            component.getName(), componentValue, componentReferenceRange);
                }
            }
        }
        else
        {
            // Neither unit nor range is present, so only the name, the value and the optional
            // comments are passed.
            if(componentIsAbnormal)
            {
                if(!TextUtils2.isEmpty(component.getComponentComments()))
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value_abnormal_comments,
                            component.getName(), componentValue, component.getComponentComments());
                }
                else
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value_abnormal,
                            component.getName(), componentValue);
                }
            }
            else
            {
                if(!TextUtils2.isEmpty(component.getComponentComments()))
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value_comments,
                            component.getName(), componentValue, component.getComponentComments());
                }
                else
                {
                    summary = context.getString(R.string.wp_testdetail_acc_component_value,
                            component.getName(), componentValue);
                }
            }
        }
        return summary;
    }
}
