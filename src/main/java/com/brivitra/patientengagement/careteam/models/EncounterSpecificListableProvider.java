/*
 * List entry for a provider within an encounter, adding featured state, feature priority,
 * there-now and added-via-RTLS flags to EncounterSpecificProviderBase. It is parcelled after the
 * parent's fields. getSortOptions builds four sort options (recency, name, role, most recently
 * visited). Each comparator first applies compareFeaturePriority, so featured providers stay at
 * the top under every sort.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * EncounterSpecificProvider object that has the details needed by the provider list.
 */
public class EncounterSpecificListableProvider extends EncounterSpecificProviderBase implements IListableProvider {

    @SerializedName("IsFeatured")
    private final boolean _isFeatured;
    @SerializedName("FeaturePriority")
    private final int _featurePriority;
    @SerializedName("IsThereNow")
    private final boolean _thereNow; // Whether or not the provider is there now.
    @SerializedName("WasAddedViaRTLS")
    private final boolean _wasAddedViaRTLS;

    /**
     * Reads this class's fields after the parent's, in the same order writeToParcel writes them.
     */
    EncounterSpecificListableProvider(Parcel in) {
        super(in);
        _isFeatured = in.readByte() != 0;
        _featurePriority = in.readInt();
        _thereNow = in.readByte() != 0;
        _wasAddedViaRTLS = in.readByte() != 0;
    }

    public static final Creator<EncounterSpecificListableProvider> CREATOR = new Creator<EncounterSpecificListableProvider>() {
        @Override
        public EncounterSpecificListableProvider createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider(in);
        }

