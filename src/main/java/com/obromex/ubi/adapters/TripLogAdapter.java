/*
 * Feeds a ListView or similar widget one legend row per CategoriesStateSpec. The row shows the
 * tag's colour swatch, the tag's name and its trip count. Names and colours are not stored here;
 * each bind asks the TagInfoProvider using the item's tag id.
 */
package com.obromex.ubi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obromex.dd.networking.model.CategoriesStateSpec;
import com.obromex.tdrive.fleet.R;

import java.util.ArrayList;

/** Legend of the trip-log pie chart: colour, name and trip count per tag. */
public class TripLogAdapter extends BaseAdapter {
    private final Context context;
    private final TagInfoProvider tagInfoProvider;
    /**
     * Not final: setItems replaces the list, and the view shows the new items only after
     * notifyDataSetChanged is called.
     */
    private ArrayList<CategoriesStateSpec> items;

    public TripLogAdapter(Context context, ArrayList<CategoriesStateSpec> items, TagInfoProvider tagInfoProvider) {
        this.context = context;
        this.items = items;
        this.tagInfoProvider = tagInfoProvider;
    }

    public void setItems(ArrayList<CategoriesStateSpec> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An existing row view is reused, and only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trip_log_legend, parent, false);
        }
        CategoriesStateSpec state = items.get(position);
        // The colour and the name both come from the provider for the same tag id. The count is
        // converted to text so that setText does not treat it as a string resource id.
        convertView.findViewById(R.id.vwTagColor).setBackgroundColor(tagInfoProvider.getTagColor(state.getTagId()));
        ((TextView) convertView.findViewById(R.id.tvTagName)).setText(tagInfoProvider.getTagName(state.getTagId()));
        ((TextView) convertView.findViewById(R.id.tvTripCount)).setText(String.valueOf(state.getTripCount()));
        return convertView;
    }

    /**
     * Name and colour of a tag, looked up by the host.
     */
    public interface TagInfoProvider {
        String getTagName(int tagId);

        int getTagColor(int tagId);
    }
}
