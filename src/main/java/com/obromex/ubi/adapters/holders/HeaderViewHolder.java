/*
 * Finds the header's title, body, close button and container views once, for an adapter to fill in
 * and wire up.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/** Closable instructions header row; the adapter fills and wires the public views. */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    /**
     * Typed only as View, so callers can control its visibility but cannot set its text through
     * this field.
     */
    public final View subtitle;
    public final View closeButton;
    public final View container;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.header_title);
        subtitle = itemView.findViewById(R.id.header_body);
        closeButton = itemView.findViewById(R.id.btnClose);
        container = itemView.findViewById(R.id.vwInstructionParent);
    }
}
