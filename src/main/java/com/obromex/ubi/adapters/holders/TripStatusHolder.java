/*
 * Looks up the status, start time, end time and mileage TextViews of one RecyclerView row once,
 * and exposes them through getters so binding code can fill them; the holder sets no text itself.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

public class TripStatusHolder extends RecyclerView.ViewHolder {
    private final TextView statusText;
    private final TextView startTimeText;
    private final TextView endTimeText;
    private final TextView mileageText;

    public TripStatusHolder(View itemView) {
        super(itemView);
        statusText = itemView.findViewById(R.id.tvStatus);
        startTimeText = itemView.findViewById(R.id.tvStartTime);
        endTimeText = itemView.findViewById(R.id.tvEndTime);
        mileageText = itemView.findViewById(R.id.tvMileage);
    }


    public TextView getStatusText() {
        return statusText;
    }

    public TextView getStartTimeText() {
        return startTimeText;
    }

    public TextView getEndTimeText() {
        return endTimeText;
    }

    public TextView getMileageText() {
        return mileageText;
    }
}
