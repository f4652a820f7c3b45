/*
 * Runs the first-launch setup pager, whose pages depend on the stored deviceType preference.
 * onCreate builds the page list, sets the counter and status-bar colour, and requests runtime
 * permissions; page changes update both through the listener, and pages move forward via
 * showNextPage. finishWelcome clears the welcome_screen preference and hands off to the app, so a
 * later launch builds no pages and leaves at once. The SpiceManager is started in onStart and
 * stopped in onDestroy.
 */
package com.obromex.ubi;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.NetworkingService;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.WelcomePagerAdapter;
import com.obromex.ubi.utils.PermissionHelper;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;

public class WelcomeActivity extends AppCompatActivity {

	private ViewPager pager;
	private TextView counterView;
	/**
	 * Index of the shown page, kept in step with the pager by onPageSelected and showNextPage.
	 */
	private int currentPosition;
	private int pageCount;
	private ArrayList<Fragment> fragments;
	private Window statusBarWindow;
    private SharedPreferences preferences;
	/**
	 * Filled as "page / total" with %s, so both strings and ints format through toString.
	 */
	private final String counterFormat = "%s / %s";
    final SpiceManager spiceManager = new SpiceManager(NetworkingService.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_welcome);
		// Window bar-colour calls exist from Lollipop on; statusBarWindow stays null below it, and
		// updateStatusBarColor checks the version before using it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusBarWindow = getWindow();
			statusBarWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			statusBarWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

        preferences = PreferenceManager.getDefaultSharedPreferences(UBIApplication.getAppContext());
		pager = findViewById(R.id.pager);
		counterView = findViewById(R.id.tvCounter);

        fragments = new ArrayList<>();
		addFragmentsForDeviceType();
        // With no pages the user is handed straight to the app; onCreate still runs to the end
        // afterwards.
        if(fragments.size() == 0) finishWelcome();

        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager(), fragments);

		pageCount = fragments.size();
		// The counter starts at page 1; onPageSelected later shows position + 1, so the third of
		// five pages reads "3 / 5".
		counterView.setText(String.format(counterFormat, "1", pageCount));
		updateStatusBarColor();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateStatusBarColor();
				counterView.setText(String.format(counterFormat, currentPosition + 1, pageCount));
				// Location pages get an extra callback with this activity each time they come into
				// view.
				if (fragments.get(currentPosition) instanceof LocationFragment) {
					((LocationFragment) fragments.get(currentPosition)).onPageSelected(WelcomeActivity.this);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
        requestPermissions();
  	}

    private void requestPermissions() {
        // Asked on every onCreate, after the pager is in place; 5286 is the request code passed
        // through to the helper.
        PermissionHelper.requestPermissions(this, 5286,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                });
    }

    private void updateStatusBarColor() {
		// The size check keeps fragments.get(currentPosition) off an empty list when no pages were
		// built.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fragments.size() > 0) {
			// The first matching page class wins, and a page type not listed keeps the colour
			// already set. Beacon and Bosch pages share one colour, as do the two completion
			// pages.
			if (fragments.get(currentPosition) instanceof PushNotificationsFragment) {
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_push_notifications));
			} else if (fragments.get(currentPosition) instanceof LocationFragment) {
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_location));
			} else if (fragments.get(currentPosition) instanceof ObdFragment) {
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_obd));
			} else if (fragments.get(currentPosition) instanceof BluetoothFragment) {
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_bluetooth));
			} else if (fragments.get(currentPosition) instanceof WifiFragment) {
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_wifi));
			} else if (fragments.get(currentPosition) instanceof BeaconFragment
					|| fragments.get(currentPosition) instanceof BoschFragment) {
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_ibeacon));
			} else if (fragments.get(currentPosition) instanceof TermsOfServiceFragment) {
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_tos));
			} else if(fragments.get(currentPosition) instanceof SetupCompleteFragment
						|| fragments.get(currentPosition) instanceof SetupBoschCompleteFragment){
				statusBarWindow.setStatusBarColor(ContextCompat.getColor(this, R.color.welcome_screen_bg_comlete));
			}
		}
	}

	@Override
    protected void onStart() {
        // Guarded because onStart runs again after each onStop while the manager, stopped only in
        // onDestroy, is still running.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    private void addFragmentsForDeviceType(){
        // A missing deviceType or a welcome_screen flag already false yields no pages, as does any
        // type other than the four cases. Example: "obd" builds Location, PushNotifications, Obd
        // and SetupComplete, four pages.
        String deviceType = preferences.getString("deviceType", "");
        if(!TextUtils.isEmpty(deviceType) && preferences.getBoolean("welcome_screen", true)) {
            switch (deviceType){
                case "ble":
                    fragments.add(new BoschFragment());
                    fragments.add(new LocationFragment());
                    fragments.add(new BluetoothFragment());
                    fragments.add(new SetupBoschCompleteFragment());
                    break;
                case "obd":
                    fragments.add(new LocationFragment());
                    fragments.add(new PushNotificationsFragment());
                    fragments.add(new ObdFragment());
                    fragments.add(new SetupCompleteFragment());
                    break;
                case "smartphone":
                    fragments.add(new LocationFragment());
                    fragments.add(new PushNotificationsFragment());
                    fragments.add(new BluetoothFragment());
                    fragments.add(new WifiFragment());
                    fragments.add(new SetupCompleteFragment());
                    break;
                case "ibeacon":
                    fragments.add(new LocationFragment());
                    fragments.add(new PushNotificationsFragment());
                    fragments.add(new BluetoothFragment());
                    fragments.add(new BeaconFragment());
                    fragments.add(new SetupCompleteFragment());
                    break;
            }
        }
    }

	public void showNextPage() {

		// On the last index the setup ends instead of advancing; with four pages, calling this on
		// index 3 finishes, and on index 2 moves to 3.
		if (currentPosition != fragments.size() - 1) {
			currentPosition++;
			pager.setCurrentItem(currentPosition);
		} else {
			finishWelcome();
		}

	}

    private void finishWelcome(){
        // apply() updates the in-memory preference at once and writes to disk in the background;
        // the false value makes addFragmentsForDeviceType skip all pages next time.
        preferences.edit().putBoolean("welcome_screen", false).apply();
        UBIApplication.continueToApp(this, () -> {
            // The flip transition is used only when pages were shown; with none the activity just
            // finishes.
            if (fragments.size() > 0)
                overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen and doesn't call super, so back never closes the
        // welcome flow.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
