/*
 * Drawer screen that puts one button into the shared settings layout. A tap sends an ACTION_VIEW
 * intent with a geo: URI whose query is the encoded search string resource, and whatever maps app
 * handles it runs the search. The drawer entry is marked as selected on each resume.
 */
package com.obromex.ubi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.obromex.tdrive.fleet.R;

/**
 * Drawer screen whose button searches the maps app for mechanics nearby.
 */
public class FindMechanicActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.MENU_FIND_MECHANIC));
        Button search = new Button(this);
        search.setText(R.string.frag_find_mechanic_search);
        // A geo URI with coordinates 0,0 and a q parameter asks the handling app to search around
        // the current location. Uri.encode escapes spaces and other reserved characters in the
        // query.
        search.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(getString(R.string.frag_find_mechanic_query))))));
        ((ViewGroup) findViewById(R.id.content_frame)).addView(search, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        selectMenuItem(DrawerItem.FINDAMECHANIC);
    }
}
