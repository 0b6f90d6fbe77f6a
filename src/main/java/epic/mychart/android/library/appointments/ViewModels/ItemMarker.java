package epic.mychart.android.library.appointments.ViewModels;

/**
 * Marker interface that declares no methods and adds no contract.
 */
public interface ItemMarker {
}
