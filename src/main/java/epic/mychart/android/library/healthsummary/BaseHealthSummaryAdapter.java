package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.SessionState;

import java.util.List;

/**
 * Base class used by adapters for various HealthSummaryItems
 */
public abstract class BaseHealthSummaryAdapter extends RecyclerView.Adapter {

    protected List items;
    protected Context context;
    protected PatientContext patientContext;

    /**
     * Convenience constructor for use with RecyclerView
     */
    public BaseHealthSummaryAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        // The patient context is built from the session when the adapter is constructed, so later
        // session changes do not reach this adapter.
        patientContext = ContextProvider.getInstance().createPatientContext(SessionState.getServer(), SessionState.getAuthenticateResponse(), SessionState.getCurrentPatientAccess());
    }

    // Abstract methods that the subclass must implement
    protected abstract String getTitle(Object item);

    protected abstract String getSubtitle(Object item);

    protected abstract String getDescription(Object item);

    protected String getActionLabel(Object item) {
        return "";
    }

    protected Context getHostContext() {
        return context;
    }

    /**
     * A null result means the item has no detail entries.
     */
    protected List getDetailItems(Object item) {
        return null;
    }

    protected PatientContext getPatientContext() {
        return patientContext;
    }

    // Optional properties that may be overriden by subclasses
    protected int getIconRes(Object item) {
        // 0 means the item has no icon.
        return 0;
    }

    protected void bindExtras(Object item, HealthSummaryViewHolder holder) {

    }

    protected boolean showsAction(Object item) {
        return false;
    }

    // Common to all extended BaseHSAdapters
    public void bindViewHolder(final HealthSummaryViewHolder holder, final int position) {

        // getTitle is called twice per bind, once for the titles and once for the external data,
        // so it should be free of side effects.
        Object item = items.get(position);

        holder.bindTitles(getTitle(item), getSubtitle(item), getDescription(item));
        holder.bindIcon(getIconRes(item), getHostContext());
        holder.bindExternalData(getActionLabel(item), showsAction(item), getDetailItems(item), getTitle(item), context);
        bindExtras(item, holder);
    }

    /**
     * Method that is called when it is appropriate to create a view holder.
     *
     * @param parent   The ViewGroup that the view holder will belong to.
     * @param viewType Indicates the type of ViewHolder to create.
     * @return - A ViewHolder to display appropriate data.
     */
    @Override
    public HealthSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All subclasses inflate the same view, so the common method belongs in the base class
        View view = LayoutInflater.from(this.context).inflate(R.layout.wp_hsu_cell, parent, false);
        return new HealthSummaryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to HealthSummaryViewHolder, which onCreateViewHolder always
        // creates.
        this.bindViewHolder((HealthSummaryViewHolder) holder, position);
    }
}
