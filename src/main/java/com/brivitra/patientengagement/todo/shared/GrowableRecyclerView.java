/*
 * A RecyclerView that in both constructors installs its own LinearLayoutManager, vertical by
 * default, and attaches a scroll listener, replacing any layout manager set earlier.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GrowableRecyclerView extends RecyclerView {

    /**
     * Declares no methods and is visible only within this package.
     */
    interface ScrollCallback{
    }

    private final int visibleItemCount = 5;
    private int scrollOffset = 0;
    private boolean autoGrow = true;
    private LinearLayoutManager layoutManager;
    private Context context;
    private ScrollCallback listener;

    public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stored before initLayout, which builds the layout manager from this field.
        this.context = context;
        initLayout();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    private void initLayout(){
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (listener != null) {
                }
            }
        });
    }

}
