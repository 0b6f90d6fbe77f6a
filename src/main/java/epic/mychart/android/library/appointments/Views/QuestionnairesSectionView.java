/*
 * Builds a vertical list of questionnaire rows from the items of a VisitListViewModel and rebuilds
 * every child each time that list changes. setViewModel ignores other view models, calls
 * PEBindingManager.unregister for this view, and binds a listener that removes all children and
 * then adds one QuestionnaireDetailView per item with a thin separator between neighbouring rows.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitListViewModel;

import java.util.ArrayList;

/**
 * Section within details page which describes a group of questionnaires to be completed.
 */
public class QuestionnairesSectionView extends LinearLayout implements ListDetailBindable{

    //region Constructors
    @Keep
    public QuestionnairesSectionView(Context context) {
        super(context);
        // Set in every constructor so the rows stack top to bottom however the view is created.
        setVerticalOrientation();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalOrientation();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        setVerticalOrientation();
    }
    //endregion

    private void setVerticalOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setViewModel(GetReadyItemViewModel viewModel) {
        // Null or any other GetReadyItemViewModel is ignored, and the existing rows stay.
        if (!(viewModel instanceof VisitListViewModel)) {
            return;
        }

        final VisitListViewModel visitListViewModel = (VisitListViewModel) viewModel;
        PEBindingManager.unregister(this);
        visitListViewModel.items.bind(this, new IPEChangeEventListener<QuestionnairesSectionView, ArrayList<QuestionnaireDetailItemViewModel>>() {
            @Override
            public void onChange(QuestionnairesSectionView sender, ArrayList<QuestionnaireDetailItemViewModel> oldValue, ArrayList<QuestionnaireDetailItemViewModel> newValue) {
                // Children are removed before the empty check, so a null or empty list leaves the
                // section with no rows at all.
                sender.removeAllViews();

                if (newValue == null || newValue.size() == 0) {
                    return;
                }

                // Example: three items give row, separator, row, separator, row, which is five
                // children, with no separator before the first row or after the last.
                boolean firstViewAlreadyAdded = false;
                for (QuestionnaireDetailItemViewModel viewModel : newValue) {
                    if (firstViewAlreadyAdded) {
                        View separator = inflate(sender.getContext(), R.layout.wp_thin_separator, null);
                        // The separator height is the wp_separator_height dimension in pixels
                        // rounded to the nearest whole pixel; for example 1.5 becomes 2.
                        sender.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(sender.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }
                    QuestionnaireDetailView questionnaireDetailView = new QuestionnaireDetailView(getContext());
                    // Each row gets its own item's view model, so its action click reaches that
                    // questionnaire.
                    questionnaireDetailView.setViewModel(viewModel);
                    sender.addView(questionnaireDetailView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    firstViewAlreadyAdded = true;
                }
            }
        });
    }
}
