package com.obromex.ubi.adapters.items;

import com.obromex.dd.networking.model.Driver;

/** A driver row of a notification group list; checked when the driver has that group on. */
public class UserItem {
    private final Driver driver;
    private final String name;
    private final boolean checked;
    private final NotificationSettingGroup settingGroup;

    public UserItem(Driver driver, String name, boolean checked, NotificationSettingGroup settingGroup) {
        this.driver = driver;
        this.name = name;
        this.checked = checked;
        this.settingGroup = settingGroup;
    }

    public Driver getDriver() {
        return driver;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public NotificationSettingGroup getSettingGroup() {
        return settingGroup;
    }
}
