package com.jalretor.india;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Opens the drawer on its start edge whenever it is clicked.
 */
final class NavigationClickListener implements View.OnClickListener {
    final DrawerLayout drawerLayout;

    NavigationClickListener(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public final void onClick(View it) {
        this.drawerLayout.openDrawer(GravityCompat.START);
    }
}
