/*
 * Shows a flat list that mixes header markers and reminders. getItemViewType picks the header
 * layout for each DummyHealthAdvisory and the reminder layout for everything else, and
 * onBindViewHolder casts each item to match. Each reminder row gets its name, a status text and
 * color, and a last-done line from HealthAdvisoryStatusFormatter. A row is made clickable only
 * when a mark-complete intent can be built for it.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ColorUtil2;

import java.util.List;

/**
 * The health reminders list: a header before each group (overdue, due, other, pending) and a row
 * per reminder. Tapping a reminder that can be marked done opens the mark-complete screen.
 */
public class HealthAdvisoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    /**
     * Raw list; each element must be a DummyHealthAdvisory or a HealthAdvisory, since binding
     * casts to one of the two.
     */
    private final List items;

    public HealthAdvisoriesAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof DummyHealthAdvisory ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.wp_had_header, parent, false));
        }
        return new AdvisoryViewHolder(inflater.inflate(R.layout.wp_had_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindTitle(getHeaderTitle((DummyHealthAdvisory) item));
        } else {
            ((AdvisoryViewHolder) holder).bind((HealthAdvisory) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static int getHeaderTitle(DummyHealthAdvisory header) {
        // Checked in this order, so a header that is both overdue and due gets the overdue title;
        // one with none of the three flags gets the other title.
        if (header.isOverdue()) {
            return R.string.wp_advisories_header_overdue;
        } else if (header.isDue()) {
            return R.string.wp_advisories_header_due;
        } else if (header.isPending()) {
            return R.string.wp_advisories_header_pending;
        }
        return R.string.wp_advisories_header_other;
    }

    private class AdvisoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView status;
        private final TextView lastDone;

        AdvisoryViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.wp_HealthAdvisories_Name);
            status = view.findViewById(R.id.wp_HealthAdvisories_Status);
            lastDone = view.findViewById(R.id.wp_HealthAdvisories_LastDone);
        }

        void bind(final HealthAdvisory advisory) {
            StringBuilder statusText = new StringBuilder();
            StringBuilder dateText = new StringBuilder();
            // Default color; populateStatus may replace the resource id through the MutableInt,
            // and the last StringBuilder it fills is not used here.
            MutableInt color = new MutableInt(R.color.wp_general_dark_text_color);
            HealthAdvisoryStatusFormatter.populateStatus(advisory, context, statusText, dateText, color, new StringBuilder());
            final String lastDoneText = HealthAdvisoryStatusFormatter.getLastDoneText(advisory, context);

            name.setText(advisory.getName());
            status.setText(statusText);
            status.setTextColor(ColorUtil2.getColor(context, color.value));
            lastDone.setText(lastDoneText);
            // A blank last-done text hides the line so no empty space remains.
            lastDone.setVisibility(StringUtils.isBlank(lastDoneText) ? View.GONE : View.VISIBLE);

            // No intent is built when update info exists and forbids marking; without update info,
            // createIntentIfAvailable still decides and may also return null.
            final Intent markComplete = advisory.getUpdateInfo() != null && !advisory.getUpdateInfo().getCanMarkAsComplete() ? null
                    : HealthAdvisoryMarkCompleteActivity.createIntentIfAvailable(context, advisory.getName(), statusText.toString(), lastDoneText, advisory.getTopicId());
            // The listener and the clickable state are set on every bind because rows are
            // recycled; request code 1 starts the screen for a result, and the context must be the
            // hosting Activity for the cast.
            itemView.setOnClickListener(markComplete == null ? null : v -> ((Activity) context).startActivityForResult(markComplete, 1));
            itemView.setClickable(markComplete != null);
        }
    }
}
