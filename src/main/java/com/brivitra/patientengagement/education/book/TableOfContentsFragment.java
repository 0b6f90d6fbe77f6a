/*
 * Shows a book's title, chapters and pages as one scrolling list in a dialog, optionally with
 * per-chapter progress and per-page status icons. onCreate reads the patient context and the
 * completion flag from the arguments. onCreateView applies the organization's theme background and
 * finds a host: the parent fragment first, then the context. onViewCreated then flattens the
 * host's title and topics into TocItem rows. Each TocItem subtype returns a view-type number (1
 * title, 2 chapter, 3 page), builds its own view holder and binds to it, and the adapter
 * dispatches on those numbers. Tapping a page row sends that page's element key to the host's
 * onPageSelected, through a listener that the rows hold only weakly.
 */
package com.brivitra.patientengagement.education.book;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.views.CaterpillarView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * TableOfContentsFragment constructs its list of pages and chapters based on
 * its parent fragment or context implementing TableOfContentsHost.
 */
public class TableOfContentsFragment extends DialogFragment {
    /**
     * Values travel in the arguments Bundle so they survive the fragment being recreated. The keys
     * must match those read back in onCreate.
     */
    public static TableOfContentsFragment newInstance(PatientContext patientContext, boolean showCompletion) {
        TableOfContentsFragment fragment = new TableOfContentsFragment();
        Bundle extras = new Bundle();
        extras.putParcelable(".education.book.TableOfContentsFragment._patientContext", patientContext);
        extras.putBoolean(".education.book.TableOfContentsFragment._showCompletion", showCompletion);
        fragment.setArguments(extras);
        return fragment;
    }

    private PatientContext patientContext;
    private boolean showCompletion;
    /**
     * Set in onCreateView. It stays null when neither the parent fragment nor the context
     * implements TableOfContentsHost; the list is then empty and taps do nothing.
     */
    private TableOfContentsHost host;

    private RecyclerView recyclerView;
    /**
     * Null when there is no patient context, organization or theme. Rows then keep their layout
     * colors, and page icons fall back to fixed colors.
     */
    private IPETheme theme;
    private TocAdapter adapter;

