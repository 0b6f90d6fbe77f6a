/*
 * Shows a vertical list of surgical cases, one CaseView per entry, for a view model that is a
 * SurgicalCasesViewModel. setViewModel binds to the case-list observable, and every change notice
 * clears the section and rebuilds it from the new list. Any other callbacks type returns early and
 * leaves existing children and bindings untouched.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.appointments.ViewModels.SurgicalCaseItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.SurgicalCasesViewModel;

import java.util.List;

public class CaseSectionView extends LinearLayout implements WhileYouWaitBindable {
    @Keep
    public CaseSectionView(Context context){
        super(context);
        initLayout();
    }

    public CaseSectionView(Context context, AttributeSet attrs){
        super(context,attrs);
        initLayout();
    }

    public CaseSectionView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initLayout();
    }

    private void initLayout(){
        // When no params exist yet, full-width, content-height params are created. Otherwise the
        // width and height of the existing object are overwritten in place, so other fields it
        // carries are kept.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }

        setOrientation(VERTICAL);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks appointmentLoadCallbacks) {
        // Other AppointmentLoadCallbacks types return before unregister, so a previous binding for
        // this view stays active.
        if (!(appointmentLoadCallbacks instanceof SurgicalCasesViewModel)) {
            return;
        }

        SurgicalCasesViewModel casesViewModel = (SurgicalCasesViewModel) appointmentLoadCallbacks;

        // Runs before bind so that bindings from an earlier view model, registered against this
        // same view, are not left in place alongside the new one.
        PEBindingManager.unregister(this);

        casesViewModel.surgicalCasesObservable.bind(this, new IPEChangeEventListener<CaseSectionView, List<SurgicalCaseItemViewModel>>() {
            @Override
            public void onChange(CaseSectionView sender, List<SurgicalCaseItemViewModel> oldCases, List<SurgicalCaseItemViewModel> newCases) {
                addCaseViews(sender, oldCases, newCases);
            }

            public void addCaseViews(CaseSectionView innerSender, List<SurgicalCaseItemViewModel> oldCases, List<SurgicalCaseItemViewModel> newCases) {
                // oldCases is ignored: each change discards all children and rebuilds from
                // newCases, so no diffing state is kept between notifications.
                innerSender.removeAllViews();

                // A null or empty list leaves the section with no children.
                if (newCases == null || newCases.size() == 0) {
                    return;
                }

                for (SurgicalCaseItemViewModel caseItemViewModel : newCases) {
                    // Each case gets a fresh CaseView built from the section's context. For a list
                    // of three cases, the section ends with three children in list order.
                    CaseView caseView = new CaseView(innerSender.getContext());
                    caseView.setViewModel(caseItemViewModel);
                    innerSender.addView(caseView);
                }
            }
        });
    }
}
