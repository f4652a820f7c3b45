/*
 * Shows help HTML in a WebView: the copy cached under the "help" preference key appears at once,
 * then GetHelpRequest fetches a fresh copy that replaces both the page and the cache. Failures go
 * to ErrorHandler and leave the cached copy on screen.
 */
package com.obromex.ubi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obromex.dd.networking.requests.GetHelpRequest;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.ErrorHandler;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class HelpActivity extends MainActivity {


    private WebView helpWebView;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
        super.onCreate(savedInstanceState);
        helpWebView = findViewById(R.id.web_help);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty cache leaves the view blank until the request returns.
        if (!TextUtils.isEmpty(preferences.getString("help", ""))) {
            helpWebView.loadData(preferences.getString("help", ""), "text/html", "UTF-8");
        }
        // Runs even when a cached copy is shown, so the page is refreshed on each creation.
        loadHelp();
        setTitle(getString(R.string.title_help_activity));
    }

    private void loadHelp() {
        spiceManager.execute(new GetHelpRequest(), new RequestListener<String>() {

            @Override
            public void onRequestSuccess(String s) {
                // Here this is the anonymous listener, whose own loadHelpHtml does the work.
                this.loadHelpHtml(s);
            }

            public void loadHelpHtml(String s) {
                // An empty response neither blanks the page nor overwrites the cached copy.
                if (!TextUtils.isEmpty(s)) {
                    HelpActivity.this.helpWebView.loadData(s, "text/html", "UTF-8");
                    preferences.edit().putString("help", s).apply();
                }
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                ErrorHandler.handle(exception, HelpActivity.this, "");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        setBackButtonVisible(false);
        Analytics.trackScreen(this, "Help Screen");
    }
}
