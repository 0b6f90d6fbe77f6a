/*
 * Lays out the component visits of a composite appointment as stops in a SubwayView, with one
 * ComponentVisitView per item. Binding to the view model's items observable makes each change
 * rebuild the full stop list and hand it to setStops. Every new stop is collapsed without
 * animation once its view model is set, so its details start hidden unless accessibility keeps
 * them open.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.CompositeAppointmentListViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.shared.Views.SubwayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each visit of an CompositeAppointmentListViewModel as a stop in a SubwayView; any other callbacks
 * type is ignored.
 */
public class ComponentVisitSectionView extends SubwayView implements WhileYouWaitBindable {
    @Keep
    public ComponentVisitSectionView(Context context){
        super(context);
        initViews();
    }

    public ComponentVisitSectionView(Context context, AttributeSet attrs){
        super(context,attrs);
        initViews();
    }

    public ComponentVisitSectionView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The general padding dimension is rounded to whole pixels and applied equally to all four
        // sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks appointmentLoadCallbacks) {
        // For other callbacks types the method returns before unregistering, so any existing
        // binding is kept.
        if (!(appointmentLoadCallbacks instanceof CompositeAppointmentListViewModel)) {
            return;
        }

        CompositeAppointmentListViewModel appointmentListViewModel = (CompositeAppointmentListViewModel) appointmentLoadCallbacks;

        // Earlier bindings for this view are unregistered before the new items observable is
        // bound.
        PEBindingManager.unregister(this);

        appointmentListViewModel.items.bind(this,  new IPEChangeEventListener<ComponentVisitSectionView, ArrayList<AppointmentItemViewModel>>() {
            @Override
            public void onChange(ComponentVisitSectionView sender, ArrayList<AppointmentItemViewModel> oldStops, ArrayList<AppointmentItemViewModel> newStops) {
                addVisitStops(sender, oldStops, newStops);
            }

            public void addVisitStops(ComponentVisitSectionView innerSender, ArrayList<AppointmentItemViewModel> oldStops, ArrayList<AppointmentItemViewModel> newStops) {
                // The list is rebuilt from scratch on each change, and oldStops is not consulted.
                List<View> stops = new ArrayList<>();

                // A null list skips the loop, so setStops receives an empty list.
                if (newStops != null) {
                    for (AppointmentItemViewModel visitViewModel : newStops) {
                        ComponentVisitView visitView = new ComponentVisitView(innerSender.getContext());
                        visitView.setViewModel(visitViewModel);
                        // Runs after setViewModel so that the hasHelper and accessibility handling
                        // in ComponentVisitView has already run. The collapse itself is skipped,
                        // and the details are expanded, when accessibility is enabled.
                        visitView.collapseDetails(false);
                        stops.add(visitView);
                    }
                }

                // All stops are replaced in one call instead of being added one by one.
                innerSender.setStops(stops);
            }
        });
    }
}
