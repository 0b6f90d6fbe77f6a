/*
 * Exercises the menu's search ranking in MenuSearchWatcher and the application filter on
 * MenuGroup, with groups parsed from JSON by Gson. The search test feeds two groups that share an
 * item id, to check that each feature is listed only once. It also checks the order of ratings,
 * from a match at the start of an item name down to text inside a name. The filter test covers
 * both the instance method, which changes the group, and the static overload, which returns a
 * filtered array.
 */
package com.brivitra.patientengagement.homepage.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchRating;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuSearchTest {

    private static MenuGroup group(String json) {
        return new Gson().fromJson(json, MenuGroup.class);
    }

    @Test
    public void searchRanksItemMatchesAndSynonymsAndListsEachFeatureOnce() {
        // The query "lab" starts item 2's name, starts item 1's synonym, starts the second word of
        // item 4's synonym, and sits inside item 3's name, Collaborate. Billing does not match.
        MenuGroup health = group("{\"Id\":\"g1\",\"Items\":["
                + "{\"Id\":\"1\",\"Name\":\"Test Results\",\"Synonyms\":[\"Lab work\"]},"
                + "{\"Id\":\"2\",\"Name\":\"Lab Results\"},"
                + "{\"Id\":\"3\",\"Name\":\"Collaborate\"},"
                + "{\"Id\":\"4\",\"Name\":\"Messages\",\"Synonyms\":[\"Doctor labs\"]},"
                + "{\"Id\":\"5\",\"Name\":\"Billing\"}]}");
        // Item 2 appears again in a second group, but it must still be counted once, which gives
        // four results rather than five.
        MenuGroup again = group("{\"Id\":\"g2\",\"Items\":[{\"Id\":\"2\",\"Name\":\"Lab Results\"}]}");
        MenuSearchWatcher watcher = new MenuSearchWatcher();
        watcher.setMenuGroups(Arrays.asList(health, again));

        List<SearchResult> results = watcher.search("lab");

        assertEquals(4, results.size());
        // Results are ordered by rating: START_OF_ITEM, then START_OF_SYNONYM, then
        // WORD_IN_SYNONYM, then TEXT_IN_ITEM.
        assertEquals(SearchRating.START_OF_ITEM, results.get(0).getRating());
        assertEquals("Lab Results", results.get(0).getDisplayText().toString());
        // A match on the name carries no sub text. A synonym match shows the item's name as
        // display text, with the matched synonym as sub text.
        assertNull(results.get(0).getSubDisplayText());
        assertEquals(SearchRating.START_OF_SYNONYM, results.get(1).getRating());
        assertEquals("Test Results", results.get(1).getDisplayText().toString());
        assertEquals("Lab work", results.get(1).getSubDisplayText().toString());
        assertEquals("4", results.get(2).getFeature().getId());
        assertEquals(SearchRating.WORD_IN_SYNONYM, results.get(2).getRating());
        assertEquals("3", results.get(3).getFeature().getId());
        assertEquals(SearchRating.TEXT_IN_ITEM, results.get(3).getRating());
        // A query of only a space and a dash yields null rather than an empty list.
        assertNull(watcher.search(" - "));
    }

    @Test
    public void menuGroupsKeepOnlyItemsForTheListedApplications() {
        MenuGroup group = group("{\"Id\":\"g\",\"Items\":["
                + "{\"Id\":\"1\",\"Name\":\"Visits\",\"Applications\":[\"mychart\",\"BEDSIDE\"]},"
                + "{\"Id\":\"2\",\"Name\":\"Bedside only\",\"Applications\":[\"BEDSIDE\"]},"
                + "{\"Id\":\"3\",\"Name\":\"Nowhere\"}]}");

        // Filtering changes the group itself. The lowercase "mychart" entry still matches MYCHART,
        // Bedside only is dropped, and an item with no Applications list is dropped as well.
        group.filterMenuItems(Arrays.asList("MYCHART"));

        MenuItem[] items = group.getMenuItems();
        assertEquals(1, items.length);
        assertEquals("Visits", items[0].getDisplayText());
        // The static overload leaves its input alone and returns a new array; two items of the
        // internal-build menu are expected to carry MYCHART.
        assertEquals(2, MenuGroup.filterMenuItems(Arrays.asList("MYCHART"), MenuGroup.getMenuForInternalBuilds().getMenuItems()).length);
    }
}
