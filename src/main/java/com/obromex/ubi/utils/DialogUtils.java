/*
 * Each public method fills a MaterialDialog.Builder and hands it to the private show, which wraps
 * it in an InfoDialogFragment and shows that on the given FragmentManager. Confirm dialogs come in
 * a short form, which fills in the localized cancel label and no cancel callback, and a full form.
 * Several builders turn autoDismiss off, so their button callbacks must dismiss the dialog
 * themselves. Only showViewDialog returns the fragment it shows.
 */
package com.obromex.ubi.utils;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.InfoDialogFragment;

/** Material dialogs of the screens, each shown as an InfoDialogFragment. */
public class DialogUtils {

    /**
     * Every dialog passes through here, so all of them share one fragment tag, the simple class
     * name. The fragment receives the builder itself rather than a built dialog.
     */
    private static InfoDialogFragment show(FragmentManager fragmentManager, MaterialDialog.Builder builder) {
        InfoDialogFragment fragment = InfoDialogFragment.newInstance(builder);
        fragment.show(fragmentManager, InfoDialogFragment.class.getSimpleName());
        return fragment;
    }

    /**
     * The OK button has no callback, so pressing it only closes the dialog; there is no title.
     */
    public static void showInfoDialog(FragmentManager fragmentManager, CharSequence content, Context context) {
        show(fragmentManager, new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(R.string.OK));
    }

    public static void showMessageDialog(FragmentManager fragmentManager, String title, String message, Context context) {
        show(fragmentManager, new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(R.string.OK));
    }

    /**
     * Delegates with a null cancel callback, so the cancel button only closes the dialog.
     */
    public static void showConfirmDialog(FragmentManager fragmentManager, SingleButtonCallback onConfirm, String title,
                                         String confirmText, Context context, String message) {
        showConfirmDialog(fragmentManager, onConfirm, null, title, confirmText, context.getString(R.string.cancel), context, message);
    }

    public static void showConfirmDialog(FragmentManager fragmentManager, SingleButtonCallback onConfirm, SingleButtonCallback onCancel,
                                         String title, String confirmText, String cancelText, Context context, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(confirmText)
                .negativeText(cancelText)
                .onPositive(onConfirm);
        // The negative callback is set only when one is given, which keeps the builder's default
        // handling for a null onCancel.
        if (onCancel != null) builder.onNegative(onCancel);
        show(fragmentManager, builder);
    }

    /** The dialog stays open until onPositive dismisses it; onCancel runs on the cancel button. */
    public static void showCustomViewDialog(FragmentManager fragmentManager, SingleButtonCallback onPositive, SingleButtonCallback onCancel,
                                            String positiveText, String title, Context context, View view) {
        // Because autoDismiss is off for both buttons, onCancel has to dismiss the dialog too, or
        // the cancel button leaves it open.
        show(fragmentManager, new MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .autoDismiss(false)
                .positiveText(positiveText)
                .negativeText(R.string.cancel)
                .onPositive(onPositive)
                .onNegative(onCancel));
    }

    /**
     * The title and positiveText parameters come in the opposite order to the other overload, so
     * string arguments are easy to swap. Here autoDismiss keeps its default, and only the positive
     * button has a callback.
     */
    public static void showCustomViewDialog(FragmentManager fragmentManager, SingleButtonCallback onPositive, String title,
                                            String positiveText, String negativeText, Context context, View view) {
        show(fragmentManager, new MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(onPositive));
    }

    /**
     * There is no positive button, so alwaysCallSingleChoiceCallback is what reports a choice:
     * onChoice runs as soon as an item is tapped. selectedIndex is the item checked when the
     * dialog opens.
     */
    public static void showSingleChoiceDialog(FragmentManager fragmentManager, String title, Context context, CharSequence[] items,
                                              MaterialDialog.ListCallbackSingleChoice onChoice, SingleButtonCallback onCancel,
                                              int selectedIndex) {
        show(fragmentManager, new MaterialDialog.Builder(context)
                .title(title)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, onChoice)
                .alwaysCallSingleChoiceCallback()
                .negativeText(R.string.cancel)
                .onNegative(onCancel));
    }

    /** Submit and delete both leave closing the dialog to their callbacks. */
    public static void showEditDialog(FragmentManager fragmentManager, SingleButtonCallback onSubmit, String submitText,
                                      SingleButtonCallback onDelete, String deleteText, Context context, View view) {
        // The negative slot carries delete rather than cancel, and the dialog has no title.
        show(fragmentManager, new MaterialDialog.Builder(context)
                .customView(view, true)
                .autoDismiss(false)
                .positiveText(submitText)
                .negativeText(deleteText)
                .onPositive(onSubmit)
                .onNegative(onDelete));
    }

    /** Saving leaves closing the dialog to the callback, so invalid input keeps it open. */
    public static void showSaveDialog(FragmentManager fragmentManager, SingleButtonCallback onSave, String saveText, Context context, View view) {
        // A single button is shown, and onSave must dismiss the dialog once the input is accepted.
        show(fragmentManager, new MaterialDialog.Builder(context)
                .customView(view, true)
                .autoDismiss(false)
                .positiveText(saveText)
                .onPositive(onSave));
    }

    /**
     * Returns the shown fragment so the caller keeps a handle to it, for example to dismiss it
     * from code.
     */
    public static InfoDialogFragment showViewDialog(FragmentManager fragmentManager, String title, String buttonText, Context context,
                                                    View view, SingleButtonCallback onButton) {
        return show(fragmentManager, new MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .positiveText(buttonText)
                .onPositive(onButton));
    }
}
