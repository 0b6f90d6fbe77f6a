package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

/**
 * Count view model holds a number to display
 */
public class CountViewModel implements ItemMarker {

    /**
     * Starts at 0, and the constructor overwrites it with the given count.
     */
    public PEChangeObservable countObservable = new PEChangeObservable<Integer>(0);

    /**
     * Constructs a count view model
     * @param count The Number to display
     */
    public CountViewModel(int count) {
        countObservable.setValue(count);
    }
}
