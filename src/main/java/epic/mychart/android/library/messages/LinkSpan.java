package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.IntentUtil;

import epic.mychart.android.library.R;

/**
 * A ClickableSpan representing a link. When clicked, the url is opened with a view intent.
 */
public class LinkSpan extends ClickableSpan {
    private final String url;

    LinkSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        // Any failure to launch, such as no app able to handle the link, shows a toast instead of
        // crashing.
        Context context = widget.getContext();
        Intent intent = IntentUtil.createViewIntentFromString(url);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            //Toast to make the user aware that the link could not be opened
            Toast.makeText(context, R.string.wp_browserspan_cannotlaunch, Toast.LENGTH_SHORT).show();
        }
    }
}
