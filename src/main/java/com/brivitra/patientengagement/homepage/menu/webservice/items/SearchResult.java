/*
 * Wraps a MenuItem2 found by a search together with its rating, display texts, icon descriptor and
 * matched description, so a menu row can show it. Results count as equal when their features share
 * an id, and they are ordered by their SearchRating.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.MenuImageFactory;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView;

public class SearchResult implements MenuRowView.MenuRowItem, Comparable<SearchResult>{
    private MenuItem2 _feature;
    private SearchRating _rating;
    private CharSequence _displayText;
    private String _iconDescriptor;
    private CharSequence _subDisplayText;
    private String _matchedDescription;

    /**
     * Sets only the feature; the rating, texts, icon descriptor and matched description all stay
     * null, so compareTo needs results built with the full constructor.
     */
    public SearchResult(MenuItem2 feature) {
        _feature = feature;
    }

    public SearchResult(MenuItem2 feature, SearchRating rating, CharSequence displayText, CharSequence subDisplayText, String iconDescriptor, String matchedDescription) {
        _feature = feature;
        _rating = rating;
        _displayText = displayText;
        _iconDescriptor = iconDescriptor;
        _subDisplayText = subDisplayText;
        _matchedDescription = matchedDescription;
    }

    @Override
    public MenuItem2 getFeature() {
        return _feature;
    }

    @Override
    public CharSequence getDisplayText() {
        return _displayText;
    }

    @Override
    public IImageDataSource getIcon(@NonNull Context context) {
        // The icon is resolved from the stored descriptor on each call; a result built with only a
        // feature passes a null descriptor.
        return MenuImageFactory.getHealthSummaryImage(context, _iconDescriptor);
    }

    @Override
    public String getMatchedDescription() {
        return _matchedDescription;
    }

    @Override
    public CharSequence getSubDisplayText() {
        return _subDisplayText;
    }

    public SearchRating getRating() {
        return _rating;
    }

    /**
     * Equality looks only at the wrapped features' ids, so two results for the same feature with
     * different ratings or texts are equal. Each feature must return a non-null id.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SearchResult)) {
            return false;
        }

        SearchResult other = (SearchResult) object;
        return _feature.getId().equals(other.getFeature().getId());
    }

    /**
     * Ordering is exactly SearchRating's own, so sorting a list of results follows rating order
     * and ignores the display texts.
     */
    @Override
    public int compareTo(@NonNull SearchResult other) {
        return _rating.compareTo(other.getRating());
    }
}
