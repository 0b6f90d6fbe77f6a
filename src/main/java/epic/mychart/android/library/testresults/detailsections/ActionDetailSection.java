/*
 * Provides a section with no header that holds a single action view; tapping it asks the section's
 * listener to compose a message. isAvailable hides the section when medical-advice messaging is
 * off, when the result belongs to an external organization and no user is logged in, or when there
 * are no recipients.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemAction;
import epic.mychart.android.library.utilities.Session;

public class ActionDetailSection extends TestResultDetailSection {

    public ActionDetailSection(TestResultDetail data, TestResultSectionListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemAction view = new TestResultDetailItemAction(context);
        view.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getListener reads a weak reference and returns null if no listener was given or
                // it has been cleared; in that case the tap does nothing.
                if(getListener() != null)
                    getListener().composeMessage();
            }
        });
        return view;
    }

    @Override
    public String getTitle(Context context) {
        // No title is used, since showsHeader returns false and buildView then returns the action
        // view without creating a header.
        return null;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public boolean isAvailable() {

        // composing messages must be available
        if(!ComposeActivity.isMedicalAdviceAllowed())
            return false;

        TestResultDetail data = (TestResultDetail)this.data;

        //Not a logged in user and testResult belongs to external linked org
        if(data.getOrganization() != null && data.getOrganization().isExternal() && !Session.isLoggedIn()) {
            return false;
        }

        return data.getRecipients() != null && data.getRecipients().hasItems();
    }
}
