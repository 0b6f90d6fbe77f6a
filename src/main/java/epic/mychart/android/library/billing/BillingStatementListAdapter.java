/*
 * Binds billing statements to list rows. createViewHolder looks up the row's indicator, title and
 * amount views once per inflated row. bindStatement then fills them with the statement's date,
 * balance and read state, styling unviewed statements bold.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.R;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.customadapters.BaseViewHolderAdapter;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

public class BillingStatementListAdapter extends BaseViewHolderAdapter
{
    /**
     * When false, each bound row is set clickable with its background cleared.
     */
    private final boolean selectable;

    public BillingStatementListAdapter(Context context, int resource, List objects, boolean selectable)
    {
        super(context, resource, objects);

        this.selectable = selectable;
    }


    @Override
    protected Object createViewHolder(View itemView)
    {
        StatementRowHolder rowHolder = new StatementRowHolder();

        rowHolder.readIndicator = itemView.findViewById(R.id.StatementListItem_ReadIndicator);
        rowHolder.titleView = itemView.findViewById(R.id.StatementListItem_Title);
        rowHolder.amountView = itemView.findViewById(R.id.StatementListItem_Amount);
        rowHolder.rowView = itemView;

        return rowHolder;
    }

    @Override
    protected void bindViewHolder(int position, Object item, Object holder, Context context)
    {
        // Each item is cast to Statement, so the list passed to the constructor must hold only
        // Statement objects.
        bindStatement(position, (Statement) item, holder, context);
    }

    /**
     * Helper class for storing row data so that it doesn't have to be recreated every time the
     * row needs to be displayed
     */
    private static class StatementRowHolder
    {
        UnreadIndicatorView readIndicator;
        TextView titleView;
        TextView amountView;
        View rowView;
    }

    protected void bindStatement(int position, final Statement statement, Object vh, final Context context)
    {
        StatementRowHolder holder = (StatementRowHolder) vh;

        if (!selectable)
        {
            holder.rowView.setClickable(true);
            holder.rowView.setBackgroundResource(0);
        }

        // The read indicator may be absent from the layout and is skipped then; the title and
        // amount views are used unchecked, so the layout must provide them.
        if (holder.readIndicator != null)
        {
            holder.readIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.BILLING_STATEMENT);
            holder.readIndicator.setUnread(!statement.isViewed());
        }

        String date = DateUtil.formatDateType(getContext(), statement.getDate(), DateUtil.DateFormatType.MEDIUM);

        holder.titleView.setText(date);
        holder.titleView.setTypeface(null, statement.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
        // Unviewed statements get the unread accessibility string; both strings are formatted with
        // the same medium-format date shown in the title.
        int voStringId = statement.isViewed() ? R.string.wp_billing_voiceover_statement_title : R.string.wp_billing_voiceover_statement_title_unread;
        holder.titleView.setContentDescription(getContext().getString(voStringId, date));

        // The balance is shown as currency and bolded, like the title, while the statement is
        // unviewed.
        holder.amountView.setText(FormatterUtil.formatCurrency(statement.getBalance()));
        holder.amountView.setTypeface(null, statement.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
    }
}
