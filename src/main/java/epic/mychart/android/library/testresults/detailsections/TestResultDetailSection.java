package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

import java.lang.ref.WeakReference;

/**
 *  An abstract class for the various types of information that may appear on the test result detail screen.
 */
public abstract class TestResultDetailSection<T> {

    /**
     * Held weakly so a section never keeps its listener alive; getListener returns null once the
     * listener is collected or none was given.
     */
    private WeakReference listenerRef;
    private TestResultDetailSectionHeader header;
    /**
     * Built once by buildView and then reused, so later context arguments are ignored.
     */
    private View cachedView;
    T data;

    public TestResultDetailSection(T data, TestResultSectionListener listener) {
        this.data = data;
        if(listener != null) {
            listenerRef = new WeakReference(listener);
        }
    }

    public TestResultDetailSection(T obj) {
        this(obj, null);
    }

    /**
     * Compares by reference, so only the header this section created itself matches; before
     * buildView runs, a null header matches.
     */
    public final boolean matchesHeader(TestResultDetailSectionHeader header) {
        // check for identity, i.e. whether they're the same instance.
        return header == this.header;
    }

    protected abstract View createContentView(Context context);

    /**
     * Get the section's title. Used for the heading
     * @param context a valid context
     * @return the section's title
     */
    public abstract String getTitle(Context context);

    /**
     * Whether this section should have a header
     * @return true if this section should have a header.
     */
    public abstract boolean showsHeader();

    /**
     * Check to see if this section is available for the specified test result
     * @return true if this section should be shown in the detail page
     */
    public abstract boolean isAvailable();

    /**
     * Default header is not hidden
     * @return false
     */
    public boolean isHeaderHidden() {
        return false;
    }

    /**
     * Default header for a section. Can be overridden for custom headers.
     * @param context A context.
     * @return Header view
     */
    public TestResultDetailSectionHeader createHeader(Context context) {
        // The header gets the listener as it is now; if it has already been collected, the header
        // gets null.
        TestResultDetailSectionHeader header = new TestResultDetailSectionHeader(context, getListener());

        String title = getTitle(context);
        header.setSectionName(title, isHeaderHidden());
        return header;
    }

    public View buildView(Context context) {
        // Returning the cached view means createContentView and createHeader run at most once per
        // section instance.
        if(cachedView != null)
            return cachedView;

        // the content view
        View contentView = createContentView(context);

        // if we don't want a header for this section
        if(!showsHeader()) {
            // Without a header the content view itself is cached, and the header field stays null.
            return cachedView = contentView;
        }

        // create the header
        header = createHeader(context);

        // create a wrapper view for this layout,
        // add the header and the content.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The header is added before the content so it sits above it in the vertical wrapper.
        ll.addView(header, params);
        ll.addView(contentView);

        // the cached view is the linear layout.
        cachedView = ll;

        return cachedView;
    }

    protected final LinearLayout createDividedLayout(Context context) {
        LinearLayout ll = new LinearLayout(context);
        // Dividers appear only between children, never above the first or below the last.
        ll.setDividerDrawable(context.getDrawable(R.drawable.wp_list_divider));
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ll.setOrientation(LinearLayout.VERTICAL);
        return ll;
    }

    public final TestResultSectionListener getListener() {
        if(listenerRef == null)
            return null;
        // May return null even when a listener was passed, if it has since been garbage collected.
        return (TestResultSectionListener)listenerRef.get();
    }

    public final TestResultDetailSectionHeader getHeader() {
        return header;
    }

    public final View getCachedView() {
        return cachedView;
    }
}
