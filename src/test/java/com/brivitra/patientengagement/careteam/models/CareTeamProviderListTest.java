/*
 * Checks how CareTeamProviderList orders, hides and groups providers parsed from JSON with plain
 * Gson. An array of outpatient providers gives the outpatient mode, which has sort options and
 * providers hidden by default. An array of encounter-specific providers gives the encounter mode,
 * which has primary, pinned and visible groups plus a filter. The ids helper reduces any result
 * list to provider IDs, so order and membership can be compared.
 */
package com.brivitra.patientengagement.careteam.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CareTeamProviderListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> ids(List<?> providers) {
        List<String> ids = new ArrayList<>();
        for (Object provider : providers) {
            // Every list passed here holds BaseParcelableProvider subclasses, so the cast reads
            // getProviderID from either kind.
            ids.add(((BaseParcelableProvider) provider).getProviderID());
        }
        return ids;
    }

    @Test
    public void hiddenOutpatientProvidersShowOnlyOnRequestAndSortOptionsReorder() {
        // Of these three, the assertions below show that only p1 is hidden until hidden providers
        // are requested.
        OutpatientProvider[] providers = new Gson().fromJson("["
                + "{\"ObjectID\":\"p1\",\"Name\":\"Zed\",\"CanHideProvider\":true,\"ProviderCareTeamStatus\":\"1\"},"
                + "{\"ObjectID\":\"p2\",\"Name\":\"Bob\",\"CanHideProvider\":true},"
                + "{\"ObjectID\":\"p3\",\"Name\":\"Amy\"}]", OutpatientProvider[].class);

        CareTeamProviderList list = new CareTeamProviderList(context, providers);

        assertTrue(list.hasOutpatientProviders());
        assertFalse(list.isEncounterSpecificMode());
        assertEquals(Arrays.asList("Relevance", "Name", "Role", "Specialty"), list.getSortOptionNames(context));
        // The default Relevance order puts p2 before p3 and leaves p1 out.
        assertEquals(Arrays.asList("p2", "p3"), ids(list.getVisibleProviders()));
        // Option 1 is Name, so Amy (p3) now comes before Bob (p2).
        list.setSortOption((CareTeamProviderList.ProviderSortOption) list.getSortOptions(context).get(1));
        assertEquals(Arrays.asList("p3", "p2"), ids(list.getVisibleProviders()));
        list.setShowHiddenProviders(true);
        // Once shown, the hidden provider joins in name order, so Zed (p1) comes last.
        assertEquals(Arrays.asList("p3", "p2", "p1"), ids(list.getVisibleProviders()));
    }

    @Test
    public void encounterProvidersSplitIntoPrimaryPinnedAndCurrentOrFeatured() {
        // Only e1 has TimeFrame 1 and IsThereNow; e3 was added via RTLS, and e4 is featured.
        EncounterSpecificListableProvider[] providers = new Gson().fromJson("["
                + "{\"ObjectID\":\"e1\",\"Name\":\"Cara\",\"TimeFrame\":\"1\",\"IsThereNow\":true},"
                + "{\"ObjectID\":\"e2\",\"Name\":\"Pat\",\"TimeFrame\":\"0\"},"
                + "{\"ObjectID\":\"e3\",\"Name\":\"Rick\",\"TimeFrame\":\"0\",\"WasAddedViaRTLS\":true},"
                + "{\"ObjectID\":\"e4\",\"Name\":\"Fay\",\"TimeFrame\":\"0\",\"IsFeatured\":true}]",
                EncounterSpecificListableProvider[].class);

        CareTeamProviderList list = new CareTeamProviderList(context, providers);

        assertTrue(list.isEncounterSpecificMode());
        // e3 alone is primary and e1 alone is pinned; e2 falls in neither group.
        assertEquals(Arrays.asList("e3"), ids(list.getPrimaryProviders()));
        assertEquals(Arrays.asList("e1"), ids(list.getPinnedProviders()));
        List<String> visible = ids(list.getVisibleProviders());
        // The visible list holds e1 and e4 in no fixed order, so only its size and members are
        // checked.
        assertEquals(2, visible.size());
        assertTrue(visible.containsAll(Arrays.asList("e1", "e4")));
        // excludePinned drops e1, leaving e4.
        assertEquals(Arrays.asList("e4"), ids(list.excludePinned(list.getVisibleProviders())));
        list.setFilterOn(true);
        // With the filter on, three providers are visible; which three is not asserted.
        assertEquals(3, list.getVisibleProviders().size());
    }
}
