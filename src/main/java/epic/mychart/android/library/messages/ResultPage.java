package epic.mychart.android.library.messages;

import java.util.List;

/**
 * Defines the result from paginated data.
 */
public class ResultPage
{
    /**
     * Raw lists whose element type depends on the parser that built the page.
     */
    private List items;
    private String label;
    private boolean hasMore;
    /**
     * Stays null unless the four-argument constructor or setExtras sets it.
     */
    private List extras;

    /**
     * Creates a new ResultPage.
     * @param itemList  List of items in the page
     * @param pageLabel Label for the page
     * @param hasMore   Flag indicating whether or not there are more pages available.
     */
    public ResultPage(List itemList, String pageLabel, boolean hasMore)
    {
        // The list reference is stored as given; callers share it with the page.
        this.items = itemList;
        this.label = pageLabel;

        this.hasMore = hasMore;
    }

    public ResultPage(List itemList, String pageLabel, boolean hasMore, List extras) {
        this(itemList, pageLabel, hasMore);

        this.extras = extras;
    }

    /**
     * Gets the list of items
     * @return  List of items
     */
    public List getItems()
    {
        return items;
    }

    /**
     * Determines if there is another page of items
     * @return  Flag indicating whether there is another page of items
     */
    public boolean hasMore()
    {
        return hasMore;
    }

    /**
     * Sets a flag indicating whether there are more pages of items
     * @param hasMore flag indicating whether there are more pages of items
     */
    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    /**
     * Sets the label for the page.
     * @param label label for the page
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets any extra data for the page.
     * @param extras extra data for the page
     */
    public void setExtras(List extras) {
        this.extras = extras;
    }
}
