/*
 * Process-wide, lazily created holder for an organization ID taken from a push notification. The
 * ID starts as an empty string, setOrgId stores whatever it is given, and clear resets it to
 * empty.
 */
package epic.mychart.android.library.pushnotifications;

public final class PushOrgIdStore
{
    private static PushOrgIdStore instance;
    private String orgId;
    private boolean isPending;
    private boolean isHandled;

    private PushOrgIdStore()
    {
        orgId = "";
        isPending = false;
        isHandled = false;
    }

    public static PushOrgIdStore getInstance()
    {
        if (instance == null)
        {
            instance = new PushOrgIdStore();
        }
        return instance;
    }

    public void clear()
    {
        orgId = "";
    }

    public String getOrgId()
    {
        return orgId;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }
}
