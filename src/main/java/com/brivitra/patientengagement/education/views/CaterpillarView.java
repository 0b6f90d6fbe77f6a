/*
 * Draws a horizontal pill-shaped bar divided into equal slots, one per item, each in a positive,
 * negative or default color. setDataProvider triggers reloadData, which sorts slot indexes by
 * state and merges consecutive positive and negative indexes into rounded segments. onSizeChanged
 * sets the corner radius to half the height and rebuilds the segments. onDraw chooses a background
 * color and draws segments over it, and an outline clips the view to the same rounded shape.
 * Colors come from styled attributes with fallback values.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.Iterator;

public class CaterpillarView extends View {

    /**
     * State of one slot; DEFAULT slots never become segments and show only through the default
     * background.
     */
    public enum SliderIndexState {
        POSITIVE,
        NEGATIVE,
        DEFAULT
    }

    public interface DataProvider {
        SliderIndexState getIndexState(int index);
        int getCount();
    }

    /**
     * Half the measured height, set in onSizeChanged; it remains zero until the first size change.
     */
    private float cornerRadius;

    private Paint positivePaint;
    private Paint negativePaint;
    private Paint defaultPaint;

    private ArrayList<Integer> defaultIndexes = new ArrayList<>();
    private ArrayList<Integer> positiveIndexes = new ArrayList<>();
    private ArrayList<Integer> negativeIndexes = new ArrayList<>();

    /**
     * Reused rectangles, one per run of consecutive indexes; resizeList grows or trims each list
     * to the current run count.
     */
    private ArrayList<RectF> positiveSegments = new ArrayList<>();
    private ArrayList<RectF> negativeSegments = new ArrayList<>();

    private DataProvider dataProvider = null;
    /**
     * Slot count from the last reload; zero when no provider is set.
     */
    private int itemCount = 0;

    public CaterpillarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CaterpillarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Converts an inclusive slot range to pixels. With a width of 80 and 8 items, each slot is 10
     * wide, so slots 1..2 map to x 10 to 30. itemCount is non-zero here because segments are built
     * only from non-empty index lists.
     */
    private void setSegmentRect(RectF segmentRect, float left, float right) {
        float h = (float)getMeasuredHeight();
        float w = ((float)getMeasuredWidth()) / (float)itemCount;

        segmentRect.set(w * left, 0, w * (right + 1), h);
    }

    /**
     * Walks the sorted indexes and closes a segment at each gap. For indexes 1, 2, 5, 7 it
     * produces three runs: 1..2, 5..5 and 7..7. Existing rectangles are refilled in place, and the
     * list is trimmed to the run count.
     */
    private void buildSegments(ArrayList<Integer> indexes, ArrayList<RectF> segments) {
        if (indexes.size() == 0) {
            segments.clear();
            return;
        }

        // Before the first size change the radius is zero, so no segments are built and the lists
        // keep their previous contents; onSizeChanged builds them once the height is known.
        if (cornerRadius <= 0.0) {
            return;
        }

        int segmentIndex = 0;
        Iterator<Integer> iterator = indexes.iterator();
        int left = iterator.next();
        int right = left;
        while(iterator.hasNext()) {
            int index = iterator.next();
            if (index != right + 1) {
                RectF segmentRect = getOrCreateRect(segments, segmentIndex);
                segmentIndex++;
                setSegmentRect(segmentRect, left, right);

                left = index;
                right = left;
            } else {
                right = index;
            }
        }
        RectF segmentRect = getOrCreateRect(segments, segmentIndex);
        segmentIndex++;
        setSegmentRect(segmentRect, left, right);

        resizeList(segments, segmentIndex);
    }

    /**
     * Indexes are collected in increasing order, which buildSegments relies on to detect runs.
     */
    private void reloadData() {
        itemCount = 0;
        defaultIndexes.clear();
        positiveIndexes.clear();
        negativeIndexes.clear();

        if (dataProvider == null) {
            return;
        }

        itemCount = dataProvider.getCount();

        // Queries the provider once per slot; a null state from getIndexState would throw a
        // NullPointerException in the switch.
        for (int i = 0; i < itemCount; i++) {
            switch(dataProvider.getIndexState(i)) {
                case POSITIVE:
                    positiveIndexes.add(i);
                    break;
                case NEGATIVE:
                    negativeIndexes.add(i);
                    break;
                case DEFAULT:
                    defaultIndexes.add(i);
                    break;
            }
        }

        buildSegments(positiveIndexes, positiveSegments);
        buildSegments(negativeIndexes, negativeSegments);

        invalidate();
    }

    private void drawBackground(Canvas canvas, Paint p) {
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), p);
    }

    private void drawSegments(Canvas canvas, ArrayList<RectF> segments, Paint p) {
        for (RectF r : segments) {
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, p);
        }
    }

    private RectF getOrCreateRect(ArrayList<RectF> rectList, int index) {
        if (index >= rectList.size()) {
            resizeList(rectList, index + 1);
        }
        return rectList.get(index);
    }

    private boolean hasDefaultItems() {
        return defaultIndexes.size() != 0;
    }

    private void init(Context context, AttributeSet attrs) {
        // Reads the three colors from the CaterpillarView styleable; the TypedArray is recycled in
        // finally even if a color lookup throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CaterpillarView,
                0, 0);

        positivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        negativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        try {
            setPositiveColor(a.getColor(R.styleable.CaterpillarView_positive_color, Color.rgb(0, 255, 0)));
            setNegativeColor(a.getColor(R.styleable.CaterpillarView_negative_color, Color.rgb(127, 0, 127)));
            setDefaultColor(a.getColor(R.styleable.CaterpillarView_default_color, Color.rgb(217, 217, 217)));
        } finally {
            a.recycle();
        }

        // The outline uses the same radius as the segments, so clipping rounds the outer ends of
        // the background to match.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), cornerRadius);
            }
        });

        setClipToOutline(true);

        if (isInEditMode()) {
            setSampleData();
        }
    }

    /**
     * With no items, both this and isAllDefault are true; onDraw checks this first, so an empty
     * bar is painted in the positive color.
     */
    private boolean isAllPositive() {
        return itemCount == positiveIndexes.size();
    }

    private boolean isAllDefault() {
        return itemCount == defaultIndexes.size();
    }

    private void resizeList(ArrayList list, int size) {
        if (list.size() < size) {
            int toAdd = size - list.size();
            for (int i = 0; i < toAdd; i++) {
                list.add(new RectF());
            }
        } else if (list.size() > size) {
            // Drop surplus entries from the end so the ones just filled are kept
            int toRemove = list.size() - size;
            for (int i = 0; i < toRemove; i++) {
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * In the sample, slot 0 is default, slots 1, 2, 5 and 7 are positive, and slots 3, 4 and 6 are
     * negative. This gives positive runs 1..2, 5 and 7, and negative runs 3..4 and 6.
     */
    private void setSampleData() {
        setDataProvider(new DataProvider() {
            @Override
            public SliderIndexState getIndexState(int index) {
                switch (index) {
                    case 3:
                    case 6:
                    case 4:
                        return SliderIndexState.NEGATIVE;
                    case 1:
                    case 7:
                    case 2:
                    case 5:
                        return SliderIndexState.POSITIVE;
                }
                return SliderIndexState.DEFAULT;
            }

            @Override
            public int getCount() {
                return 8;
            }
        });
    }

    public int getDefaultColor() {
        return defaultPaint.getColor();
    }

    public int getNegativeColor() {
        return negativePaint.getColor();
    }

    public int getPositiveColor() {
        return positivePaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A uniformly positive or uniformly default bar needs only the background; mixed bars fall
        // through to the segment branches below.
        if (isAllPositive()) {
            drawBackground(canvas, positivePaint);
        } else if (isAllDefault()) {
            drawBackground(canvas, defaultPaint);
        } else if (hasDefaultItems()) {
            drawBackground(canvas, defaultPaint);
            drawSegments(canvas, positiveSegments, positivePaint);
            drawSegments(canvas, negativeSegments, negativePaint);
        } else {
            // No default items here, so the positive color serves as the background
            drawBackground(canvas, positivePaint);
            drawSegments(canvas, negativeSegments, negativePaint);

        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Unchanged dimensions keep the current segments and radius.
        if (width == oldWidth && height == oldHeight) {
            return;
        }

        // A measured height of 24 gives a radius of 12, which makes the ends of each run fully
        // round. This must be set before the rebuild, because buildSegments does nothing while the
        // radius is zero.
        cornerRadius = ((float) getMeasuredHeight()) / 2.0f;

        // Width and height has changed. Update the segments
        buildSegments(positiveIndexes, positiveSegments);
        buildSegments(negativeIndexes, negativeSegments);
    }

    /**
     * Replacing the provider reloads every slot; with null, the slot lists are emptied and no
     * segments are rebuilt.
     */
    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        reloadData();
    }

    public void setDefaultColor(int defaultColor) {
        defaultPaint.setColor(defaultColor);
        invalidate();
    }

    public void setNegativeColor(int negativeColor) {
        negativePaint.setColor(negativeColor);
        invalidate();
    }

    public void setPositiveColor(int positiveColor) {
        positivePaint.setColor(positiveColor);
        invalidate();
    }
}
