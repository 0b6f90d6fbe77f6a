/*
 * Shows a grid of person tiles so the user can pick whom to act as, and reports the pick to a
 * listener. After inflation it waits for the global layout listener to report a nonzero width, and
 * setData supplies the user context; layoutPersons builds the grid only once both are known. It
 * sorts the persons and places them in rows of RelativeLayouts using margins computed from the
 * width and icon size. An accepted tap locks scrolling, fades every tile and both labels, and
 * notifies the listener. Later taps are ignored because selectedPerson stays set.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ProxySplashScreenSelectionView extends FrameLayout {
    protected UserContext userContext;
    private SelectionListener listener;
    /**
     * Set on the first accepted tap and never cleared, which is what makes later taps do nothing.
     */
    private IPEPerson selectedPerson;

    protected FrameLayout container;
    protected TextView titleLabel;
    protected TextView subtitleLabel;
    protected LinearLayout personList;
    private ScrollView scrollView;

    /**
     * Last nonzero width seen by the global layout listener; while it is 0, layoutPersons builds
     * nothing.
     */
    protected int measuredWidth;
    /**
     * Holders for the tiles now on screen, cleared on each rebuild so that fadeOut reaches only
     * the current tiles.
     */
    protected List personViews = new ArrayList();

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // The first person in the list always sorts first; the rest sort by nickname.
    private int comparePersons(List persons, IPEPerson lhs, IPEPerson rhs) {
        String identifier = lhs.getIdentifier();
        // Identity is by identifier, compared null-safely with Objects.equals, against the person
        // at index 0.
        if (!Objects.equals(identifier, ((IPEPerson)persons.get(0)).getIdentifier())) {
            identifier = rhs.getIdentifier();
            if (Objects.equals(identifier, ((IPEPerson)persons.get(0)).getIdentifier())) {
                return 1;
            } else {
                String lhsNickname = lhs.getNickname(this.getContext(), true);
                String rhsNickname = rhs.getNickname(this.getContext(), true);
                // Null nicknames count as empty strings, so they sort before named persons; case
                // is ignored, e.g. "ann" sorts before "Bob".
                return ((String)ValueDefaults.firstNonNull(lhsNickname, "")).compareToIgnoreCase((String)ValueDefaults.firstNonNull(rhsNickname, ""));
            }
        } else {
            return -1;
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        container = (FrameLayout)inflater.inflate(R.layout.wp_hmp_proxy_splash_screen_selection_view, null);
        // The inflated layout had no parent, so it is attached here filling this frame in both
        // directions (-1 is MATCH_PARENT).
        this.addView(container, new LayoutParams(-1, -1));
        // The grid is rebuilt only when a nonzero width differs from the last one, so a resize
        // redraws it while ordinary relayouts leave it alone.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int width = ProxySplashScreenSelectionView.this.getMeasuredWidth();
                if (width > 0 && width != ProxySplashScreenSelectionView.this.measuredWidth) {
                    ProxySplashScreenSelectionView.this.measuredWidth = width;
                    ProxySplashScreenSelectionView.this.layoutPersons();
                }

            }
        });
    }

    /**
     * Sorts the user context's list in place and returns that same list, or null when the context
     * has no list.
     */
    public List sortPersons(UserContext context) {
        List persons = context.getPersonList();
        if (persons != null) {
            List<IPEPerson> finalPersons = persons;
            persons.sort((Comparator<IPEPerson>) (o1, o2) -> {
              return comparePersons(finalPersons, o1, o2);
            });
        }

        return persons;
    }

    /**
     * The holder is recorded so that onPersonSelected can fade this tile; the spoken description
     * is the nickname the label shows.
     */
    protected void bindPersonView(View view, IPEPerson person) {
        SelectionItemHolder holder = new SelectionItemHolder(view);
        personViews.add(holder);
        holder.bind(person);
        view.setContentDescription(holder.nameLabel.getText());
    }

    /**
     * Called lazily from layoutPersons, because these views exist only inside the layout that
     * initViews inflates.
     */
    protected void findViews() {
        titleLabel = findViewById(R.id.wp_select_patient_label);
        subtitleLabel = (TextView)this.findViewById(R.id.wp_select_patient_sublabel);
        personList = (LinearLayout)this.findViewById(R.id.wp_person_list);
        scrollView = (ScrollView)this.findViewById(R.id.wp_scroll_view);
    }

    /**
     * A tap is refused with a toast when the user context has a person list that lacks the tapped
     * person's identifier. With no context, or no list, this check is skipped.
     */
    protected void onPersonSelected(final IPEPerson person, View view) {
        boolean alreadyAccessed = false;
        if (userContext != null) {
            List<IPEPerson> personList = userContext.getPersonList();

            if (personList != null) {
                String selectedId = person.getIdentifier();

                for (IPEPerson p : personList) {
                    if (p.getIdentifier().equals(selectedId)) {
                        alreadyAccessed = true;
                        break;
                    }
                }

                if (!alreadyAccessed) {
                    Toast.makeText(getContext(), getContext().getString(R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname()), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Only the first accepted selection gets here. A touch listener that consumes every event
        // blocks scrolling. Tiles and both labels fade over 250 ms and end INVISIBLE. The listener
        // is called right away, without waiting for the fades.
        if (this.selectedPerson == null) {
            selectedPerson = person;
            scrollView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            Iterator iterator = personViews.iterator();

            while (iterator.hasNext()) {
                SelectionItemHolder holder = (SelectionItemHolder) iterator.next();
                holder.fadeOut();
            }

            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(250L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    titleLabel.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            titleLabel.startAnimation(animation);
            animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(250L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    subtitleLabel.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            subtitleLabel.startAnimation(animation);
            if (listener != null) {
                listener.onPersonSelected(person, view);
            }
        }
    }

    protected void updateTitles() {
        titleLabel.setText(R.string.wp_home_choose_someone_to_begin);
        // The title color is the organization's branded tint.
        titleLabel.setTextColor(userContext.getOrganization().getTheme().getBrandedColor(this.getContext(), IPETheme.BrandedColor.TINT_COLOR));
        String switchPatientStr = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(this.getContext(), IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS);
        String switchAccountsStr = this.getContext().getString(R.string.wp_home_header_switch_accounts);
        String subheaderReplacementStr;
        // Users with no patient see the switch-accounts string; others see the organization's
        // custom switch-patients string, inserted into the subheader format.
        if (this.userContext.getUser().getPatient() == null) {
            subheaderReplacementStr = switchAccountsStr;
        } else {
            subheaderReplacementStr = switchPatientStr;
        }

        subheaderReplacementStr = this.getContext().getString(R.string.wp_home_select_patient_subheader, subheaderReplacementStr);
        subtitleLabel.setText(subheaderReplacementStr);
    }

    public View getSubtitleLabel() {
        return subtitleLabel;
    }

    /**
     * If the width is not yet known, the layout waits for the global layout listener to run it.
     */
    public void setData(UserContext userContext, SelectionListener listener) {
        this.userContext = userContext;
        this.listener = listener;
        layoutPersons();
    }

    public void setTopMargin(int margin) {
        // The title's layout params are cast to LinearLayout's, and titleLabel is set only after
        // layoutPersons has looked the views up.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)(titleLabel.getLayoutParams());
        params.topMargin = margin;
        titleLabel.setLayoutParams(params);
    }

    protected void layoutPersons() {
        // Nothing is built until both the user context and a nonzero width are known.
        if (userContext != null) {
            if (titleLabel == null) {
                findViews();
            }

            if (measuredWidth != 0) {
                updateTitles();
                int imageWidth = HeaderLayoutUtil.getHeaderIconSize(this.getContext());
                int m = HeaderLayoutUtil.getGeneralMargin(this.getContext());
                int horizontalTotalMargin = 3 * m;
                // The column count is how many whole icons fit across the width, capped at the
                // number of persons.
                int maxColumnCount = (int)Math.min(Math.floor((double)(measuredWidth / imageWidth)), (double)userContext.getPersonList().size());
                int horizontalImageWidth = measuredWidth - maxColumnCount * imageWidth;
                // One column is dropped when the space left after the icons and the gaps between
                // them is under 6m. E.g. width 1000, icon 200, m 10, five persons: 5 columns leave
                // 0 - 4*30 = -120 < 60, so 4 columns are used, leaving 200.
                if (horizontalImageWidth - horizontalTotalMargin * (maxColumnCount - 1) < 6 * m) {
                    maxColumnCount--;
                    horizontalImageWidth = measuredWidth - maxColumnCount * imageWidth;
                }

                // The space left after the gaps is split evenly between the two sides: in the
                // example 200 - 3*30 = 110, so sideMargin is 55.
                int horizontalMargin = horizontalImageWidth - (maxColumnCount - 1) * horizontalTotalMargin;
                int sideMargin = horizontalMargin / 2;
                // Old tiles and their holders are dropped before rebuilding, so repeated layouts
                // don't duplicate them.
                personViews.clear();
                personList.removeAllViews();
                ViewGroup currentRow = new RelativeLayout(getContext());
                currentRow.setClipChildren(false);
                personList.addView(currentRow, new LinearLayoutCompat.LayoutParams(-1, -2));
                int columnCount = 0;
                List persons = sortPersons(userContext);

                for(int i = 0; i < persons.size(); ++i) {
                    IPEPerson person = (IPEPerson)persons.get(i);
                    View view = LayoutInflater.from(this.getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
                    this.bindPersonView(view, person);
                    MarginLayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            ProxySplashScreenSelectionView.this.onPersonSelected(person, v);
                        }
                    });
                    AccessibilityUtil.setAccessibilityRole(view, AccessibilityUtil.Role.BUTTON);
                    // Column c starts at sideMargin + c*(imageWidth + 3m); in the example that
                    // gives 55, 285, 515 and 745, with the last tile ending at 945.
                    params.setMarginStart(imageWidth * columnCount + sideMargin + horizontalTotalMargin * columnCount);
                    currentRow.addView(view, params);
                    // When a row fills, a new row is opened only if more persons follow, so no
                    // empty row trails the grid; later rows sit one general margin below the row
                    // above.
                    if (++columnCount == maxColumnCount) {
                        columnCount = 0;
                        if (i < persons.size() - 1) {
                            currentRow = new RelativeLayout(this.getContext());
                            currentRow.setClipChildren(false);
                            android.widget.LinearLayout.LayoutParams rowParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
                            rowParams.topMargin = HeaderLayoutUtil.getGeneralMargin(this.getContext());
                            personList.addView(currentRow, rowParams);
                        }
                    }
                }

            }
        }
    }

    public interface SelectionListener {
        void onPersonSelected(IPEPerson person, View view);
    }

    /**
     * Holds one tile's image and name label, found by id in the inflated item layout.
     */
    public static class SelectionItemHolder extends RecyclerView.ViewHolder {
        protected PersonImageView personImage;
        protected TextView nameLabel;

        public SelectionItemHolder(View view) {
            super(view);
            personImage = (PersonImageView)view.findViewById(R.id.wp_person_image);
            nameLabel = (TextView)view.findViewById(R.id.wp_person_label);
        }

        public void bind(IPEPerson person) {
            personImage.setPerson(person, HeaderLayoutUtil.getHeaderHeight(personImage.getContext()));
            nameLabel.setText(person.getNickname(nameLabel.getContext(), true));
            nameLabel.setTextColor(person.getTextColor(nameLabel.getContext()));
        }

        public View getPersonImage() {
            return personImage;
        }

        public void hideNameLabel() {
            nameLabel.setVisibility(View.GONE);
        }

        /**
         * INVISIBLE rather than GONE keeps the tile's space, so the other tiles don't shift while
         * they fade.
         */
        public void fadeOut() {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(250L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    itemView.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            itemView.startAnimation(animation);
        }
    }
}
