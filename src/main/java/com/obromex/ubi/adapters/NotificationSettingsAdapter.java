/*
 * Builds a RecyclerView list for one notification group: one checkable row per vehicle group,
 * followed by that group's drivers when the group is expanded. setData turns vehicles, groups and
 * per-driver settings into UserGroupItem objects. buildRows then flattens those items, plus the
 * set of expanded group ids, into the rows list that every adapter callback reads. toggleExpanded
 * changes only the expanded set and rebuilds the rows. Taps and checkbox clicks are passed on to
 * the two SettingsItemListener instances, which must be set before the rows are clicked.
 */
package com.obromex.ubi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obromex.dd.networking.model.Driver;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.model.VehicleGroup;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.items.NotificationSettingGroup;
import com.obromex.ubi.adapters.items.UserGroupItem;
import com.obromex.ubi.adapters.items.UserItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Checkable vehicle groups for one notification group; expanded groups list their drivers. */
public class NotificationSettingsAdapter extends RecyclerView.Adapter<NotificationSettingsAdapter.RowHolder> {
    /**
     * The view type decides only whether the inflated row gets the member indent.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MEMBER = 1;

    private final Context context;
    private final NotificationSettingGroup settingGroup;
    private SettingsItemListener<UserGroupItem> groupListener;
    private SettingsItemListener<UserItem> memberListener;
    private final List<UserGroupItem> groups = new ArrayList<>();
    /**
     * Holds group ids rather than items, so setData can replace every UserGroupItem and an
     * expanded group stays expanded.
     */
    private final Set<Long> expandedGroupIds = new HashSet<>();
    // UserGroupItem or UserItem rows, in display order.
    private final List<Object> rows = new ArrayList<>();

    public NotificationSettingsAdapter(Context context, NotificationSettingGroup settingGroup) {
        this.context = context;
        this.settingGroup = settingGroup;
    }

    public void setGroupListener(SettingsItemListener<UserGroupItem> groupListener) {
        this.groupListener = groupListener;
    }

    public void setMemberListener(SettingsItemListener<UserItem> memberListener) {
        this.memberListener = memberListener;
    }

    /**
     * Each driver row is checked when its group's setting is on for that driver. Vehicles outside
     * the group, and drivers with no matching settings entry, produce no row.
     */
    public void setData(List<Vehicle> vehicles, List<VehicleGroup> vehicleGroups, List<Driver.DriverNotificationSettings> driverSettings) {
        groups.clear();
        for (VehicleGroup group : vehicleGroups) {
            List<UserItem> members = new ArrayList<>();
            Set<Long> driverIds = new HashSet<>();
            for (Vehicle vehicle : vehicles) {
                // driverIds.add returns false for a driver already seen in this group, so a driver
                // with two vehicles in one group gets one row. The set is new for each group, so
                // the same driver can still appear under several groups.
                if (group.getVehicleIds().contains(vehicle.getId()) && driverIds.add(vehicle.getDriverId())) {
                    for (Driver.DriverNotificationSettings settings : driverSettings) {
                        if (settings.getDriverId() == vehicle.getDriverId()) {
                            // The name joins first and last name with a space, and the checked
                            // state is fixed when the item is built.
                            members.add(new UserItem(new Driver(vehicle.getDriverId()),
                                    vehicle.getDriverFirstName() + " " + vehicle.getDriverLastName(),
                                    settingGroup.isEnabled(settings), settingGroup));
                        }
                    }
                }
            }
            // A group with no matching drivers still gets a row, and that row shows unchecked
            // because UserGroupItem.isChecked is false when it has no members.
            groups.add(new UserGroupItem(group, members, settingGroup));
        }
        buildRows();
    }

    public void toggleExpanded(UserGroupItem item) {
        long id = item.getGroup().getId();
        // remove returns false when the id was absent, so a single call flips the group between
        // collapsed and expanded.
        if (!expandedGroupIds.remove(id)) {
            expandedGroupIds.add(id);
        }
        buildRows();
    }

    /**
     * Member rows directly follow their own group row. For example, groups G1 (expanded, 2
     * drivers) and G2 (collapsed) give the rows G1, d1, d2, G2.
     */
    private void buildRows() {
        rows.clear();
        for (UserGroupItem group : groups) {
            rows.add(group);
            if (expandedGroupIds.contains(group.getGroup().getId())) {
                rows.addAll(group.getMembers());
            }
        }
        // A full refresh is used because expanding or collapsing inserts or removes rows in the
        // middle of the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is taken from the row object's class, which matches the cast onBindViewHolder
        // makes.
        return rows.get(position) instanceof UserGroupItem ? TYPE_GROUP : TYPE_MEMBER;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification_settings_row, parent, false);
        if (viewType == TYPE_MEMBER) {
            // Because indented views are created only for TYPE_MEMBER, a recycled group row never
            // carries the indent.
            view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.notification_member_indent), 0, 0, 0);
        }
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof UserGroupItem) {
            UserGroupItem group = (UserGroupItem) row;
            holder.title.setText(group.getGroup().getName());
            holder.checkBox.setChecked(group.isChecked());
            // Only group rows react to a tap on the row itself.
            holder.itemView.setOnClickListener(v -> groupListener.onItemClick(group));
            // A CheckBox has already toggled when its click listener runs, so isChecked reports
            // the new state.
            holder.checkBox.setOnClickListener(v -> groupListener.onItemChecked(group, holder.checkBox.isChecked()));
        } else {
            UserItem user = (UserItem) row;
            holder.title.setText(user.getName());
            holder.checkBox.setChecked(user.isChecked());
            holder.checkBox.setOnClickListener(v -> memberListener.onItemChecked(user, holder.checkBox.isChecked()));
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final CheckBox checkBox;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            checkBox = itemView.findViewById(R.id.cbChecked);
        }
    }
}
