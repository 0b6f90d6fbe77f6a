/*
 * Feeds education titles to a RecyclerView, either as one list or split into an in-progress
 * section and a complete section, each with a header. setTitles stores the list, flattens it into
 * CellItem rows through buildItems, and notifies the view. Each row's view type is the int value
 * of its CellType. onCreateViewHolder turns that value back into a CellType to choose the layout
 * and holder, and onBindViewHolder casts the holder to match. Rows are sorted newest first by
 * display date, and undated titles go last.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EducationTitlesRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The list as passed to setTitles; the ungrouped path sorts it in place.
     */
    private List titles;

    /**
     * Flattened rows that the RecyclerView reads; buildItems clears and refills them.
     */
    private List items = new ArrayList();

    private final TitleClickListener listener;

    private final IPETheme theme;

    public interface TitleClickListener
    {
        void onTitleClicked(EducationTitle title);
    }

    EducationTitlesRecyclerViewAdapter(TitleClickListener listener, IPETheme theme)
    {
        this.listener = listener;
        this.theme = theme;
    }

    /**
     * In grouped mode, an in-progress title A and complete titles B and C give the rows
     * [in-progress header, A, complete header, B, C]; a section with no titles gets no header.
     */
    private void buildItems(boolean shouldGroupTitles)
    {
        items.clear();
        if (titles != null && titles.size() != 0) {
            if (shouldGroupTitles)
            {
                List<EducationTitle> completedTitles = new ArrayList<>();
                List<EducationTitle> inCompleteTitles = new ArrayList<>();
                //separate completed and incomplete titles
                for (EducationTitle title : (List<EducationTitle>) titles) {
                    if (title.isTitleComplete())
                        completedTitles.add(title);
                    else inCompleteTitles.add(title);
                }

                DateComparator comparator = new DateComparator();
                // sort the titles by display date, newest first
                Collections.sort(completedTitles, comparator);
                Collections.sort(inCompleteTitles, comparator);

                if (inCompleteTitles.size() > 0)
                {
                    items.add(new CellItem(CellType.INCOMPLETE_TITLES_HEADER, null));
                    for (EducationTitle title : inCompleteTitles)
                        items.add(new CellItem(CellType.INCOMPLETE_TITLE, title));

                }

                if (completedTitles.size() > 0)
                {
                    items.add(new CellItem(CellType.COMPLETE_TITLES_HEADER, null));
                    for (EducationTitle title : completedTitles)
                        items.add(new CellItem(CellType.COMPLETE_TITLE, title));
                }

            }
            else
            {
                // In ungrouped mode, every title becomes an INCOMPLETE_TITLE row with no headers,
                // whatever its completion, so each uses the incomplete layout.
                Collections.sort(titles, new DateComparator());
                for (EducationTitle titleItem : (List<EducationTitle>) titles)
                {
                    items.add(new CellItem(CellType.INCOMPLETE_TITLE, titleItem));
                }
            }
        }
    }

    @Override
    public int getItemCount() { return  items != null ? items.size() : 0; }

    @Override
    public int getItemViewType(int position) {
        // Positions outside items give -1, which fromInt maps to UNKNOWN, so the row gets the
        // default incomplete layout.
        if (items != null && items.size() > position)
        {
            return CellType.toValue(((CellItem)items.get(position)).getCellType());
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > position)
        {
            CellItem currentItem = (CellItem)items.get(position);
            // Each cast depends on onCreateViewHolder having built the holder for the same type
            // value.
            switch (currentItem.getCellType())
            {
                case INCOMPLETE_TITLES_HEADER:
                {
                    ((HeaderViewHolder)holder).bind(R.string.wp_education_titles_section_header_InProgress);
                    break;
                }
                case COMPLETE_TITLES_HEADER:
                {
                    ((HeaderViewHolder)holder).bind(R.string.wp_education_titles_section_header_Complete);
                    break;
                }
                case INCOMPLETE_TITLE:
                {
                    ((EducationTitleViewHolder)holder).bind(currentItem.getTitle(), listener);
                    break;
                }
                case COMPLETE_TITLE:
                    ((CompleteTitleViewHolder)holder).bindCompleteTitle(currentItem.getTitle(), listener);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The parameter is the view type from getItemViewType, not an adapter position.
        CellType cellType = CellType.fromInt(position);
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;
        View itemLayout;
        switch (cellType)
        {
            case INCOMPLETE_TITLES_HEADER:
            case COMPLETE_TITLES_HEADER:
                itemLayout = inflater.inflate(R.layout.wp_education_titles_sectionheader, viewGroup, false);
                viewHolder = new HeaderViewHolder((TextView)itemLayout, theme);
                break;
            case COMPLETE_TITLE:
                itemLayout = inflater.inflate(R.layout.wp_education_titles_completetitle, viewGroup, false);
                viewHolder = new CompleteTitleViewHolder(itemLayout, theme);
                break;
            default:
                // any other type gets the incomplete title view
                itemLayout = inflater.inflate(R.layout.wp_education_titles_incompletetitle, viewGroup, false);
                viewHolder = new EducationTitleViewHolder(itemLayout);
                break;
        }
        return viewHolder;
    }

    /**
     * Replaces the whole data set; rows are rebuilt only here, so call it again whenever the
     * titles change.
     */
    void setTitles(List educationTitleList, boolean shouldGroupTitles) {
        titles = educationTitleList;
        buildItems(shouldGroupTitles);
        notifyDataSetChanged();
    }

    /**
     * The values double as RecyclerView view types, so they must stay distinct and fromInt must
     * mirror them.
     */
    private enum CellType {

        INCOMPLETE_TITLES_HEADER(0),
        INCOMPLETE_TITLE(1),
        COMPLETE_TITLES_HEADER(2),
        COMPLETE_TITLE(3),
        UNKNOWN(-1);

        private final int value;

        private CellType(int value)
        {
            this.value = value;
        }

        static int toValue(CellType cellType)
        {
            return cellType.value;
        }

        static CellType fromInt(int value){
            switch (value)
            {
                case 0:
                    return CellType.INCOMPLETE_TITLES_HEADER;
                case 1:
                    return CellType.INCOMPLETE_TITLE;
                case 2:
                    return CellType.COMPLETE_TITLES_HEADER;
                case 3:
                    return CellType.COMPLETE_TITLE;
                default:
                    return CellType.UNKNOWN;
            }
        }
    }

    private class CellItem
    {
        private CellType cellType;
        private EducationTitle title;

        CellItem(CellType cellType, EducationTitle title)
        {
            this.cellType = cellType;
            this.title = title;
        }

        EducationTitle getTitle() {
            return title;
        }

        CellType getCellType() {
            return cellType;
        }
    }

    /**
     * A null date becomes the earliest possible time, and comparing rhs to lhs reverses the order,
     * so for an earlier date X and a later date Y, Y sorts first and undated titles sort last.
     */
    private class DateComparator implements Comparator<EducationTitle> {
        public int compareTitles(EducationTitle lhs, EducationTitle rhs)
        {
            Date lhsDate = lhs.getDisplayDate();
            Date rhsDate = rhs.getDisplayDate();
            if (lhsDate == null)
            {
                lhsDate = new Date(Long.MIN_VALUE);
            }
            if (rhsDate == null)
            {
                rhsDate = new Date(Long.MIN_VALUE);
            }

            return rhsDate.compareTo(lhsDate);
        }
        @Override
        public int compare(EducationTitle lhs, EducationTitle rhs)
        {
            return compareTitles(lhs, rhs);
        }
    }
}
