package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ViewHolderListAdapter;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.ProviderPhotoFeature;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.List;

/**
 * An adapter class for displaying a list of providers.
 */
public class ProviderListAdapter extends ViewHolderListAdapter {

    public ProviderListAdapter(Context context, List providers) {
        // Each row uses the single-choice provider layout, which holds a provider image and a
        // checked text view.
        super(context, R.layout.wp_single_choice_list_provider_item, providers);
    }

    @Override
    protected Object getViewHolder(View convertView) {
        ProviderViewHolder viewHolder = (ProviderViewHolder)convertView.getTag();
        // A new holder is built when the view has no tag; it is not stored back on the view here,
        // so the lookups run again on each bind.
        if (viewHolder == null) {
            viewHolder = new ProviderViewHolder();
            viewHolder.providerImage = (ProviderImageView)convertView.findViewById(R.id.wp_provider_image);
            viewHolder.checkedTextView = (CheckedTextView)convertView.findViewById(R.id.wp_checked_textview);
        }
        return viewHolder;
    }

    @Override
    protected void bindViewHolder(int position, Object item, Object viewHolder, Context context) {
        Provider provider = (Provider)item;
        bindProviderView(position, provider, viewHolder, context);
    }

    /**
     * Binds the value to the item provider's view, using the specified {@link ProviderViewHolder}. Subclasses may override this method
     * to customize their own rows.
     * @param position The position of the item within the adapter's data set of the item whose view
     * we want.
     * @param provider The source object that holds the data we want to bind to the {@link ProviderViewHolder}.
     * @param providerViewHolder The object that contains the views
     * @param context The context
     */
    protected void bindProviderView(int position, Provider provider, Object providerViewHolder, Context context) {
        ProviderViewHolder viewHolder = (ProviderViewHolder)providerViewHolder;

        String providerName = provider.getName();
        // A primary care provider's name gets the PCP marker from custom strings, placed by the
        // template string.
        if (provider.isPcp()) {
            Object[] vals = {providerName,CustomStrings.resolveString(getContext(), CustomStrings.StringType.PCP_INDICATOR)};
            providerName = context.getString(R.string.wp_compose_templatepcp, vals);
        }
        viewHolder.checkedTextView.setText(providerName);

        // The photo view is hidden outright when provider photos are off, so the row does not keep
        // an empty image slot.
        if (ProviderPhotoFeature.isProviderPhotosEnabled()) {
            viewHolder.providerImage.setVisibility(View.VISIBLE);
            viewHolder.providerImage.loadImage(provider, provider.getName());
        } else {
            viewHolder.providerImage.setVisibility(View.GONE);
        }
    }

    private class ProviderViewHolder {

        /** The widget that displays the provider's image */
        public ProviderImageView providerImage;

        /** The checked text view that displays the provider's name */
        public CheckedTextView checkedTextView;
    }
}
