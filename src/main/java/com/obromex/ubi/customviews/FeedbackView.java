/*
 * Builds one text row for each feedback option whose id is in the given collection. setData
 * removes the earlier rows first, so repeated calls don't stack rows.
 */
package com.obromex.ubi.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obromex.dd.networking.model.FeedbackOption;
import com.obromex.tdrive.fleet.R;

import java.util.ArrayList;
import java.util.Collection;

/** Lists the driving-feedback messages whose ids a trip carries, one row each. */
public class FeedbackView extends LinearLayout {

    public FeedbackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setData(Collection<Integer> feedbackIds, ArrayList<FeedbackOption> options) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rows follow the order of options, not of feedbackIds. Ids with no matching option show
        // nothing, and an id repeated in feedbackIds still gives a single row.
        for (FeedbackOption option : options) {
            if (feedbackIds.contains(option.getId())) {
                TextView row = (TextView) inflater.inflate(R.layout.view_feedback, this, false);
                row.setText(option.getTitle());
                addView(row);
            }
        }
    }
}
