/*
 * Pairs a vehicle group with its driver items for one notification group; isChecked is derived
 * from the members each time it is called, not stored.
 */
package com.obromex.ubi.adapters.items;

import com.obromex.dd.networking.model.VehicleGroup;

import java.util.List;

/** A vehicle group with its drivers; checked when it has drivers and all are checked. */
public class UserGroupItem {
    private final VehicleGroup group;
    private final List<UserItem> members;
    private final NotificationSettingGroup settingGroup;

    public UserGroupItem(VehicleGroup group, List<UserItem> members, NotificationSettingGroup settingGroup) {
        this.group = group;
        this.members = members;
        this.settingGroup = settingGroup;
    }

    public VehicleGroup getGroup() {
        return group;
    }

    public List<UserItem> getMembers() {
        return members;
    }

    public NotificationSettingGroup getSettingGroup() {
        return settingGroup;
    }

    /**
     * Returns false at the first unchecked member. With no unchecked members, the result depends
     * on whether the list has any members, so an empty group reads as unchecked.
     */
    public boolean isChecked() {
        for (UserItem member : members) {
            if (!member.isChecked()) {
                return false;
            }
        }
        return !members.isEmpty();
    }
}
