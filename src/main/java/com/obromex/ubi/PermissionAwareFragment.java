package com.obromex.ubi;

/**
 * Marks a fragment whose host activity forwards permission results to it.
 */
public interface PermissionAwareFragment {
}
