/*
 * Stand-in for com.hendraanggrian.recyclerview.widget.ExpandableItem of the
 * expandable-recyclerview library (not served): an item with a header part and a content part
 * that show() opens and hide() closes.
 *
 * Layout contract (differs from the library, which inflates app:layoutHeader/app:layoutContent:
 * the app has no such attrs, and a stand-in compiled with the app can declare none): the
 * ExpandableItem has exactly two children in XML, the header first and the content second, e.g.
 *   <ExpandableItem ...><include layout="@layout/header"/><include layout="@layout/content"/></ExpandableItem>
 * They are stacked vertically. The content starts closed (GONE).
 */
package com.hendraanggrian.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableItem extends LinearLayout {

    public ExpandableItem(Context context) {
        this(context, null);
    }

    public ExpandableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("ExpandableItem needs two children: the header, then the content");
        }
        hide();
    }

    public void show() {
        getChildAt(1).setVisibility(View.VISIBLE);
    }

    public void hide() {
        getChildAt(1).setVisibility(View.GONE);
    }
}
