/*
 * Base class for the welcome pages. Each subclass passes its title, text and background color
 * resources to the constructor, and the shared layout shows them. The button calls onNextClick,
 * which by default asks the host WelcomeActivity for the next page. A subclass can override
 * onNextClick to keep the user on its page until its step is done.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.tdrive.fleet.R;

/**
 * A welcome page: a title, a text and a button that runs the page's step and moves on.
 */
public abstract class WelcomePageFragment extends Fragment {

    private final int titleRes;
    private final int textRes;
    private final int colorRes;

    WelcomePageFragment(int titleRes, int textRes, int colorRes) {
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.colorRes = colorRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_page, container, false);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        ((TextView) view.findViewById(R.id.tvWelcomeTitle)).setText(titleRes);
        ((TextView) view.findViewById(R.id.tvWelcomeText)).setText(textRes);
        view.findViewById(R.id.btnWelcomeNext).setOnClickListener(v -> onNextClick());
        return view;
    }

    /**
     * Casts the host to WelcomeActivity, so pages must be shown inside that activity.
     */
    void onNextClick() {
        ((WelcomeActivity) getActivity()).showNextPage();
    }
}
