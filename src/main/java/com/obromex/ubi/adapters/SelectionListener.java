package com.obromex.ubi.adapters;

/** Row callbacks of a list whose rows can be tapped and checked. */
public interface SelectionListener<T> {
    void onItemClicked(T item);

    void onItemChecked(T item, boolean checked);
}
