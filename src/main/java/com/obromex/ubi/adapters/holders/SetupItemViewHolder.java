/*
 * Finds a numbered setup row's title, description, number and expandable container once, so the
 * adapter can fill them in.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/** Numbered setup-task row with a container for an expandable list. */
public class SetupItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView description;
    public final TextView number;
    /**
     * A ViewGroup, so the adapter can add child views to it when it expands the row.
     */
    public final ViewGroup expandableContainer;

    public SetupItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tvTitle);
        description = itemView.findViewById(R.id.tvDescription);
        number = itemView.findViewById(R.id.tvNumber);
        expandableContainer = itemView.findViewById(R.id.expandableContainer);
    }
}
