package com.obromex.ubi.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.User;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.holders.UserHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The account's users, one UserHolder row each: name, role, and whether a stored vehicle has them
 * as driver. A tap on a row hands its user to the listener.
 */
public class UserAdapter extends RecyclerView.Adapter<UserHolder> {
    public interface UserClickListener {
        void onUserClick(User user);
    }

    private final List<User> users = new ArrayList<>();
    private final Set<Long> driverIds = new HashSet<>();
    private final UserClickListener listener;

    public UserAdapter(UserClickListener listener) {
        this.listener = listener;
    }

    public void setUsers(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
        driverIds.clear();
        for (Vehicle vehicle : UBIApplication.getDataManager().getVehicles()) driverIds.add(vehicle.getDriverId());
        notifyDataSetChanged();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        User user = users.get(position);
        holder.setPosition(position);
        holder.getNameText().setText(user.getFirstName() + " " + user.getLastName());
        holder.getRoleText().setText(user.getRole());
        holder.getHasVehicleView().setVisibility(driverIds.contains(user.getId()) ? View.VISIBLE : View.GONE);
        // No user can be deleted from here, so the delete button is not swiped into view.
        holder.getSwipeLayout().setSwipeEnabled(false);
        holder.getContentLayout().setOnClickListener(v -> listener.onUserClick(user));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
