package epic.mychart.android.library.api.interfaces;

/**
 * A user of the app; the user can also be looked at as a person.
 */
public interface IWPUser extends IWPPerson {
}
