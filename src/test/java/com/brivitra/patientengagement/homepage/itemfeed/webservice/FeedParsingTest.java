/*
 * Checks that Gson, when reading a Subject, gives each feed item a concrete class chosen from its
 * JSON. The class comes from __type; if no class has that name it comes from DefaultType; failing
 * both, or with no __type at all, it is plain FeedItem. The test also checks that the watermark
 * flag defaults to true when the JSON leaves it out.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AnnouncementFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MessageFeedItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

    @Test
    public void feedItemsTakeTheClassNamedByTheirTypeThenTheDefaultThenFeedItem() {
        // The first item's type carries a ":2" suffix, which is expected to be ignored when the
        // class name is resolved.
        String json = "{\"AccountID\":\"A1\",\"FeedItems\":["
                + "{\"__type\":\"MessageFeedItem:2\",\"DisplayText\":\"New message\",\"SubjectDisplayText\":\"Hi\"},"
                + "{\"__type\":\"NoSuchFeedItem\",\"DefaultType\":\"AnnouncementFeedItem\",\"BodyDisplayText\":\"Body\"},"
                + "{\"__type\":\"NoSuchFeedItem\",\"DisplayText\":\"Plain\",\"ShouldShowWatermark\":false},"
                + "{\"DisplayText\":\"Untyped\"}]}";

        Subject subject = new Gson().fromJson(json, Subject.class);
        List<FeedItem> items = subject.getFeedItems();

        assertEquals("A1", subject.getAccountId());
        assertEquals(4, items.size());
        assertTrue(items.get(0) instanceof MessageFeedItem);
        assertEquals("New message", items.get(0).getDisplayText());
        assertEquals("Hi", ((MessageFeedItem) items.get(0)).getSubjectDisplayText());
        // NoSuchFeedItem names no class, so DefaultType decides, and the item's BodyDisplayText is
        // read into the AnnouncementFeedItem.
        assertTrue(items.get(1) instanceof AnnouncementFeedItem);
        assertEquals("Body", ((AnnouncementFeedItem) items.get(1)).getBodyDisplayText());
        // An unknown type with no DefaultType, and an item with no type at all, both become plain
        // FeedItem.
        assertSame(FeedItem.class, items.get(2).getClass());
        assertFalse(items.get(2).shouldShowWatermark());
        assertSame(FeedItem.class, items.get(3).getClass());
        // ShouldShowWatermark is true unless the JSON sets it to false.
        assertTrue(items.get(3).shouldShowWatermark());
    }
}
