package epic.mychart.android.library.general;

/**
 * Whether terms and conditions are shown to the user after login. The constants are the
 * upper-cased names of the login response's terms status.
 */
public enum TermsConditionsEnum {
    // There are no new terms and conditions for the user in this session.
    DONOTSHOW,
    // The user has never accepted terms and conditions.
    NEWTERMS,
    // The terms and conditions have changed.
    UPDATEDTERMS,
    // There are no terms and conditions, but a disclaimer is shown in their place.
    PROXYDISCLAIMERONLY
}
