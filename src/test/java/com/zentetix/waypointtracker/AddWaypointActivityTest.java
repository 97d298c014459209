/*
 * Robolectric tests of the add and edit waypoint screen, driven from MainActivity as a user would
 * drive it. A screen is opened by the list's add button or by the edit item of a card's popup
 * menu, fed GPS fixes, saved through its menu item, and its result is handed back so the list
 * reloads. The tests cover default naming, the three save refusals, editing, choosing an icon, GPS
 * display in the chosen units and picking a point on the map.
 */
package com.zentetix.waypointtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class AddWaypointActivityTest extends App {

    /**
     * next asserts that the last started intent names AddWaypointActivity, then builds that screen
     * and runs it up to resumed.
     */
    private static AddWaypointActivity openAdd(MainActivity main) {
        main.findViewById(R.id.activity_main_add_waypoint_image_button).performClick();
        return next(main, AddWaypointActivity.class).get();
    }

    /**
     * card idles the main looper first, so the card at this position is laid out before its
     * options button is clicked. performIdentifierAction then runs the popup's edit item as if it
     * had been chosen.
     */
    private static AddWaypointActivity openEdit(MainActivity main, int position) {
        card(main, position).findViewById(R.id.waypoints_recyclerview_item_options).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu()
                .performIdentifierAction(R.id.waypoints_recyclerview_options_edit, 0);
        return next(main, AddWaypointActivity.class).get();
    }

    private static void save(Activity screen) {
        // clickMenuItem dispatches the options-menu item to the screen, just as pressing the save
        // action does.
        shadowOf(screen).clickMenuItem(R.id.activity_add_waypoint_menu_save);
    }

    /**
     * setText replaces whatever name the screen filled in, the default name included.
     */
    private static void setName(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.activity_add_waypoint_name)).setText(name);
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text equals the label, so
     * duplicates are all clicked. Views that are neither Buttons nor groups are skipped. It finds
     * the "Map" button by its label alone.
     */
    private static void click(View root, String label) {
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /**
     * A down and an up at the same instant and at the same point, in the view's own coordinates
     * and with no meta state, make one tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void addStoresTheNextFreeNameWithTheFlagAndTheListReloads() throws Exception {
        // With WP001 taken, the screen's default name moves on to WP002.
        store("WP001", 45.0, 14.0);
        MainActivity main = start();
        AddWaypointActivity add = openAdd(main);
        assertEquals("New Waypoint", add.getSupportActionBar().getTitle());
        assertEquals("WP002", text(add, R.id.activity_add_waypoint_name));

        // The GPS button only starts waiting; the location is filled in once fix delivers a
        // reading.
        add.findViewById(R.id.activity_add_waypoint_gps_button).performClick();
        fix(46.0, 15.0, 100, 4);
        save(add);
        assertEquals("WP002 is added", ShadowToast.getTextOfLatestToast());
        // Handing the OK result back to the list is what makes it reload and show the new card.
        back(add, main);
        assertEquals(2, stored().size());
        // The new waypoint is expected second, after the stored WP001, and with the flag as its
        // default icon.
        assertEquals(WaypointIconUtils.FLAG, stored().get(1).icon);
        assertEquals("WP002", text(card(main, 1), R.id.waypoints_recyclerview_item_name));
    }

    @Test
    public void saveRefusesNoLocationAnEmptyNameAndANameInUse() throws Exception {
        store("WP001", 45.0, 14.0);
        AddWaypointActivity add = openAdd(start());
        // Saved before any location is set, so the location rule is the first to refuse.
        save(add);
        assertEquals("No location selected", redSnackbar(add));

        add.findViewById(R.id.activity_add_waypoint_gps_button).performClick();
        fix(46.0, 15.0, 100, 4);
        // A location is now set, so only the empty name is left to refuse.
        setName(add, "");
        save(add);
        assertEquals("No name entered", redSnackbar(add));

        // WP001 already belongs to a stored waypoint, so saving under that name is refused.
        setName(add, "WP001");
        save(add);
        assertTrue(redSnackbar(add).startsWith("This waypoint with selected name already exists"));
        // After three refusals the screen is still open and nothing new has been stored.
        assertFalse(add.isFinishing());
        assertEquals(1, stored().size());
    }

    @Test
    public void editFillsFromTheDatabaseAndUpdatesKeepingItsOwnNameButNotAnothers() throws Exception {
        store("Home", 45.5, 14.25);
        store("Camp", 46.0, 15.0);
        MainActivity main = start();
        AddWaypointActivity edit = openEdit(main, 0);
        assertEquals("Edit Waypoint", edit.getSupportActionBar().getTitle());
        assertEquals("Home", text(edit, R.id.activity_add_waypoint_name));
        assertEquals("Home description", text(edit, R.id.activity_add_waypoint_description));
        // 45.5 degrees is shown as degrees and minutes: 0.5 × 60 = 30, giving "45:30".
        assertEquals("45:30", text(edit, R.id.activity_add_waypoint_latitude));

        // Another stored waypoint's name is refused while editing.
        setName(edit, "Camp");
        save(edit);
        assertTrue(redSnackbar(edit).startsWith("This waypoint with selected name already exists"));

        // Keeping the edited waypoint's own name is allowed, so the name check must skip the
        // waypoint being edited.
        setName(edit, "Home");
        ((EditText) edit.findViewById(R.id.activity_add_waypoint_description)).setText("Gate");
        save(edit);
        assertEquals("Home is updated", ShadowToast.getTextOfLatestToast());
        back(edit, main);
        assertEquals(2, stored().size());
        assertEquals("Gate", stored().get(0).description);
        // No new fix was taken, so the stored latitude is left as it was.
        assertEquals(45.5, stored().get(0).latitude, 0);
        assertEquals("Gate", text(card(main, 0), R.id.waypoints_recyclerview_item_description));
        // Fails if any close-guard report names AbstractCursor.close, that is, if a database
        // Cursor was left open during the edit.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage().contains("AbstractCursor.close"));
        }
    }

    @Test
    public void theIconSpinnerOpensTheGridAndTheTappedIconIsSaved() throws Exception {
        AddWaypointActivity add = openAdd(start());
        Spinner spinner = (Spinner) add.findViewById(R.id.activity_add_waypoint_icon_spinner);
        // A tap inside the spinner opens the icon chooser, and idling lets its dialog show.
        tap(spinner, 1, 1);
        idle();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_icon_grid_view);
        assertEquals(12, grid.getAdapter().getCount());
        // Position and id are both 4, matching the adapter's position-as-id. The spinner's adapter
        // then holds the chosen icon at index 0.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        assertEquals(WaypointIconUtils.HOSPITAL, spinner.getAdapter().getItem(0).toString());

        add.findViewById(R.id.activity_add_waypoint_gps_button).performClick();
        fix(46.0, 15.0, 100, 4);
        save(add);
        assertEquals(WaypointIconUtils.HOSPITAL, stored().get(0).icon);
    }

    @Test
    public void gpsButtonWaitsForTheNextFixAndShowsItInTheChosenUnits() throws Exception {
        MainActivity main = start();
        // Toggling units on the list switches the stored preference to feet before the add screen
        // opens.
        shadowOf(main).clickMenuItem(R.id.activity_main_change_units_menu);
        AddWaypointActivity add = openAdd(main);
        View gps = add.findViewById(R.id.activity_add_waypoint_gps_button);
        gps.performClick();
        // While waiting for a fix the button is disabled and the progress bar shows.
        assertFalse(gps.isEnabled());
        assertEquals(View.VISIBLE, add.findViewById(R.id.activity_add_waypoint_progressbar).getVisibility());

        // The expected texts convert the fix as 100 m / 0.3048 = 328.08 ft and 5 m → 16.40 ft,
        // shown as "16.4 ft". The sign of -14.25 carries over to "-14:15".
        fix(45.5, -14.25, 100, 5);
        assertEquals(View.INVISIBLE, add.findViewById(R.id.activity_add_waypoint_progressbar).getVisibility());
        assertEquals("45:30", text(add, R.id.activity_add_waypoint_latitude));
        assertEquals("-14:15", text(add, R.id.activity_add_waypoint_longitude));
        assertEquals("328.08 ft", text(add, R.id.activity_add_waypoint_altitude));
        assertEquals("16.4 ft", text(add, R.id.activity_add_waypoint_accuracy));
    }

    @Test
    public void mapOpensOnTheEditedWaypointElseWhereLeftAndMarkReturnsTheTappedPoint() throws Exception {
        store("Home", 45.5, 14.25);
        MainActivity main = start();
        AddWaypointActivity edit = openEdit(main, 0);
        click(edit.getWindow().getDecorView(), "Map");
        ActivityController<MapLocationActivity> firstMap = next(edit, MapLocationActivity.class);
        // The map is expected to be centred on the edited waypoint at zoom 15.
        assertEquals(45.5, firstMap.get().map.getCameraPosition().target.latitude, 0);
        assertEquals(15, firstMap.get().map.getCameraPosition().zoom, 0);
        // Up finishes the map with RESULT_CANCELED and no result intent, so the edit screen's
        // fields stay unchanged.
        shadowOf(firstMap.get()).clickMenuItem(android.R.id.home);
        assertTrue(firstMap.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(firstMap.get()).getResultCode());
        assertNull(shadowOf(firstMap.get()).getResultIntent());
        // Destroying the first map is what lets it leave its camera for the next map to open on.
        firstMap.pause().stop().destroy();
        // Left before its map is ready, the screen has no camera to save.
        Robolectric.buildActivity(MapLocationActivity.class).create().destroy();

        // A fresh add screen has no waypoint, so its map opens on the camera the first map left.
        // Tapping the centre below therefore yields 45.5, 14.25.
        AddWaypointActivity add = openAdd(main);
        click(add.getWindow().getDecorView(), "Map");
        MapLocationActivity map = next(add, MapLocationActivity.class).get();
        // Marking before any point is tapped is refused, and the map stays open.
        shadowOf(map).clickMenuItem(R.id.activity_map_location_menu_mark);
        assertTrue(redSnackbar(map).startsWith("Location is not selected"));
        assertFalse(map.isFinishing());

        MapView mapView = (MapView) map.findViewById(R.id.activity_map_location_mapview);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        shadowOf(map).clickMenuItem(R.id.activity_map_location_menu_mark);
        back(map, add);
        assertEquals("45:30", text(add, R.id.activity_add_waypoint_latitude));
        assertEquals("14:15", text(add, R.id.activity_add_waypoint_longitude));
        // A point picked on the map gives no altitude, so it is shown as 0 m.
        assertEquals("0 m", text(add, R.id.activity_add_waypoint_altitude));
    }
}
