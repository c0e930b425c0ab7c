/*
 * Defines a view that can show a maintenance notice with an optional title and description.
 */
package com.renlenor.mybuilder.base;

import org.jetbrains.annotations.Nullable;

public interface MaintenanceMvpView extends MvpView {

    void showMaintenance(@Nullable String title, @Nullable String description);
}
