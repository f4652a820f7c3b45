/*
 * Binds the views of a setup-complete fragment layout into the fragment's fields and connects the
 * enter and skip views to the fragment's click handlers. The constructor looks up each view by id,
 * casts it to the field's type, and keeps the two clickable views so their listeners can be
 * removed later. unbind clears every field and both listeners, and it may run only once.
 */
package com.obromex.ubi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obromex.tdrive.fleet.R;

public class SetupBoschCompleteFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null means the bindings were already cleared.
     */
    private SetupBoschCompleteFragment target;

    /**
     * Kept only so unbind can remove the listener, which holds a reference to the fragment.
     */
    private View enterButtonView;

    private View skipView;

    public SetupBoschCompleteFragment_ViewBinding(final SetupBoschCompleteFragment target, View source) {
        this.target = target;

        target.imageViewCompleted = Utils.findRequiredViewAsType(source, R.id.welcomeCompletedImage, "field 'imageViewCompleted'", ImageView.class);
        View view;
        // The description string goes into the exception Butterknife throws when the layout has no
        // view with this id, so a missing view fails here and not later on a null field.
        view = Utils.findRequiredView(source, R.id.welcome_completed_btn, "field 'mEnterApp' and method 'onEnterClick'");
        target.mEnterApp = Utils.castView(view, R.id.welcome_completed_btn, "field 'mEnterApp'", Button.class);
        enterButtonView = view;
        // The debouncing listener ignores clicks that arrive before its posted re-enable runs, so
        // a quick double tap calls onEnterClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEnterClick();
            }
        });
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mSetupComplete = Utils.findRequiredViewAsType(source, R.id.tv_completed_1, "field 'mSetupComplete'", TextView.class);
        target.mTvReadyDrive = Utils.findRequiredViewAsType(source, R.id.tv_completed_2, "field 'mTvReadyDrive'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_skip, "field 'mTvSkip' and method 'onSkipClick'");
        target.mTvSkip = Utils.castView(view, R.id.tv_skip, "field 'mTvSkip'", TextView.class);
        skipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkipClick();
            }
        });
        target.mTvSearching = Utils.findRequiredViewAsType(source, R.id.tv_searching, "field 'mTvSearching'", TextView.class);
    }

    @Override
    public void unbind() {
        SetupBoschCompleteFragment target = this.target;
        // A second unbind lands here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewCompleted = null;
        target.mEnterApp = null;
        target.mProgressBar = null;
        target.mSetupComplete = null;
        target.mTvReadyDrive = null;
        target.mTvSkip = null;
        target.mTvSearching = null;

        // Removing the listeners drops the anonymous classes that hold the fragment, so views that
        // outlive it do not keep it reachable.
        enterButtonView.setOnClickListener(null);
        enterButtonView = null;
        skipView.setOnClickListener(null);
        skipView = null;
    }
}
