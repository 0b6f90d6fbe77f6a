/*
 * Adds questionnaire handling to FutureDetailItemView: setViewModel keeps a typed reference when
 * the view model is a QuestionnaireDetailItemViewModel, and an action click first runs the base
 * handling, then tells that view model the questionnaire was clicked.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailItemViewModel;

public class QuestionnaireDetailView extends FutureDetailItemView {
    private QuestionnaireDetailItemViewModel questionnaireViewModel;

    //region Constructors
    @Keep
    public QuestionnaireDetailView(Context context) {
        super(context);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }
    //endregion

    @Override
    protected void onActionClick() {
        super.onActionClick();
        // Null until a questionnaire view model has been set; until then only the base class
        // handles the click.
        if(questionnaireViewModel != null)
            questionnaireViewModel.onQuestionnaireClicked();
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);
        // A view model of another type leaves any earlier questionnaire reference unchanged.
        if (viewModel instanceof QuestionnaireDetailItemViewModel)
            this.questionnaireViewModel = (QuestionnaireDetailItemViewModel) viewModel;
    }
}
