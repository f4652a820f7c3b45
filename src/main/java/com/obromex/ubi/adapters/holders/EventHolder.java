/*
 * Holds the marker image and event text views of one RecyclerView row, looked up once in the
 * constructor; the holder sets no content itself, so binding code fills both views through the
 * getters.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

public class EventHolder extends RecyclerView.ViewHolder {
    private final ImageView markerImage;
    private final TextView eventText;

    public EventHolder(View itemView) {
        super(itemView);
        markerImage = itemView.findViewById(R.id.imageMarker);
        eventText = itemView.findViewById(R.id.tvEvent);
    }

    public TextView getEventText() {
        return eventText;
    }

    public ImageView getMarkerImage() {
        return markerImage;
    }
}
