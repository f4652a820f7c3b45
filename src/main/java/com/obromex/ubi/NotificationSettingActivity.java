/*
 * Lets the driver choose how often the driving summary is sent, using a spinner of
 * SummaryFrequency titles. onCreate fills the spinner, fetches the user by the stored "id" and
 * selects the user's current frequency. Only then does it attach a listener that sends each new
 * choice to the server. UserListener reports request failures through ErrorHandler and toasts any
 * error message the server returns, both for the fetch and for each update.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.obromex.dd.networking.model.SummaryFrequency;
import com.obromex.dd.networking.requests.GetUserRequest;
import com.obromex.dd.networking.requests.UpdateSummaryFrequencyRequest;
import com.obromex.dd.networking.responses.UsersResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.ErrorHandler;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

/**
 * The driver's notification settings: how often the driving summary is sent.
 */
public class NotificationSettingActivity extends MainActivity {

    /**
     * Titles are held in SummaryFrequency.values() order, so a spinner position maps back to a
     * frequency through its title text.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private Spinner frequencySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.notifications));
        getLayoutInflater().inflate(R.layout.activity_notification_setting_content, findViewById(R.id.content_frame));
        frequencySpinner = findViewById(R.id.spSummaryFrequency);
        for (SummaryFrequency frequency : SummaryFrequency.values()) {
            titles.add(getString(frequency.getTitleRes()));
        }
        frequencySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, titles));
        // If no "id" is stored, the request is sent with id 0.
        spiceManager.execute(new GetUserRequest(prefs.getLong("id", 0)), new UserListener() {
            @Override
            public void onRequestSuccess(UsersResponse response) {
                if (showError(response)) return;
                // The user's frequency is matched by its title text. If that title is not in the
                // list (index -1), the spinner keeps its first item.
                int index = titles.indexOf(getString(SummaryFrequency.titleResFor(response.getUser().getSummaryFrequency())));
                if (index >= 0) frequencySpinner.setSelection(index);
                // Attached only now, so nothing is sent before the stored value is shown.
                frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the chosen title back to a SummaryFrequency and saves it. The plain
                        // UserListener only reports errors from the update.
                        spiceManager.execute(new UpdateSummaryFrequencyRequest(prefs.getLong("id", 0),
                                SummaryFrequency.valueForTitle(NotificationSettingActivity.this, titles.get(position))), new UserListener());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        selectMenuItem(DrawerItem.NOTIFICATION_SETTINGS);
    }

    private class UserListener implements RequestListener<UsersResponse> {
        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorHandler.handle(e, NotificationSettingActivity.this, "");
        }

        @Override
        public void onRequestSuccess(UsersResponse response) {
            showError(response);
        }

        /**
         * Toasts the server's error message if there is one, and returns true in that case so the
         * caller can stop using the response.
         */
        boolean showError(UsersResponse response) {
            String message = response.getError().getMessage();
            if (!TextUtils.isEmpty(message)) Toast.makeText(NotificationSettingActivity.this, message, Toast.LENGTH_SHORT).show();
            return !TextUtils.isEmpty(message);
        }
    }
}
