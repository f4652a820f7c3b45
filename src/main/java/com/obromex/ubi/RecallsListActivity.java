/*
 * Shows one vehicle's factory recalls in a pull-to-refresh list split into current and history
 * sections, and lets the user delete a current recall by swiping its row. The vehicle id comes
 * from saved state or the launching intent, and a cache request fills the vehicle's name and
 * photo. Refreshing calls loadRecalls, which asks the network and falls back to the local cache;
 * showRecalls then flattens the response into the shared items list that the adapter reads
 * directly. Tapping a row opens RecallActivity with the vehicle id and the chosen recall.
 */
package com.obromex.ubi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.obromex.dd.cache.requests.RecallsCacheRequest;
import com.obromex.dd.cache.requests.VehicleCacheRequest;
import com.obromex.dd.networking.requests.DeleteRecallRequest;
import com.obromex.dd.networking.requests.GetRecallsRequest;
import com.obromex.dd.networking.responses.RecallsResponse;
import com.obromex.dd.networking.model.Recall;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.BGARefreshLayoutWithHolder;
import com.obromex.ubi.customviews.LineDividerDecoration;
import com.obromex.ubi.utils.DimensionUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.Analytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class RecallsListActivity extends MainActivity {

    private BGARefreshLayoutWithHolder refreshLayout;
    private RecallsAdapter adapter;
    /**
     * Mixed list in which a String marker ("current" or "history") heads its section and is
     * followed by that section's Recall objects; showRecalls, the adapter and the delete callback
     * all read or change it.
     */
    private ArrayList<Object> items;
    private TextView noDataView;
    /**
     * Stays 0 when neither saved state nor the intent supplies "_id".
     */
    private long vehicleId =  0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recalls_list);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_recall_notice));
        items = new ArrayList<>();

        // A recreated activity reads the id that onSaveInstanceState wrote; otherwise the intent
        // extra is used, defaulting to 0.
        if(savedInstanceState != null)
            vehicleId = savedInstanceState.getLong("_id");
        else if(getIntent() != null)
            vehicleId = getIntent().getLongExtra("_id",0);

        findViewById(R.id.btnTimePeriod).setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.lRefresh);
        final RecyclerView rvRecalls = (RecyclerView) findViewById(R.id.rvRecalls);
        rvRecalls.setLayoutManager(new LinearLayoutManager(this));
        rvRecalls.addItemDecoration(new LineDividerDecoration(this, R.color.white, 1));

        adapter = new RecallsAdapter();
        noDataView = findViewById(R.id.tvNoData);



        rvRecalls.setAdapter(adapter);

        // Only the name and photo header depend on this result, and they are read back through
        // getVehicle after setCrashVehicle stores it; on failure the header is simply left
        // unfilled.
        spiceManager.execute(new VehicleCacheRequest(vehicleId), new RequestListener<Vehicle>() {
            @Override
            public void onRequestSuccess(Vehicle result) {
                setCrashVehicle(result);
                ((TextView) findViewById(R.id.tvName)).setText(getVehicle().getName());
                DimensionUtils.loadImage((ImageView) findViewById(R.id.imagePhoto),getVehicle().getPhotoUrl());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });

        // Starting a refresh, by pulling or by beginRefreshing, runs loadRecalls; returning false
        // from load-more means the list is never paged.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadRecalls();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });

    }

    /**
     * Each final callback below ends refreshing so the spinner stops on every path; if both
     * network and cache fail, the items shown before stay unchanged.
     */
    private void loadRecalls(){
        refreshLayout.beginRefreshing();

        spiceManager.execute(new GetRecallsRequest(vehicleId), new RequestListener<RecallsResponse>() {
            @Override
            public void onRequestSuccess(RecallsResponse response) {
                showRecalls(response);
                refreshLayout.endRefreshing();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Fall back to the locally stored recalls when the network request fails
                spiceManager.execute(new RecallsCacheRequest(vehicleId), new RequestListener<RecallsResponse>() {
                    @Override
                    public void onRequestSuccess(RecallsResponse recallsResponse) {
                        showRecalls(recallsResponse);
                        refreshLayout.endRefreshing();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        refreshLayout.endRefreshing();
                    }
                });
            }
        });
    }

    /**
     * A null recalls object leaves both the list and the no-data view untouched. An empty section
     * gets no header, so 2 current and 0 history recalls give items = ["current", r1, r2], three
     * rows.
     */
    private void showRecalls(RecallsResponse response) {
        if(response.getRecalls() != null){
            items.clear();
            if(response.getRecalls().getCurrent() != null && response.getRecalls().getCurrent().size() > 0){
                items.add("current");
                items.addAll(response.getRecalls().getCurrent());
            }
            if(response.getRecalls().getHistory() != null && response.getRecalls().getHistory().size() > 0){
                items.add("history");
                items.addAll(response.getRecalls().getHistory());
            }

            // The adapter is notified before the empty check, so an empty result also clears any
            // rows shown before.
            adapter.notifyDataSetChanged();

            // Only reached when both sections were null or empty.
            if(items.size() == 0){
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText(getString(R.string.Recalls_no_current_recalls_message));
            }else{
                noDataView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onResume() {
        // Starting the refresh here rather than in onCreate repeats the load each time the screen
        // comes back into view, for example after returning from RecallActivity.
        refreshLayout.beginRefreshing();
        Analytics.trackScreen(this, "Factory Recalls Screen");
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the slide used when a row opens RecallActivity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("_id", vehicleId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adapter over the activity's items list; it keeps no copy, so every change to items must be
     * followed by a notify call.
     */
    class RecallsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        final int TYPE_ITEM = 0;
        final int TYPE_HEADER = 1;

        final LayoutInflater inflater;

        /**
         * The inflater comes from the activity, since the adapter is an inner class with access to
         * it.
         */
        private RecallsAdapter(){
            inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == TYPE_HEADER){
                View view = inflater.inflate(R.layout.recall_list_header, parent, false);
                return new RecallHeaderHolder(view);
            }else {
                View view = inflater.inflate(R.layout.recall_list_item, parent, false);
                return new RecallItemHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_HEADER) {
                bindHeader((RecallHeaderHolder) holder, position);
            } else {
                bindRecallItem((RecallItemHolder) holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Any String in items is a header; every other entry is cast to Recall in bindRecallItem.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof String)
                return TYPE_HEADER;
            else
                return TYPE_ITEM;
        }

        /**
         * Every row reports the same SwipeLayout id, which the swipe adapter uses to find the
         * layout inside the row.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.lSwipe;
        }

        private void bindRecallItem(final RecallItemHolder holder, int position) {
            final Recall recall = (Recall) items.get(position);

            holder.code.setText(recall.getCode());
            holder.description.setText(recall.getDescription());
            // Holders are recycled, so the swipe is closed and re-enabled or disabled on each
            // bind; otherwise a reused row could appear open or keep the previous recall's swipe
            // setting.
            holder.swipeLayout.close();
            // History recalls cannot be swiped, so the delete button is only reachable for current
            // ones.
            if(recall.getStatus().equals("history"))
                holder.swipeLayout.setSwipeEnabled(false);
            else
                holder.swipeLayout.setSwipeEnabled(true);

            holder.content.setOnClickListener(view -> {
                Intent recallIntent = new Intent(RecallsListActivity.this, RecallActivity.class);
                recallIntent.putExtra("_id", vehicleId);
                recallIntent.putExtra("recallInfo", recall);
                RecallsListActivity.this.startActivity(recallIntent);
                RecallsListActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            });

            // The button is disabled while the request runs so repeated taps do not send several
            // deletes for the same recall.
            holder.deleteButton.setOnClickListener(view -> {
                holder.deleteButton.setEnabled(false);
                spiceManager.execute(new DeleteRecallRequest(vehicleId,recall.getId()), new RequestListener<String>() {
                    @Override
                    public void onRequestSuccess(String result) {
                        // The local removal updates the list right away, and loadRecalls then
                        // replaces items with the server's view once it answers.
                        loadRecalls();
                        holder.deleteButton.setEnabled(true);
                        items.remove(recall);
                        RecallsAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        holder.deleteButton.setEnabled(true);
                        ErrorHandler.handle(spiceException, RecallsListActivity.this, "");
                    }
                });
            });

        }

        private void bindHeader(RecallHeaderHolder holder, int position){

            // Any marker other than "current" gets the history colour and title.
            if(items.get(position).equals("current")){
                holder.headerContainer.setBackgroundColor(ContextCompat.getColor(RecallsListActivity.this, R.color.RecallsList_header));
                holder.title.setText(getString(R.string.Recalls_header_current));
            }else{
                holder.headerContainer.setBackgroundColor(ContextCompat.getColor(RecallsListActivity.this,R.color.blue));
                holder.title.setText(getString(R.string.Recalls_header_history));
            }

        }

    }

    /**
     * Views of a recall row: content takes taps, and the delete button sits under the swipe
     * layout.
     */
    class RecallItemHolder extends RecyclerView.ViewHolder {
        final View content;
        final TextView code;
        final TextView description;
        final Button deleteButton;
        final SwipeLayout swipeLayout;

        private RecallItemHolder(View view) {
            super(view);

            content = view.findViewById(R.id.lContent);
            code = view.findViewById(R.id.tvCode);
            description =  (TextView) view.findViewById(R.id.tvDescription);
            deleteButton =  (Button) view.findViewById(R.id.btnDelete);
            swipeLayout = view.findViewById(R.id.lSwipe);

        }
    }

    /**
     * Views of a section header row.
     */
    class RecallHeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View headerContainer;

        private RecallHeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            headerContainer = view.findViewById(R.id.llRecallHeader);
        }
    }

}
