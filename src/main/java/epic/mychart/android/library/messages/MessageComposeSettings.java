/*
 * Parses the compose options from an XML stream into one attachment settings object and three
 * lists: pools, providers and subjects. parseXml walks the children of the given start tag and
 * hands each recognized child to its own parser. The getters return the same live objects that the
 * parser fills.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stores the settings for composing a message: attachment settings and the available pools, providers and subjects.
 */
public class MessageComposeSettings implements XmlItemParser
{
    /**
     * These final fields are filled in place by parseXml and never replaced.
     */
    private final AttachmentSettings attachmentSettings = new AttachmentSettings();
    private final ArrayList pools = new ArrayList<>();
    private final ArrayList providers = new ArrayList<>();
    private final ArrayList subjects = new ArrayList<>();

    public AttachmentSettings getAttachmentSettings()
    {
        return attachmentSettings;
    }

    public ArrayList getPools()
    {
        return pools;
    }

    public ArrayList getProviders()
    {
        return providers;
    }

    public ArrayList getSubjects()
    {
        return subjects;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String startTag) throws IOException, XmlPullParserException
    {
        int eventType;
        // Advances until XmlUtil reports that the parser has left startTag; only start-tag events
        // are examined.
        while (XmlUtil.isInElement(xpp, (eventType = xpp.next()), startTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tag names are lower-cased with Locale.US, so "PoolList" and "poollist" match
                // alike; unrecognized tags are skipped.
                String name = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                if (name.equals("attachmentsettings"))
                {
                    attachmentSettings.parseXml(xpp, "attachmentsettings");
                }
                else if (name.equals("poollist"))
                {
                    // Clearing first means a repeated list element replaces the earlier items
                    // instead of adding to them.
                    pools.clear();
                    pools.addAll(XmlUtil.parseResultFromParser(xpp, "wpmessagerecipient", "poollist", MessageRecipient.class).getItems());
                }
                else if (name.equals("providerlist"))
                {
                    providers.clear();
                    providers.addAll(XmlUtil.parseResultFromParser(xpp, "wpmessagerecipient", "providerlist", MessageRecipient.class).getItems());
                }
                else if (name.equals("subjectlist"))
                {
                    subjects.clear();
                    // Subjects are read as Category items from wpobject elements, while pools and
                    // providers are MessageRecipient items.
                    subjects.addAll(XmlUtil.parseResultFromParser(xpp, "wpobject", "subjectlist", Category.class).getItems());
                }
            }
        }
    }
}
