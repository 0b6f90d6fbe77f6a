/*
 * Fetches the patient's coverages and then the ID card of the first one through CoverageService.
 * Each step reports through a callback into atomic references, and the await helper idles until
 * one of them is set. Replies are staged per path, so the card request only gets its answer if it
 * uses the coverage id from the list. A second test checks that an HTTP 404 reaches the error
 * callback with its status code.
 */
package epic.mychart.android.library.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import epic.mychart.android.library.customobjects.ServerResponse;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Insurance: the patient's coverages and a coverage's ID card from the insurance services. */
@RunWith(RobolectricTestRunner.class)
public class CoverageServiceTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @Test
    public void coveragesThenTheIdCardOfOne() throws Exception {
        // replyTo ties each reply to a request path, so one test can answer two different calls.
        // The second coverage has no MemberID.
        server.replyTo("/insurance/getcoverages", "<CoveragesResponse><Coverages>"
                + "<Coverage><CoverageID>C1</CoverageID><DisplayName>Blue Plan</DisplayName><MemberID>M-9</MemberID></Coverage>"
                + "<Coverage><CoverageID>C2</CoverageID><DisplayName>Dental</DisplayName></Coverage>"
                + "</Coverages></CoveragesResponse>");
        // The card's HTML arrives escaped inside the XML. The parser unescapes it, which is why
        // the test expects "<p>card</p>" at the end.
        server.replyTo("/insurance/getidcard/C1", "<IDCardResponse><HTMLString>&lt;p&gt;card&lt;/p&gt;</HTMLString></IDCardResponse>");
        AtomicReference<CoveragesResponse> coverages = new AtomicReference<>();
        // Both requests report into this one error reference, so the second assertNull also
        // catches a failure of the card request.
        AtomicReference<ServerResponse> error = new AtomicReference<>();
        CoverageService.fetchCoverages(new CoverageService.CoverageCallback() {
            @Override
            public void onCoveragesLoaded(CoveragesResponse result) {
                coverages.set(result);
            }

            @Override
            public void onError(ServerResponse e) {
                error.set(e);
            }
        });
        await(coverages, error);
        assertNull(error.get());
        List items = coverages.get().getCoverages();
        assertEquals(2, items.size());
        CoverageItem first = (CoverageItem) items.get(0);
        assertEquals("Blue Plan", first.getDisplayName());
        assertEquals("M-9", first.getMemberId());

        AtomicReference<IdCardResponse> card = new AtomicReference<>();
        // The card path is built from the coverage id read from the first item, C1, which matches
        // the staged path.
        CoverageService.fetchIdCard(first.getCoverageId(), new CoverageService.IdCardCallback() {
            @Override
            public void onIdCardLoaded(IdCardResponse result) {
                card.set(result);
            }

            @Override
            public void onError(ServerResponse e) {
                error.set(e);
            }
        });
        await(card, error);
        assertNull(error.get());
        assertTrue(server.path().endsWith("/insurance/getidcard/C1"));
        assertEquals("<p>card</p>", card.get().getHtmlContent());
    }

    @Test
    public void aFailedCoverageRequestReachesTheErrorCallback() throws Exception {
        // Every request gets HTTP 404 here.
        server.status(404);
        AtomicReference<CoveragesResponse> coverages = new AtomicReference<>();
        AtomicReference<ServerResponse> error = new AtomicReference<>();
        CoverageService.fetchCoverages(new CoverageService.CoverageCallback() {
            @Override
            public void onCoveragesLoaded(CoveragesResponse result) {
                coverages.set(result);
            }

            @Override
            public void onError(ServerResponse e) {
                error.set(e);
            }
        });
        await(coverages, error);
        assertNull(coverages.get());
        // The failure's ServerResponse keeps the HTTP status code, and the success callback never
        // runs.
        assertEquals(404, error.get().getStatusCode());
    }

    private static void await(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        // Returns once either the result or the error is set, because only one callback fires per
        // request.
        LoggedInServerRule.idleUntil(() -> !(result.get() == null && error.get() == null));
    }
}
