/*
 * Builds each group row through SimpleExpandableListAdapter and then adjusts its
 * explist_indicator. A group with no children hides the indicator. Otherwise the indicator shows
 * and its drawable's state follows whether the group is expanded. Every group layout must contain
 * an ImageView with that id.
 */
package com.telladex.lite.pfsrd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleExpandableListAdapter whose group rows show their explist_indicator only when the group
 * has children; the indicator's drawable follows the group's expanded state.
 */
public class SimpleExpandableListAdapterWithEmptyGroups extends SimpleExpandableListAdapter {

    /**
     * Passed to Drawable.setState. An empty set selects a state-list drawable's default item, and
     * state_expanded selects its expanded item.
     */
    private static final int[] EMPTY_STATE_SET = {};
    private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};

    public SimpleExpandableListAdapterWithEmptyGroups(Context context,
            List<? extends Map<String, ?>> groupData, int groupLayout,
            String[] groupFrom, int[] groupTo,
            List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData,
                childLayout, childFrom, childTo);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // The parent may hand back a recycled convertView. Both branches therefore set visibility,
        // so a row reused from an empty group does not keep INVISIBLE.
        View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        ImageView indicator = (ImageView) v.findViewById(R.id.explist_indicator);
        if (getChildrenCount(groupPosition) == 0) {
            // INVISIBLE rather than GONE keeps the indicator's space, so the text lines up with
            // rows that do show it.
            indicator.setVisibility(View.INVISIBLE);
        }
        else {
            indicator.setVisibility(View.VISIBLE);
            indicator.getDrawable().setState(isExpanded ? GROUP_EXPANDED_STATE_SET : EMPTY_STATE_SET);
        }
        return v;
    }
}
