/*
 * Lists the two boundary kinds, each with the key that BoundaryItem stores and a string resource
 * for its label; keys are matched without regard to case.
 */
package com.obromex.dd.networking.model;

import com.obromex.tdrive.fleet.R;

/** Kind of boundary; GeofenceActivity's type spinner lists them in this order. */
public enum BoundaryType {
    ALLOWED("allowed", R.string.boundary_type_allowed),
    RESTRICTED("restricted", R.string.boundary_type_restricted);

    private final String key;
    private final int labelRes;

    BoundaryType(String key, int labelRes) {
        this.key = key;
        this.labelRes = labelRes;
    }

    public String getKey() {
        return key;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public static BoundaryType fromKey(String key) {
        for (BoundaryType type : values()) {
            if (type.key.equalsIgnoreCase(key)) {
                return type;
            }
        }
        // An unknown or null key gives null, so labelResFor needs a key that fromKey matches.
        return null;
    }

    public static int labelResFor(String key) {
        return fromKey(key).getLabelRes();
    }
}
