/*
 * Adapts a page of message results to a RecyclerView and shows one of three row kinds at each
 * position. A message entry becomes a message cell. A null entry becomes either a loading footer
 * with a visible progress bar, when the page reports more results, or a placeholder row at least
 * one screen tall. Message cells are filled differently for the inbox and sent folders. The
 * context, listener and folder given at construction are passed on to every message cell holder.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.utilities.DisplayUtil;

public class MessageListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {

    private Context context;
    private final ResultPage dataSource;
    private MessageService.MessageMenuListener listener;
    private MessageService.MessageFolder folder;

    MessageListAdapter(Context context, ResultPage dataSource, MessageService.MessageFolder folder,
                       MessageService.MessageMenuListener listener) {
        this.context = context;
        this.dataSource = dataSource;
        this.listener = listener;
        this.folder = folder;
    }

    @Override
    public int getItemCount() {
        return dataSource.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a non-message row. The view type is 0 for a message, 1 when hasMore
        // is true, and 2 otherwise. For example, three messages followed by a null with hasMore
        // true give types 0, 0, 0, 1.
        Message m = (Message)dataSource.getItems().get(position);
        if (m != null) {
            return 0;
        }
        return dataSource.hasMore() ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // Only message cells are bound, so footer and placeholder holders keep their inflated
        // state. A folder other than INBOX or SENT leaves the message cell unbound.
        if (holder instanceof MessageViewHolder) {
            if (folder == MessageService.MessageFolder.INBOX) {
                ((MessageViewHolder)holder).bindInboxMessage((Message)dataSource.getItems().get(position));
            }
            else if (folder == MessageService.MessageFolder.SENT) {
                ((MessageViewHolder)holder).bindSentMessage((Message)dataSource.getItems().get(position));
            }
        }
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // These view types match those chosen in getItemViewType; any value other than 0 or 1
        // falls through to the placeholder branch.
        switch (viewType) {
            case 0:
                View messageCell = inflater.inflate(R.layout.wp_msg_cell, parent, false);
                return new MessageViewHolder(context, messageCell, listener, folder);
            case 1:
                View loadingRow = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                // The loading row and the placeholder share one layout and differ only in progress
                // bar visibility, height and background.
                loadingRow.findViewById(R.id.wp_ProgressBar).setVisibility(View.VISIBLE);
                return new GrowableRecyclerView.FooterViewHolder(loadingRow);
            default:
                View dummyCell = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);

                // The placeholder row is at least as tall as the screen
                dummyCell.setMinimumHeight(DisplayUtil.getScreenHeight(context));

                // Without a current theme, the placeholder keeps the background color set by its
                // layout.
                IPETheme currentTheme = ContextProvider.getCurrentTheme();
                if (currentTheme != null)
                {
                    dummyCell.setBackgroundColor(currentTheme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                }
                dummyCell.findViewById(R.id.wp_ProgressBar).setVisibility(View.GONE);
                return new GrowableRecyclerView.ItemViewHolder(dummyCell);
        }
    }
}
