/*
 * Specializes PersonImageView so that setting a person without an explicit size uses the header
 * height from HeaderLayoutUtil; the three constructors pass straight through to the parent.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;

public class CollapsiblePersonImageView extends PersonImageView {

    public CollapsiblePersonImageView(Context context) {
        super(context);
    }

    public CollapsiblePersonImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public CollapsiblePersonImageView(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);
    }

    public void setPerson(IPEPerson person) {
        // Looked up on every call from the current context rather than cached, so it reflects
        // whatever HeaderLayoutUtil returns at that moment.
        int collapsedHeaderHeight = HeaderLayoutUtil.getHeaderHeight(getContext());
        setPerson(person, collapsedHeaderHeight);
    }

}