        @Override
        public EncounterSpecificListableProvider[] newArray(int size) {
            return new EncounterSpecificListableProvider[size];
        }
    };

    public boolean isFeatured() {
        return _isFeatured;
    }

    boolean isThereNow() {
        return _thereNow;
    }

    boolean wasAddedViaRtls() {
        return _wasAddedViaRTLS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (_isFeatured ? 1 : 0));
        dest.writeInt(_featurePriority);
        dest.writeByte((byte) (_thereNow ? 1 : 0));
        dest.writeByte((byte) (_wasAddedViaRTLS ? 1 : 0));
    }

    /**
     * Featured providers come before non-featured ones. Two featured providers are ordered by
     * ascending priority, so priorities 2 and 5 give 2 - 5 = -3 and the priority-2 provider sorts
     * first. Two non-featured providers compare as equal.
     */
    private int compareFeaturePriority(EncounterSpecificListableProvider provider) {
        if (_isFeatured && provider._isFeatured) {
            return _featurePriority - provider._featurePriority;
        }
        else if (_isFeatured) {
            return -1;
        }
        else if (provider._isFeatured) {
            return 1;
        }
        return 0;
    }

    @Override
    public ArrayList getSortOptions(final Context context) {
        ArrayList<CareTeamProviderList.ProviderSortOption> listSortOptions = new ArrayList<>();
        // Recency order: featured first, then current before non-current, then the latest start
        // instant first, then name.
        CareTeamProviderList.ProviderSortOption sortingOption = new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_recency_item, context.getResources().getString(R.string.wp_care_team_sorting_recency_option), new Comparator<IListableProvider>() {
            @Override
            public int compare(IListableProvider provider1, IListableProvider provider2) {
                int diff = 0;
                if (provider1 instanceof EncounterSpecificListableProvider && provider2 instanceof EncounterSpecificListableProvider) {
                    EncounterSpecificListableProvider provider1Specific = (EncounterSpecificListableProvider) provider1;
                    EncounterSpecificListableProvider provider2Specific = (EncounterSpecificListableProvider) provider2;

                    diff = provider1Specific.compareFeaturePriority(provider2Specific);
                    if (diff != 0) {
                        return diff;
                    }
                    else if (provider1Specific.isCurrent() && !provider2Specific.isCurrent()){
                        return -1;
                    } else if (!provider1Specific.isCurrent() && provider2Specific.isCurrent()) {
                        return 1;
                    } else {
                        Date provider1Date;
                        Date provider2Date;

                        if(provider1Specific.getStartInstant() != null) {
                            provider1Date = provider1Specific.getStartInstant();
                        } else {
                            // A missing start instant becomes the earliest possible date, so under
                            // the descending comparison below it sorts after every dated provider.
                            provider1Date = new Date(Long.MIN_VALUE);
                        }

                        if(provider2Specific.getStartInstant() != null) {
                            provider2Date = provider2Specific.getStartInstant();
                        } else {
                            provider2Date = new Date(Long.MIN_VALUE);
                        }

                        // Compares provider2 against provider1 to get descending order: if
                        // provider2 started later, the result is positive and provider2 sorts
                        // first.
                        diff = provider2Date.compareTo(provider1Date);
                        if (diff != 0) {
                            return diff;
                        }
                        else {
                            return provider1Specific.getName().compareTo(provider2Specific.getName());
                        }
                    }
                }
                // Providers that are not both EncounterSpecificListableProvider compare as equal.
                return diff;
            }
        });
        listSortOptions.add(sortingOption);
        // Name order: featured first, then a case-sensitive String.compareTo of names.
        sortingOption = new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item, context.getResources().getString(R.string.wp_care_team_sorting_name_option), new Comparator<IListableProvider>() {
            @Override
            public int compare(IListableProvider o1, IListableProvider o2) {
                int diff = 0;
                if (o1 instanceof EncounterSpecificListableProvider && o2 instanceof EncounterSpecificListableProvider) {
                    EncounterSpecificListableProvider provider1Specific = (EncounterSpecificListableProvider) o1;
                    EncounterSpecificListableProvider provider2Specific = (EncounterSpecificListableProvider) o2;

                    diff = provider1Specific.compareFeaturePriority(provider2Specific);
                    if (diff != 0) {
                        return diff;
                    }
                    else {
                        diff = provider1Specific.getName().compareTo(provider2Specific.getName());
                        if (diff != 0) {
                            return diff;
                        }
                    }
                }
                // Reached when names are equal or either provider is a different type.
                return 0;
            }
        });
        listSortOptions.add(sortingOption);
        // Role order: featured first, then the localized roles text for the given context, then
        // name.
        sortingOption = new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item, context.getResources().getString(R.string.wp_care_team_sorting_role_option), new Comparator<IListableProvider>() {
            @Override
            public int compare(IListableProvider o1, IListableProvider o2) {
                int diff = 0;
                if (o1 instanceof EncounterSpecificListableProvider && o2 instanceof EncounterSpecificListableProvider) {
                    EncounterSpecificListableProvider provider1Specific = (EncounterSpecificListableProvider) o1;
                    EncounterSpecificListableProvider provider2Specific = (EncounterSpecificListableProvider) o2;

                    diff = provider1Specific.compareFeaturePriority(provider2Specific);
                    if (diff != 0) {
                        return diff;
                    }
                    else {
                        diff = provider1Specific.getRolesText(context).compareTo(provider2Specific.getRolesText(context));
                        if (diff != 0) {
                            return diff;
                        }
                        else {
                            diff = provider1Specific.getName().compareTo(provider2Specific.getName());
                            if (diff != 0) {
                                return diff;
                            }
                        }
                    }
                }
                return diff;
            }
        });
        listSortOptions.add(sortingOption);
        // Most-recently-visited order: featured first, then the latest last-in-room time first,
        // then name.
        sortingOption = new CareTeamProviderList.ProviderSortOption(R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item, context.getResources().getString(R.string.wp_care_team_sorting_most_recently_visited_option), new Comparator<IListableProvider>() {
            @Override
            public int compare(IListableProvider o1, IListableProvider o2) {
                int diff = 0;
                if (o1 instanceof EncounterSpecificListableProvider && o2 instanceof EncounterSpecificListableProvider) {
                    EncounterSpecificListableProvider provider1Specific = (EncounterSpecificListableProvider) o1;
                    EncounterSpecificListableProvider provider2Specific = (EncounterSpecificListableProvider) o2;

                    diff = provider1Specific.compareFeaturePriority(provider2Specific);
                    if (diff != 0) {
                        return diff;
                    }
                    else {
                        Date provider1Date;
                        Date provider2Date;

                        if (provider1Specific.getLastInRoom() != null) {
                            provider1Date = provider1Specific.getLastInRoom();
                        } else {
                            // Providers never recorded in the room get the earliest date and sort
                            // last.
                            provider1Date = new Date(Long.MIN_VALUE);
                        }

                        if (provider2Specific.getLastInRoom() != null) {
                            provider2Date = provider2Specific.getLastInRoom();
                        } else {
                            provider2Date = new Date(Long.MIN_VALUE);
                        }

                        // Reversed operands give newest-first order, as in the recency comparator.
                        diff = provider2Date.compareTo(provider1Date);
                        if (diff != 0) {
                            return diff;
                        }
                        else {
                            diff = provider1Specific.getName().compareTo(provider2Specific.getName());
                            if (diff != 0) {
                                return diff;
                            }
                        }
                    }
                }
                return diff;
            }
        });
        listSortOptions.add(sortingOption);

        return listSortOptions;
    }
}
