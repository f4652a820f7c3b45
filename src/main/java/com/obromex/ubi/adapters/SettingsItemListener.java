package com.obromex.ubi.adapters;

/** Row callbacks of the notification settings lists. */
public interface SettingsItemListener<T> {
    void onItemClick(T item);

    void onItemChecked(T item, boolean checked);
}
