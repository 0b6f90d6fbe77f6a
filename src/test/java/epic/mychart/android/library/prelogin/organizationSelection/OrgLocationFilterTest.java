/*
 * Feeds three parsed organizations into an OrgSelectionStateModel and checks which names survive
 * applyLocationFilter for US and Canadian options. Within the US an organization must match the
 * chosen state; elsewhere the country alone decides.
 */
package epic.mychart.android.library.prelogin.organizationSelection;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.core.search.SearchResult;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption;
import epic.mychart.android.library.prelogin.organizationSelection.models.OrgSelectionStateModel;
import epic.mychart.android.library.utilities.XmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrgLocationFilterTest {

    /**
     * Reads the organization names from the model's current search results, in their order; each
     * result wraps a WebServer.
     */
    private static List<String> names(OrgSelectionStateModel model) {
        List<String> names = new ArrayList<>();
        for (SearchResult result : model.getOrganizationSearchResultList()) {
            names.add(((WebServer) result.getResultObject()).getOrganizationName());
        }
        return names;
    }

    @Test
    public void usOrganizationsAreListedByStateOthersByCountry() {
        List<WebServer> servers = XmlUtil.parseResult("<Webservers>"
                + "<Webserver><Name>Northwind Health</Name><Country>US</Country><Locations>WI, MN</Locations></Webserver>"
                + "<Webserver><Name>Lakeview Clinic</Name><Locations>IL</Locations></Webserver>"
                + "<Webserver><Name>Maple Care</Name><Country>CA</Country><Locations>ON</Locations></Webserver>"
                + "</Webservers>", "Webserver", WebServer.class).getList();
        OrgSelectionStateModel model = new OrgSelectionStateModel();
        // The organizations go straight into the model's backing list, with no network load.
        model.getOrganizationList().addAll(servers);

        // A US option without a state matches nothing, even though two of the servers are in the
        // US.
        model.applyLocationFilter(new LocationOption("United States", "US", null, null));
        assertEquals(new ArrayList<String>(), names(model));

        // With state IL only Lakeview matches: Northwind lists WI and MN, and Maple Care is in CA.
        model.applyLocationFilter(new LocationOption("United States", "US", null, "IL"));
        // a server without a country is a US one
        assertEquals(List.of("Lakeview Clinic"), names(model));

        // For a country other than the US no state is given, and Maple Care matches on its country
        // alone.
        model.applyLocationFilter(new LocationOption("Canada", "CA", null, null));
        assertEquals(List.of("Maple Care"), names(model));
    }
}
