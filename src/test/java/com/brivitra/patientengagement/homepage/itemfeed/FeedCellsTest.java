/*
 * Makes sure FeedAdapter can create a view holder, and initialize its cell, for every feed item
 * class named in the list. Each class is loaded by name and built through its no-argument
 * constructor. The view type handed to onCreateViewHolder comes from viewTypeOf, which reaches
 * into the adapter's private viewTypeClasses list. The test therefore depends on a view type being
 * an index into that list.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedCellsTest {

    @Test
    public void everyFeedItemTypeGetsItsCell() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // All three constructor arguments are null; creating view holders is expected not to need
        // them.
        FeedAdapter adapter = new FeedAdapter(null, null, null);
        // Each name must match a class in the items package that has a public no-argument
        // constructor; otherwise Class.forName or getConstructor throws and the test fails.
        String[] types = {"FeedItem", "AccountSummaryFeedItem", "AnnouncementFeedItem", "AvsFeedItem", "ConversationFeedItem",
                "ErrorFeedItem", "FastPassFeedItem", "LoadingFeedItem", "MediaFeedItem", "MessageFeedItem", "MyChartCentralFeedItem",
                "MyChartNowFeedItem", "NotificationPreferencesFeedItem", "PregnancyHubProgressFeedItem", "PremiumBillingFeedItem",
                "ResultGroupFeedItem", "SpacerFeedItem", "TestResultFeedItem", "ToDoChangesFeedItem", "ToDoSummaryFeedItem",
                "UpcomingVisitFeedItem", "VideoVisitFeedItem", "ZeroStateFeedItem"};
        for (String type : types) {
            Class<?> itemClass = Class.forName("com.brivitra.patientengagement.homepage.itemfeed.webservice.items." + type);
            AbstractFeedItem item = (AbstractFeedItem) itemClass.getConstructor().newInstance();
            FeedItemViewHolder holder = adapter.onCreateViewHolder(parent, viewTypeOf(adapter, item));
            assertNotNull(type, holder);
            // Calling initViews extends the check from creating the holder to setting up the
            // cell's views.
            holder.getCell().initViews();
        }
    }

    /**
     * Appends the item's class to the adapter's private viewTypeClasses list and returns its
     * index, which is the view type onCreateViewHolder receives. The list grows by one on every
     * call, so a class may appear more than once, and the returned index always refers to the
     * newest entry.
     */
    private static int viewTypeOf(FeedAdapter adapter, AbstractFeedItem item) throws Exception {
        java.lang.reflect.Field field = FeedAdapter.class.getDeclaredField("viewTypeClasses");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.List<Class<?>> classes = (java.util.List<Class<?>>) field.get(adapter);
        classes.add(item.getClass());
        return classes.size() - 1;
    }
}
