package epic.mychart.android.library.api.alerts;

/**
 * An alert that offers paperless billing signup.
 */
public interface IWPPaperlessSignupAlert extends IWPAlert {}
