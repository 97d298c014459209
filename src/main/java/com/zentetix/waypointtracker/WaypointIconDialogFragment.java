/*
 * Shows every waypoint icon in a grid inside a dialog and reports the chosen icon key back to the
 * hosting activity. onAttach keeps the activity as the callback target. onCreateDialog builds the
 * drawable id list by walking WaypointIconUtils.getAllIconValues in order, so grid position N
 * shows the icon for the key at index N. The cell size comes from the default icon's pixel bounds
 * plus a margin.
 */
package com.zentetix.waypointtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class WaypointIconDialogFragment extends DialogFragment {

    public interface ChooseIconCaller {
        public void onChooseIconDone(String value);
    }

    private ChooseIconCaller caller;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ChooseIconCaller; if it does not, the failed cast
            // is rethrown with a message naming the interface.
            caller = (ChooseIconCaller) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement " + ChooseIconCaller.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.choose_icon_type, null);
        GridView gridView = (GridView) dialogLayout.findViewById(R.id.choose_icon_grid_view);
        List<Integer> imageIds = new ArrayList<>();
        for (String iconValue : WaypointIconUtils.getAllIconValues())
            imageIds.add(WaypointIconUtils.getIconDrawable(iconValue));

        // only read the bounds of the default icon to size the grid cells
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
        // allocates no bitmap.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_action_add_waypoint, dimensions);
        // Adds 64 pixels to each dimension, so a 96 by 96 icon gives 160 by 160 cells and a 160
        // pixel column width.
        int width = dimensions.outWidth+64;
        int height = dimensions.outHeight+64;

        int padding = 32;
        gridView.setColumnWidth(width);
        ChooseIconImageAdapter gridViewAdapter = new ChooseIconImageAdapter(getActivity(), imageIds, width, height, padding);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes a fresh key list in the same insertion order used to build
                // imageIds, so the tapped image and the reported key match.
                caller.onChooseIconDone(WaypointIconUtils.getAllIconValues().get(position));
                dismiss();
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).show();
        return dialog;
    }
}
