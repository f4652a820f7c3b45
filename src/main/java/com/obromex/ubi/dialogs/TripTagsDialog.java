/*
 * Builds the dialog with an empty single-choice list and fills it at once from the tags in the
 * local store. It then sends a tags request through the host's spice manager and, on success,
 * reads the store again and refreshes the list. The host must be a MainActivity or the cast fails.
 * Picking an item reports that tag; the negative button and cancelling both report the tag the
 * trip already had, or null.
 */
package com.obromex.ubi.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.model.TripTag;
import com.obromex.dd.networking.requests.TagsRequest;
import com.obromex.dd.networking.responses.TagsResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.MainActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * Lets the user pick a tag for a trip; cancelling hands back the trip's current tag. Shows the
 * stored tags at once and again after the host activity has refreshed them from the server.
 */
public class TripTagsDialog extends DialogFragment {

    public interface TripTagsListener {
        void onTagSelected(TripTag tripTag);

        void onTagCleared(TripTag tripTag);
    }

    private final Trip trip;
    private final TripTagsListener listener;
    /**
     * Replaced on every showTags call; indices in the choice callback refer to the latest list.
     */
    private List<TripTag> tags;
    /**
     * The tag in the latest list that matches the trip's tag id, or null when none matches.
     */
    private TripTag currentTag;

    public TripTagsDialog(Trip trip, TripTagsListener listener) {
        this.trip = trip;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.trip_tags_title)
                .items()
                .itemsCallbackSingleChoice(-1, (d, itemView, which, text) -> {
                    // which indexes tags, and this holds because the names were built from the
                    // same list in the same order.
                    listener.onTagSelected(tags.get(which));
                    // Returning true accepts the selection.
                    return true;
                })
                .negativeText(R.string.trip_tags_cancel)
                .onNegative((d, which) -> listener.onTagCleared(currentTag))
                .build();
        showTags(dialog);
        ((MainActivity) getActivity()).spiceManager.execute(new TagsRequest(), new RequestListener<TagsResponse>() {
            // On failure, the stored tags already shown stay as they are.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(TagsResponse response) {
                // The dialog may be gone by the time the response arrives, so the list is reloaded
                // only while it still exists.
                if (getDialog() != null) showTags((MaterialDialog) getDialog());
            }
        });
        return dialog;
    }

    private void showTags(MaterialDialog dialog) {
        // Read from the store, not from the response.
        tags = UBIApplication.getDataManager().loadAll("tags", TripTag.class);
        String[] names = new String[tags.size()];
        // -1 means nothing is preselected when no tag matches the trip's tag id.
        int selected = -1;
        currentTag = null;
        for (int i = 0; i < tags.size(); i++) {
            names[i] = tags.get(i).getName();
            // If ids repeat, the last match wins.
            if (tags.get(i).getId() == trip.getTagId()) {
                selected = i;
                currentTag = tags.get(i);
            }
        }
        dialog.setItems(names);
        dialog.setSelectedIndex(selected);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling by back press or an outside touch reports the same tag as the negative
        // button.
        listener.onTagCleared(currentTag);
    }
}
