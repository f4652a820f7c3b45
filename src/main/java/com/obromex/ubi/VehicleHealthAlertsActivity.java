/*
 * Shows a vehicle's health alerts in a pull-to-refresh list split into an active and a historic
 * section. onCreate reads the vehicle id, loads the vehicle's name and photo from the local store,
 * and wires the refresh delegate. Each onResume and each pull calls loadAlerts, which tries the
 * network request first and the local request if that fails. populateAlerts flattens the response
 * into the shared items list, and the inner AlertsAdapter renders that list, choosing a row type
 * by each entry's class.
 */
package com.obromex.ubi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.obromex.dd.local.requests.HealthAlertsLocalRequest;
import com.obromex.dd.local.requests.VehicleLocalRequest;
import com.obromex.dd.networking.model.HealthAlertItem;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.requests.HealthAlertsRequest;
import com.obromex.dd.networking.responses.HealthAlertsResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.BGARefreshLayoutWithHolder;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.DateUtils;
import com.obromex.ubi.utils.DimensionUtils;
import com.obromex.ubi.utils.ViewAnimationUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class VehicleHealthAlertsActivity extends MainActivity {

	/**
	 * Stays 0 until onCreate reads it from saved state or from the launching intent's "_id" extra,
	 * which also defaults to 0.
	 */
	private long vehicleId = 0;
	private BGARefreshLayoutWithHolder refreshLayout;
	private TextView noDataView;
	private AlertsAdapter adapter;
	/**
	 * Rows in display order: the strings "active" and "inactive" as section headers,
	 * HealthAlertItem entries, and Integer 0 as an empty-section placeholder; the adapter reads
	 * this list directly.
	 */
	private ArrayList<Object> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dtc_list);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_vehicle_alerts));

		// Saved state wins over the intent, so a recreated activity keeps the id stored by
		// onSaveInstanceState.
		if (savedInstanceState != null)
			vehicleId = savedInstanceState.getLong("_id");
		else if (getIntent() != null)
			vehicleId = getIntent().getLongExtra("_id", 0);

		items = new ArrayList<Object>();

		refreshLayout = findViewById(R.id.lRefresh);
		noDataView = findViewById(R.id.tvNoData);
		RecyclerView rvAlerts = findViewById(R.id.rvDTCs);
		rvAlerts.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AlertsAdapter(this);
		rvAlerts.setAdapter(adapter);

		findViewById(R.id.btnTimePeriod).setVisibility(View.GONE);

		// Failure is ignored, so the name and photo views keep their layout defaults if the
		// vehicle can't be read.
		spiceManager.execute(new VehicleLocalRequest(
				vehicleId), new RequestListener() {
			@Override public void onRequestFailure(SpiceException spiceException) {}
			@Override public void onRequestSuccess(Object o) {
				onVehicleLoaded((Vehicle) o);
			}

			public void onVehicleLoaded(Vehicle vehicle) {
				// Stored first because the next two lines read the name and photo back through
				// getVehicle().
				setCrashVehicle(vehicle);
				((TextView) findViewById(R.id.tvName)).setText(getVehicle().getName());
				DimensionUtils.loadImage((ImageView) findViewById(R.id.imagePhoto), getVehicle().getPhotoUrl());
			}
		});

		refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				loadAlerts();
			}

			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		// Posted to the view's queue, so loading starts after onResume returns; it reruns on every
		// resume, including the first.
		refreshLayout.post(() -> loadAlerts());
		Analytics.trackScreen(this, "DTC List Screen");
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the vehicle id across recreation; onCreate reads it back under the same key.
		outState.putLong("_id", vehicleId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the spinner, then tries HealthAlertsRequest. Each of the three finishing paths (remote
	 * success, local success, local failure) ends the refresh, and the two success paths fill the
	 * list before doing so.
	 */
	private void loadAlerts() {
		refreshLayout.beginRefreshing();
		spiceManager.execute(new HealthAlertsRequest(vehicleId), new RequestListener() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// Fall back to the second source of alerts when the first request fails
				spiceManager.execute(new HealthAlertsLocalRequest(vehicleId),
						new RequestListener() {
							@Override
							public void onRequestFailure(SpiceException spiceException) {
								refreshLayout.endRefreshing();
							}

							@Override
							public void onRequestSuccess(Object o) {
								onAlertsLoaded((HealthAlertsResponse) o);
							}

							public void onAlertsLoaded(HealthAlertsResponse points) {
								populateAlerts(points);
								refreshLayout.endRefreshing();
							}
						});
			}

			@Override
			public void onRequestSuccess(Object o) {
				onAlertsLoaded((HealthAlertsResponse) o);
			}

			public void onAlertsLoaded(HealthAlertsResponse points) {
				populateAlerts(points);
				refreshLayout.endRefreshing();
			}
		});
	}

	/**
	 * Rebuilds items from scratch, splitting alerts by isActive() while keeping response order
	 * within each group. Example: two active alerts A1, A2 and no inactive ones give ["active",
	 * A1, A2, "inactive", 0], five rows; a null getHealthAlerts() gives ["active", 0, "inactive",
	 * 0].
	 */
	private void populateAlerts(HealthAlertsResponse response) {
		items.clear();
		ArrayList<HealthAlertItem> activeAlerts = new ArrayList<>();
		ArrayList<HealthAlertItem> inactiveAlerts = new ArrayList<>();
		if (response.getHealthAlerts() != null) {
			for (HealthAlertItem alert: response.getHealthAlerts().getItems()) {
				if (alert.isActive()) activeAlerts.add(alert);
				else inactiveAlerts.add(alert);
			}
		}
		items.add("active");
		if (activeAlerts.size() == 0) {
			items.add(0);
		} else items.addAll(activeAlerts);
		items.add("inactive");
		if (inactiveAlerts.size() == 0) {
			items.add(0);
		} else items.addAll(inactiveAlerts);

		if (items.isEmpty()) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}
		// One full refresh, since the whole list was replaced.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Section title row; its text and padding are set per section in bindHeader.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		final TextView titleView;
		final LinearLayout headerContainer;

		private HeaderViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.tvTitle);
			headerContainer = itemView.findViewById(R.id.dtc_header);
			itemView.setEnabled(false);
		}
	}

	class AlertViewHolder extends RecyclerView.ViewHolder {
		final TextView codeView;
		final TextView descriptionView;
		final LinearLayout alertContainer;
		final ImageView icon;
		final ImageView arrowIcon;
		final TextView timeAgoView;

		private AlertViewHolder(View itemView) {
			super(itemView);
			codeView = itemView.findViewById(R.id.tvCode);
			descriptionView = itemView.findViewById(R.id.tvDescription);
			alertContainer = itemView.findViewById(R.id.health_alerts_container);
			icon = itemView.findViewById(R.id.iv_health_alerts);
			arrowIcon = itemView.findViewById(R.id.iv_health_alerts_arrow);
			timeAgoView = itemView.findViewById(R.id.tvTimeAgo);
		}
	}

	/**
	 * Row shown for the Integer 0 placeholder of an empty section; onBindViewHolder never binds
	 * it, so it shows the layout's text as inflated.
	 */
	class NoItemViewHolder extends RecyclerView.ViewHolder {
		final TextView titleView;

		private NoItemViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.tvTitle);
			itemView.setEnabled(false);
		}
	}

	class AlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		final LayoutInflater inflater;
		final Context context;
		/**
		 * Type codes returned by getItemViewType and matched in onCreateViewHolder; anything other
		 * than header or alert falls to the no-item layout.
		 */
		final int TYPE_ALERT = 0;
		final int TYPE_HEADER = 1;
		final int TYPE_NO_ITEM = 2;

		AlertsAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_HEADER) {
				View itemView = inflater.inflate(R.layout.health_alerts_list_header, parent, false);
				return new HeaderViewHolder(itemView);
			} else if (viewType == TYPE_ALERT) {
				View itemView = inflater.inflate(R.layout.health_alerts_list_item, parent, false);
				return new AlertViewHolder(itemView);
			} else {
				View itemView = inflater.inflate(R.layout.health_alerts_no_item, parent, false);
				return new NoItemViewHolder(itemView);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (getItemViewType(position) == TYPE_HEADER) {
				bindHeader((HeaderViewHolder) holder, position);
			} else if (getItemViewType(position) == TYPE_ALERT) {
				bindAlert((AlertViewHolder) holder, position);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Decides by the entry's runtime class: HealthAlertItem is an alert, String a header,
			// and any other object (the Integer 0 placeholder from populateAlerts) a no-item row.
			if (items.get(position) instanceof HealthAlertItem) {
				return TYPE_ALERT;
			} else if (items.get(position) instanceof String) {
				return TYPE_HEADER;
			} else {
				return TYPE_NO_ITEM;
			}
		}

		private void bindHeader(HeaderViewHolder holder, int position) {
			// The "active" header opens the list and gets 10dp top padding; the other header gets
			// 30dp to set the historic section apart from the rows above it.
			if (items.get(position).equals("active")) {
				holder.titleView.setPadding(DimensionUtils.dpToPx(VehicleHealthAlertsActivity.this, 20),
						DimensionUtils.dpToPx(VehicleHealthAlertsActivity.this, 10), 0, DimensionUtils.dpToPx(VehicleHealthAlertsActivity.this, 10));
				holder.titleView.setText(getResources().getString(R.string.title_vehicle_alerts));
			} else {
				holder.titleView.setPadding(DimensionUtils.dpToPx(VehicleHealthAlertsActivity.this, 20),
						DimensionUtils.dpToPx(VehicleHealthAlertsActivity.this, 30), 0, DimensionUtils.dpToPx(VehicleHealthAlertsActivity.this, 10));
				holder.titleView.setText(getResources().getString(R.string.health_alerts_historic));
			}
		}

		private void bindAlert(AlertViewHolder holder, int position) {
			HealthAlertItem item = (HealthAlertItem) items.get(position);
			// Colour and icon follow the alert's own isActive(), not the section it sits in; the
			// two agree because populateAlerts sorts on the same test.
			if (item.isActive()) {
				holder.icon.setImageResource(R.drawable.ic_health_alert_red);
				holder.alertContainer.setBackgroundColor(ContextCompat.getColor(VehicleHealthAlertsActivity.this, R.color.light_blue));
			} else {
				holder.icon.setImageResource(R.drawable.health_alert_grey);
				holder.alertContainer.setBackgroundColor(ContextCompat.getColor(VehicleHealthAlertsActivity.this, R.color.light_gray));
			}
			// Only "dtc" alerts are expandable: they show the code with a description under an
			// arrow, while other types show their description as the main text.
			if (item.getType().equals("dtc")) {
				holder.codeView.setText(item.getCode());
				holder.arrowIcon.setVisibility(View.VISIBLE);
				// The expanded flag lives on the item, so a recycled view restores this row's open
				// or closed state instead of the previous row's.
				if (item.expanded) {
					holder.descriptionView.setVisibility(View.VISIBLE);
					ViewAnimationUtils.rotate(holder.arrowIcon, 90);
				} else {
					holder.descriptionView.setVisibility(View.GONE);
					ViewAnimationUtils.rotate(holder.arrowIcon, 0);
				}

				// The toggle reads the description's current visibility and flips item.expanded to
				// match, so a later rebind keeps the state the user left.
				holder.alertContainer.setOnClickListener(v -> {
					if (holder.descriptionView.getVisibility() == View.VISIBLE) {
						item.expanded = !item.expanded;
						ViewAnimationUtils.collapse(holder.descriptionView);
						ViewAnimationUtils.rotate(holder.arrowIcon, 0);
					} else {
						item.expanded = !item.expanded;
						ViewAnimationUtils.expand(holder.descriptionView);
						ViewAnimationUtils.rotate(holder.arrowIcon, 90);
					}
				});

				holder.descriptionView.setText(item.getDescription());
			} else {
				holder.codeView.setText(item.getDescription());
				holder.arrowIcon.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.GONE);
				// Cleared because a recycled holder may still carry the toggle listener from a dtc
				// row.
				holder.alertContainer.setOnClickListener(null);
			}
			holder.timeAgoView.setText(DateUtils.getTimeAgo(item.getTimestamp(), VehicleHealthAlertsActivity.this));
		}
	}

}
