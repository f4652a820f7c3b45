/*
 * Finds a numbered activation row's title, description, number and resend button once, so the
 * adapter can fill them in and wire them up.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/** Numbered row asking to activate the account, with a resend button. */
public class ActivateAccountViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView description;
    public final TextView number;
    public final View resendButton;

    /**
     * Each view is found only once, when the holder is created, and not again on every bind.
     */
    public ActivateAccountViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tvTitle);
        description = itemView.findViewById(R.id.tvDescription);
        number = itemView.findViewById(R.id.tvNumber);
        resendButton = itemView.findViewById(R.id.btnResend);
    }
}
