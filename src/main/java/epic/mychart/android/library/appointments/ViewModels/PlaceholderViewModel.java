package epic.mychart.android.library.appointments.ViewModels;

/**
 * Placeholder view model is an empty marker item for the list.
 */
public class PlaceholderViewModel implements ItemMarker {
}
