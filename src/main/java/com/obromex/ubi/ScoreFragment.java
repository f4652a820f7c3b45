package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/**
 * Score tab. No score source exists in the app, so it says there is no score yet.
 */
public class ScoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setPadding(32, 32, 32, 32);
        view.setText(R.string.frag_score_empty);
        return view;
    }
}
