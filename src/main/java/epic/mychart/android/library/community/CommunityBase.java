package epic.mychart.android.library.community;

/**
 * Base of Community class hierarchy.
 */
abstract public class CommunityBase {

}
