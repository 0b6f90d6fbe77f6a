/*
 * Loads a patient's campaign cards and then one card's detail through the service's callback API,
 * with a stubbed server answering by path. Each callback stores its result in an AtomicReference,
 * and the test idles until that reference is set, so assertions run only after each asynchronous
 * request completes. The card's buttons decide what it offers: scheduling, an info link or a
 * hyperlink.
 */
package epic.mychart.android.library.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Campaigns: the home-screen cards of a patient, a card's details, and what its buttons offer. */
@RunWith(RobolectricTestRunner.class)
public class CampaignsServiceTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    private static void await(AtomicReference<?> result) throws InterruptedException {
        // The wait ends only on a non-null value, so a callback that sets nothing leaves it unmet.
        LoggedInServerRule.idleUntil(() -> result.get() != null);
    }

    @Test
    public void cardsOfThePatientThenTheDetailOfOne() throws Exception {
        // The first button has action type 2 and a reason for visit, and the second has info type
        // 1. These feed the scheduling and info checks below.
        server.replyTo("GetCampaigns", "<GetCampaignsResponse><Campaigns>"
                + "<CampaignCard><CampaignID>C7</CampaignID><Title>Flu season</Title><Text>Get your shot</Text><WasScheduled>true</WasScheduled>"
                + "<ActionLinkLastClickedDate>2026-10-01T00:00:00Z</ActionLinkLastClickedDate><Buttons>"
                + "<CampaignButton><Label>Schedule</Label><ActionType>2</ActionType><InfoType>0</InfoType><SchedulingReasonForVisit>12</SchedulingReasonForVisit></CampaignButton>"
                + "<CampaignButton><Label>Learn more</Label><ActionType>0</ActionType><InfoType>1</InfoType></CampaignButton>"
                + "</Buttons></CampaignCard></Campaigns></GetCampaignsResponse>");
        // The detail arrives entity-escaped inside the XML, and the callback receives it unescaped
        // as real markup.
        server.replyTo("GetCampaignDetail", "<GetCampaignDetailResponse><CampaignDetail>&lt;b&gt;Shots&lt;/b&gt;</CampaignDetail></GetCampaignDetailResponse>");
        AtomicReference<List<CampaignCard>> cards = new AtomicReference<>();
        CampaignsService.getCampaigns(2, new CampaignsService.CampaignsListener() {
            @Override
            public void onLoadCampaignsCompleted(List<CampaignCard> campaigns) {
                cards.set(campaigns);
            }

            // Left empty, so a failed load leaves cards unset and the wait is never satisfied.
            @Override
            public void onLoadCampaignsFailed() {
            }
        });
        await(cards);

        // The patient's index picks the access segment of the URL.
        assertTrue(server.path().startsWith("/MyChart_2017/2/Campaigns/GetCampaigns"));
        CampaignCard card = cards.get().get(0);
        assertEquals("Flu season", card.getTitle());
        assertEquals("Schedule", card.getActionButton().getLabel());
        // Here the action button of type 2 with a reason for visit makes scheduling available.
        assertTrue(card.isSchedulingAvailable());
        // Only a hyperlink action counts as a link, whatever the click date.
        assertFalse(card.isHyperlinkAvailable());
        assertEquals("Learn more", card.getInfoButton().getLabel());

        AtomicReference<String> detail = new AtomicReference<>();
        CampaignsService.getCampaignDetail(card.getCampaignId(), new CampaignsService.CampaignDetailCallback() {
            @Override
            public void onSuccess(String text) {
                detail.set(text);
            }

            @Override
            public void onError() {
                // A sentinel value, so an error still ends the wait and then fails the equality
                // check below.
                detail.set("error");
            }
        });
        await(detail);
        // The detail request names the card by the id taken from the loaded list.
        assertTrue(server.bodyOf("GetCampaignDetail").contains("C7"));
        assertEquals("<b>Shots</b>", detail.get());
    }
}
