/*
 * Maps each kind of row in the appointment list to an int view type, the view class that draws the
 * row and the view-model class that feeds it. get turns a stored view type back into its constant,
 * and intValue goes the other way. typeForItemViewModel finds the constant for a given view model
 * by an instance check. Both lookups scan the constants in declaration order and return null when
 * nothing matches.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Views.AppointmentDetailBindable;
import epic.mychart.android.library.appointments.Views.AppointmentRequestItemView;
import epic.mychart.android.library.appointments.Views.BannerView;
import epic.mychart.android.library.appointments.Views.FooterSpacerItemView;
import epic.mychart.android.library.appointments.Views.FutureAppointmentItemView;
import epic.mychart.android.library.appointments.Views.GenericMessageItemView;
import epic.mychart.android.library.appointments.Views.InactiveOfferView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.LoadMoreItemView;
import epic.mychart.android.library.appointments.Views.LoadingItemView;
import epic.mychart.android.library.appointments.Views.PastAppointmentItemView;
import epic.mychart.android.library.appointments.Views.StandAloneOfferView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentItemView;
import epic.mychart.android.library.appointments.Views.VisitGuideItemView;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

public enum AppointmentListItemType
{
    /**
     * View types run from 0 through 13 in declaration order with no gaps or repeats, so
     * get(intValue()) returns the same constant for every one.
     */
    VISIT_GUIDE(0)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return VisitGuideItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return VisitGuideViewModel2.class;
                }
            },
    UPCOMING_APPOINTMENT(1)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return UpcomingAppointmentItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return AppointmentDetailsViewModel2.class;
                }
            },
    FUTURE_APPOINTMENT(2)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return FutureAppointmentItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return FutureAppointmentViewModel.class;
                }
            },
    PAST_APPOINTMENT(3)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return PastAppointmentItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return PastAppointmentItemViewModel.class;
                }
            },
    STANDALONE_OFFER(4)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return StandAloneOfferView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return WaitListOfferViewModel3.class;
                }
            },
    LINKED_OFFER(5)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return LinkedOfferView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return WaitListOfferViewModel.class;
                }
            },
    INACTIVE_OFFER(6)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return InactiveOfferView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return WaitListEntryViewModel.class;
                }
            },
    LOADING(7)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return LoadingItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return PlaceholderViewModel.class;
                }
            },
    LOAD_MORE(8)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return LoadMoreItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return AppointmentActionViewModel.class;
                }
            },
    GENERIC_MESSAGE(9)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return GenericMessageItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return AppointmentTextViewModel.class;
                }
            },
    /**
     * The header view and view model come from the shared package, not from the appointments
     * views.
     */
    SECTION_HEADER(10)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return SectionHeaderView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return SectionHeaderViewModel.class;
                }
            },
    FOOTER_SPACER(11)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return FooterSpacerItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return CountViewModel.class;
                }
            },
    JUST_SCHEDULED_BANNER(12)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return BannerView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return JustScheduledBannerViewModel.class;
                }
            },
    APPOINTMENT_REQUESTS(13)
            {
                @Override
                public Class<? extends AppointmentDetailBindable> getViewClass()
                {
                    return AppointmentRequestItemView.class;
                }

                @Override
                public Class<? extends ItemMarker> getViewModelClass()
                {
                    return AppointmentRequestViewModel.class;
                }
            };
    /**
     * Assigned only by the constructor; it is the number intValue returns and get matches against.
     */
    private int _viewType;

    AppointmentListItemType(int viewType)
    {
        _viewType = viewType;
    }

    /**
     * Abstract, so every constant must name both its view class and its view-model class.
     */
    public abstract Class<? extends AppointmentDetailBindable> getViewClass();

    public abstract Class<? extends ItemMarker> getViewModelClass();

    /**
     * Linear search over all constants. A number with no constant, such as 14 or -1, returns null,
     * so callers must handle a missing type.
     */
    public static AppointmentListItemType get(int viewType)
    {
        for (AppointmentListItemType type : AppointmentListItemType.values())
        {
            if (type._viewType == viewType)
            {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the first constant, in declaration order, whose view-model class accepts the object
     * through Class.isInstance. If one view-model class extended another, the constant declared
     * earlier would win, so reordering constants can change the result. A null argument matches
     * nothing and returns null.
     */
    public static AppointmentListItemType typeForItemViewModel(ItemMarker itemViewModel)
    {
        for (AppointmentListItemType type : AppointmentListItemType.values())
        {
            if (type.getViewModelClass().isInstance(itemViewModel))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * Final, so no constant body can override it; it gives the same number that get searches for.
     */
    public final int intValue()
    {
        return _viewType;
    }
}