    /**
     * Despite the name, it receives page element keys. This field is the strong reference that
     * keeps the listener alive for as long as the fragment exists, because PageItem holds it only
     * through a WeakReference.
     */
    private ChapterSelectListener chapterClickListener = new ChapterSelectListener() {
        @Override
        public void onChapterSelected(String identifier) {
            if (host != null) {
                host.onPageSelected(identifier);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title bar. Theme 0 keeps the default dialog theme chosen for this
        // style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle extras = getArguments();
        // With no arguments, patientContext stays null and showCompletion stays false.
        if (extras != null) {
            patientContext = extras.getParcelable(".education.book.TableOfContentsFragment._patientContext");
            showCompletion = extras.getBoolean(".education.book.TableOfContentsFragment._showCompletion");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_education_table_of_contents_fragment, container, false);

        IPEOrganization org = null;
        if (patientContext != null) {
            org = patientContext.getOrganization();
        }
        if (org != null) {
            theme = org.getTheme();
        }
        if (theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = (RecyclerView)root.findViewById(R.id.toc_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Resolved here, before onViewCreated, so buildItems can read the host.
        host = findHost();
        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Built once the view exists, so recyclerView is already set when the adapter is attached.
        buildItems();
    }

    /**
     * The parent fragment is checked first, so a hosting fragment takes precedence over the
     * activity.
     */
    private TableOfContentsHost findHost() {
        Fragment parent = getParentFragment();
        if (parent instanceof TableOfContentsHost) {
            return (TableOfContentsHost)parent;
        }

        Context context = getContext();
        if (context instanceof TableOfContentsHost) {
            return (TableOfContentsHost)context;
        }

        return null;
    }

    /**
     * Produces a flat row order: the title, then for each topic an optional chapter row followed
     * by its pages. Example: topics C1 with pages P1, P2 and C2 with P3 give Title, C1, P1, P2
     * (last), C2, P3 (last).
     */
    private void buildItems() {
        ArrayList<TocItem> items = new ArrayList<>();
        EducationTitle title = null;
        List<EducationElement> topics = null;
        if (host != null) {
            title = host.getTitle();
            topics = host.getElements().getTopics(getContext());
        }

        // If the title or the topics are missing, an empty list is still set, so an adapter is
        // attached either way.
        if (title != null && topics != null) {
            items.add(new TitleItem(title));
            for (EducationElement chapter : topics) {
                // The chapter row is skipped only when there is exactly one topic and that topic
                // is of Title type; its pages are still listed. An empty topic list never reaches
                // this line, because the loop body does not run.
                if (topics.size() > 1 || topics.get(0).getType() != EducationElementTypeEnum.Title) {
                    items.add(new ChapterItem(chapter, showCompletion));
                }

                List<EducationElement> pages = chapter.getChildEducationElements();
                if (pages != null && pages.size() > 0) {
                    for (int i = 0; i < pages.size(); i++) {
                        EducationElement page = pages.get(i);
                        // Marks the final page of each chapter, which hides the separator below
                        // it.
                        boolean isLast = i == pages.size() - 1;
                        items.add(new PageItem(page, isLast, showCompletion, chapterClickListener));
                    }
                }
            }

            setItems(items);
        } else {
            setItems(items);
        }
    }

    /**
     * The first call creates and attaches the adapter. Later calls swap the list into the existing
     * adapter.
     */
    private void setItems(ArrayList<TocItem> items) {
        if (adapter == null) {
            adapter = new TocAdapter(items, theme);
            attachAdapter();
        } else {
            adapter.updateItems(items);
        }
    }

    private void attachAdapter() {
        // Attaches only when no adapter is present, so one that is already set is never replaced.
        if (recyclerView != null && adapter != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Interface a class or fragment must implement to manage
     * the viewing of documents and the building of a table
     * of contents.
     */
    public interface TableOfContentsHost {
        /**
         * Returns the document's title for the table of contents to use
         * when building.
         */
        EducationTitle getTitle();

        /**
         * Returns the document's elements for the table of contents to
         * use when populating the cells.
         */
        EducationElementList getElements();

        /**
         * This is called by the table of contents when the user selects
         * a page to view. The host should find the page and cause it to be
         * shown.
         */
        void onPageSelected(String identifier);
    }

    private interface ChapterSelectListener {
        void onChapterSelected(String identifier);
    }

    /**
     * Holds rows in an untyped list and casts each one to TocItem. View types come from the items
     * themselves.
     */
    private static class TocAdapter extends RecyclerView.Adapter {
        private List items;
        private IPETheme theme;
        TocAdapter(List items, IPETheme theme) {
            this.items = items;
            this.theme = theme;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            TocItem item = (TocItem)items.get(position);
            return item.getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TocItem item = (TocItem)items.get(position);
            if (item != null) {
                item.bindViewHolder(holder);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view-type number leads back to the matching item class's createViewHolder.
            return TocItem.createViewHolder(viewType, parent, theme);
        }

        void updateItems(ArrayList items) {
            this.items = items;
            // Rebinds every row; no diffing is done.
            notifyDataSetChanged();
        }
    }

    private static abstract class TocItem {
        /**
         * These case numbers must match what each subclass returns from getViewType. Any unknown
         * number gets a page holder.
         */
        static RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent, IPETheme theme) {
            switch (viewType) {
                case 1:
                    return TitleItem.createViewHolder(parent, theme);
                case 2:
                    return ChapterItem.createViewHolder(parent, theme);
                case 3:
                default:
                    return PageItem.createViewHolder(parent, theme);
            }
        }

        abstract int getViewType();
        abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder);
    }

    private static class TitleItem extends TocItem {
        private final EducationTitle title;
        TitleItem(EducationTitle title) {
            this.title = title;
        }

        public int getViewType() {
            return 1;
        }

        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            // A holder of the wrong type is left unbound rather than cast.
            if (viewHolder instanceof TitleViewHolder) {
                ((TitleViewHolder)viewHolder).bind(title);
            }
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.wp_education_table_of_contents_title_cell, parent, false);
            return new TitleViewHolder(v, theme);
        }

        private static class TitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            TitleViewHolder(View itemView, IPETheme theme) {
                super(itemView);

                titleLabel = (TextView)itemView.findViewById(R.id.title_label);
                // Without a theme, the layout's own text color stays.
                if (theme != null) {
                    titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(),
                            IPETheme.BrandedColor.TINT_COLOR));
                }
            }

            void bind(EducationTitle title) {
                titleLabel.setText(title.getDisplayName());
            }
        }
    }

