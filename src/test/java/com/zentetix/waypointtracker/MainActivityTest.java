/*
 * Tests of the waypoint list screen. They cover the empty state versus a card for each stored row,
 * distances updated by GPS fixes in the units the menu toggles, the GPS settings menu, and
 * deleting through a card's popup and a confirm dialog.
 */
package com.zentetix.waypointtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class MainActivityTest extends App {

    @Test
    public void listShowsEmptyStateThenACardForEachStoredWaypoint() throws Exception {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_empty_state).getVisibility());

        store("Home", 45.0, 14.0);
        // The first instance loaded the list before the store, so a new start is needed to read
        // the new row.
        main = start();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.activity_main_empty_state).getVisibility());
        View card = card(main, 0);
        assertEquals("Home", text(card, R.id.waypoints_recyclerview_item_name));
        assertEquals("Home description", text(card, R.id.waypoints_recyclerview_item_description));
        // store dates each waypoint two hours back.
        assertEquals("Added 2 hours ago", text(card, R.id.waypoints_recyclerview_item_added));
        assertEquals("No visits", text(card, R.id.waypoints_recyclerview_item_visited));
        ImageView symbol = (ImageView) card.findViewById(R.id.waypoints_recyclerview_item_symbol);
        // store gives every waypoint the camp icon, so the card shows symbol_camp.
        assertEquals(R.drawable.symbol_camp, shadowOf(symbol.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gpsFixesShowDistancesInTheUnitsThatTheMenuToggles() throws Exception {
        store("Home", 45.0, 14.0);
        MainActivity main = start();
        // At latitude 45, 0.001 degrees of longitude is about 78.85 m (the tracking test shows
        // this). So 0.02 degrees is about 1577 m, shown as "1.58 km".
        fix(45.0, 14.02, 0, 5);
        assertEquals("1.58 km", text(card(main, 0), R.id.waypoints_recyclerview_item_distance));

        // The toggle stores "feet" under "units" in PrefsFile, and the menu title now offers the
        // way back to metric.
        shadowOf(main).clickMenuItem(R.id.activity_main_change_units_menu);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.activity_main_toolbar);
        assertEquals("Metric units",
                toolbar.getMenu().findItem(R.id.activity_main_change_units_menu).getTitle());
        assertEquals("feet", main.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getString("units", null));
        // Distances are only worked out again on a fix, so one is sent after the switch: 1577 m /
        // 1609.344 gives "0.98 mi".
        fix(45.0, 14.02, 0, 5);
        assertEquals("0.98 mi", text(card(main, 0), R.id.waypoints_recyclerview_item_distance));

        shadowOf(main).clickMenuItem(R.id.activity_main_change_units_menu);
        assertEquals("Imperial units",
                toolbar.getMenu().findItem(R.id.activity_main_change_units_menu).getTitle());
    }

    @Test
    public void gpsSettingsMenuOpensTheSystemsLocationSettings() throws Exception {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.activity_main_gps_settings);
        // Only the intent's action is checked.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void deleteAsksThenYesRemovesTheWaypointAndCancelKeepsIt() throws Exception {
        store("Home", 45.0, 14.0);
        store("Camp", 46.0, 15.0);
        MainActivity main = start();

        // Cancel keeps both rows. Idling lets any posted work run before the count is read.
        chooseDelete(main, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, stored().size());

        chooseDelete(main, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stored().size());
        assertEquals("Camp", stored().get(0).name);
        assertEquals("Camp", text(card(main, 0), R.id.waypoints_recyclerview_item_name));
        // Only one row is left, so position 1 has no card.
        assertNull(card(main, 1));
    }

    /**
     * The popup's delete item is run directly, and the confirm dialog it shows is returned for the
     * test to press a button.
     */
    private static AlertDialog chooseDelete(MainActivity main, int position) {
        card(main, position).findViewById(R.id.waypoints_recyclerview_item_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.waypoints_recyclerview_options_delete, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
