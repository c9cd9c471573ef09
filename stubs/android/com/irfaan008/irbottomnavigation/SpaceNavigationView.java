// Stand-in for the bottom-navigation library, which no registry serves.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bottom-navigation library (not served by a registry): a row of the items
 * added with addSpaceItem(), each a tappable icon and label, the selected one highlighted, and
 * a round centre button in the middle; taps reach the listener set with setSpaceOnClickListener.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED = 0xFF3F51B5;
    private static final int UNSELECTED = 0xFF616161;

    private final List<SpaceItem> items = new ArrayList<>();
    private int selected;
    private SpaceOnClickListener listener;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    /** Starts the bar afresh with the first item selected; no state is kept to restore. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        items.clear();
        selected = 0;
        draw();
    }

    /** Adds an item after the others. */
    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        draw();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the item at index and reports it: onItemReselected() when it was selected already,
     * else onItemClick().
     */
    public void changeCurrentItem(int index) {
        boolean again = index == selected;
        selected = index;
        draw();
        if (listener != null) {
            if (again) {
                listener.onItemReselected(index, items.get(index).name);
            } else {
                listener.onItemClick(index, items.get(index).name);
            }
        }
    }

    private void draw() {
        removeAllViews();
        int padding = dp(6);
        for (int index = 0; index < items.size(); index++) {
            final int position = index;
            TextView label = new TextView(getContext());
            label.setText(items.get(index).name);
            label.setCompoundDrawablesWithIntrinsicBounds(0, items.get(index).icon, 0, 0);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, padding, padding, padding);
            label.setTextColor(index == selected ? SELECTED : UNSELECTED);
            label.setTypeface(null, index == selected ? Typeface.BOLD : Typeface.NORMAL);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCurrentItem(position);
                }
            });
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(SELECTED);
        TextView centre = new TextView(getContext());
        centre.setText("Music");
        centre.setTextColor(Color.WHITE);
        centre.setGravity(Gravity.CENTER);
        centre.setBackground(circle);
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
        addView(centre, items.size() / 2, new LayoutParams(dp(64), dp(64)));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
