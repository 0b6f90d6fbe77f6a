package epic.mychart.android.library.custominterfaces;

/**
 * A listener that will be notified when a page's state within a pager has changed.
 */
public interface PageStateListener {
    /**
     * Called to determine whether the page should be enabled when we attempt to change pages.
     * @param position  The position of the page of interest.
     * @return  True if the page should be enabled, false otherwise.
     */
    boolean isPageEnabled(int position);

    /**
     * Called when a page that has previously been disabled has been selected.  This gives the page a chance
     * to re-enable itself and be ready for interaction.
     * @param position  The position of the selected page.
     */
    void onPageSelected(int position);

    /**
     * Called when a page that has previously been selected has been moved off of the viewable screen.  This gives the page
     * a chance to disable itself and reset.
     * @param position  The position of the page that has just moved.
     * @param state  The state the page has moved to.
     */
    void onPageMoved(int position, int state);
}