    private static class ChapterItem extends TocItem {
        private final EducationElement element;
        private final boolean showProgress;

        ChapterItem(EducationElement element, boolean showProgress) {
            this.element = element;
            this.showProgress = showProgress;
        }

        public int getViewType() {
            return 2;
        }

        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ChapterViewHolder) {
                ((ChapterViewHolder)viewHolder).bind(element, showProgress);
            }
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.wp_education_table_of_contents_chapter_cell, parent, false);
            return new ChapterViewHolder(v, theme);
        }

        private static class ChapterViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final CaterpillarView progressView;
            private final TextView percentLabel;
            /**
             * The percent formatter multiplies by 100, so getProgress is read as a fraction.
             * Example: 0.75 is shown as "75%" in an English locale.
             */
            private NumberFormat percentFormat = NumberFormat.getPercentInstance();

            ChapterViewHolder(View itemView, IPETheme theme) {
                super(itemView);
                titleLabel = (TextView)itemView.findViewById(R.id.title_label);
                percentLabel = (TextView)itemView.findViewById(R.id.percent_completion_label);
                progressView = (CaterpillarView)itemView.findViewById(R.id.progress_view);

                // Branded colors are applied once, when the holder is created. The default color
                // below is set with or without a theme.
                if (theme != null) {
                    itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(),
                            IPETheme.BrandedColor.BACKGROUND_COLOR));
                    titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(),
                            IPETheme.BrandedColor.TINT_COLOR));
                    progressView.setPositiveColor(theme.getBrandedColor(itemView.getContext(),
                            IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    progressView.setNegativeColor(theme.getBrandedColor(itemView.getContext(),
                            IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR));
                }

                progressView.setDefaultColor(itemView.getResources().getColor(R.color.wp_Education_Unread));
            }

            void bind(EducationElement element, boolean showProgress) {
                titleLabel.setText(element.getDisplayName());

                // GONE rather than INVISIBLE, so hidden progress takes no space in the row.
                int vis = showProgress ? View.VISIBLE : View.GONE;
                percentLabel.setVisibility(vis);
                progressView.setVisibility(vis);

                if (showProgress) {
                    String percentString = percentFormat.format(element.getProgress());
                    percentLabel.setText(percentString);
                    // The content description includes the formatted percentage, so screen readers
                    // announce it.
                    percentLabel.setContentDescription(percentLabel.getContext().getString(
                            R.string.wp_education_percentage_understood_voiceOver_text, percentString));
                    // A new provider is built on every bind, so a recycled holder shows the
                    // current chapter's pages.
                    progressView.setDataProvider(new ChapterProgressProvider(element));
                }
            }

            /**
             * Gives one slider index per child page of the chapter: Question maps to NEGATIVE,
             * Done to POSITIVE, and null or any other status to DEFAULT.
             */
            private static class ChapterProgressProvider implements CaterpillarView.DataProvider {

                private final List elements;
                ChapterProgressProvider(EducationElement element) {
                    elements = element.getChildEducationElements();
                }

                @Override
                public CaterpillarView.SliderIndexState getIndexState(int index) {
                    EducationStatusEnum status = ((EducationElement)elements.get(index)).getStatus();
                    if (status == null) {
                        return CaterpillarView.SliderIndexState.DEFAULT;
                    }

                    switch (status) {
                        case Question:
                            return CaterpillarView.SliderIndexState.NEGATIVE;
                        case Done:
                            return CaterpillarView.SliderIndexState.POSITIVE;
                        default:
                            return CaterpillarView.SliderIndexState.DEFAULT;
                    }
                }

                @Override
                public int getCount() {
                    // A chapter with no child list reports a count of zero.
                    return elements == null ? 0 : elements.size();
                }
            }
        }
    }

    private static class PageItem extends TocItem {
        private final EducationElement element;
        private final boolean isLast;
        private final boolean showStatus;
        /**
         * The WeakReference means rows do not keep the listener alive; the fragment's
         * chapterClickListener field does.
         */
        private final WeakReference<ChapterSelectListener> clickListener;

        PageItem(EducationElement element, boolean isLast, boolean showStatus, ChapterSelectListener clickListener) {
            this.element = element;
            this.isLast = isLast;
            this.showStatus = showStatus;
            this.clickListener = new WeakReference<>(clickListener);
        }

        public int getViewType() {
            return 3;
        }

        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof PageViewHolder) {
                ((PageViewHolder)viewHolder).bind(element, isLast, showStatus, clickListener);
            }
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.wp_education_table_of_contents_page_cell, parent, false);
            return new PageViewHolder(v, theme);
        }

        private static class PageViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final View separator;
            private final ImageView statusIcon;
            private final View rootView;

            private final int positiveColor;
            private final int inconclusiveColor;

            PageViewHolder(View itemView, IPETheme theme) {
                super(itemView);

                if (theme != null) {
                    positiveColor = theme.getBrandedColor(itemView.getContext(),
                            IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    inconclusiveColor = theme.getBrandedColor(itemView.getContext(),
                            IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR);
                } else {
                    // Fixed colors used when there is no theme.
                    positiveColor = Color.GREEN;
                    inconclusiveColor = Color.MAGENTA;
                }

                rootView = itemView;
                titleLabel = (TextView)itemView.findViewById(R.id.title_label);
                statusIcon = (ImageView)itemView.findViewById(R.id.status_icon_image);
                separator = itemView.findViewById(R.id.separator_view);
            }

            void bind(EducationElement element, boolean isLast, boolean showStatus, final WeakReference<ChapterSelectListener> listenerRef) {
                final String elementKey = element.getElementKey();
                titleLabel.setText(element.getDisplayName());
                // The click listener is set on every bind, so a recycled row reports the key of
                // the page it now shows.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChapterSelectListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onChapterSelected(elementKey);
                        }
                    }
                });

                // Hides the separator under the last page of a chapter, so chapters are not
                // followed by a trailing line.
                separator.setVisibility(isLast ? View.GONE : View.VISIBLE);
                statusIcon.setVisibility(showStatus ? View.VISIBLE : View.GONE);
                if (showStatus) {
                    EducationStatusEnum status = element.getStatus();
                    // A page with no status is shown as Unread.
                    if (status == null) {
                        status = EducationStatusEnum.Unread;
                    }

                    switch (status) {
                        case Question:
                            statusIcon.setColorFilter(this.inconclusiveColor);
                            statusIcon.setImageResource(R.drawable.ic_question);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_have_questions_voiceOver_text));
                            break;
                        case Done:
                            statusIcon.setColorFilter(this.positiveColor);
                            statusIcon.setImageResource(R.drawable.ic_done);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_understand_voiceOver_text));
                            break;
                        case Unread:
                        default:
                            // Clearing the filter removes any tint left from a previous bind of
                            // this recycled row.
                            statusIcon.setColorFilter(null);
                            statusIcon.setImageResource(R.drawable.ic_ring);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_no_response_voiceOver_text));
                            break;
                    }
                }
            }
        }
    }

}
