/*
 * Shows a list of Waypoint objects as card rows in a RecyclerView and passes taps on to the
 * context, which must implement the callback interface. onBindViewHolder tags each row's root view
 * with the waypoint id. The click listeners, attached once in onCreateViewHolder, read that tag
 * when clicked, so a recycled row always reports the waypoint currently bound to it. The adapter
 * keeps the list reference it was given and reads its size and items at each call.
 */
package com.zentetix.waypointtracker;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

public class WaypointsRecyclerViewAdapter extends RecyclerView.Adapter<WaypointsRecyclerViewAdapter.ItemViewHolder> {
    /**
     * Caches the child view lookups for one row, so binding does no findViewById calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public TextView nameTextView;
        public ImageView symbolImageView;
        public TextView descriptionTextView;
        public TextView addedDateTextView;
        public TextView visitedDateTextView;
        public TextView distanceTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.waypoints_recyclerview_item_name);
            symbolImageView = (ImageView) itemView.findViewById(R.id.waypoints_recyclerview_item_symbol);
            descriptionTextView = (TextView) itemView.findViewById(R.id.waypoints_recyclerview_item_description);
            addedDateTextView = (TextView) itemView.findViewById(R.id.waypoints_recyclerview_item_added);
            visitedDateTextView = (TextView) itemView.findViewById(R.id.waypoints_recyclerview_item_visited);
            distanceTextView = (TextView) itemView.findViewById(R.id.waypoints_recyclerview_item_distance);
        }
    }


    public interface WaypointsRecycleViewAdapterCallback {
        public void onDeleteItemCallback(String itemId);
        public void onEditItemCallback(String itemId);
        public void onShowItemCallback(String itemId);
    }
    /**
     * Receives show, edit and delete requests by waypoint id; it is set once in the constructor
     * from the context.
     */
    private WaypointsRecycleViewAdapterCallback mAdapterCallback;

    private List<Waypoint> waypointsList;

    /**
     * The context must implement WaypointsRecycleViewAdapterCallback; otherwise construction
     * throws ClassCastException.
     */
    public WaypointsRecyclerViewAdapter(List<Waypoint> wpsList, Context context) {
        this.waypointsList = wpsList;
        try {
            mAdapterCallback = (WaypointsRecycleViewAdapterCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    @Override
    public WaypointsRecyclerViewAdapter.ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.waypoints_recyclerview_item, parent, false);

        CardView cardView = (CardView)itemView.findViewById(R.id.waypoints_recyclerview_item_cardview);
        final ImageView optionsBtn = (ImageView) itemView.findViewById(R.id.waypoints_recyclerview_item_options);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the tag at click time, not captured here, because this view
                // is rebound to other waypoints as rows are recycled.
                final String id = (String) itemView.getTag();
                mAdapterCallback.onShowItemCallback(id);
            }
        });

        optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id = (String) itemView.getTag();
                // The menu is anchored to the options icon, so it pops up next to the row that was
                // tapped.
                PopupMenu popupMenu = new PopupMenu(parent.getContext(), optionsBtn);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.waypoint_recyclerview_item_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the edit and delete items trigger callbacks; any other menu item is
                        // ignored.
                        if (item.getItemId() == R.id.waypoints_recyclerview_options_edit) {
                            mAdapterCallback.onEditItemCallback(id);
                        } else if (item.getItemId() == R.id.waypoints_recyclerview_options_delete) {
                            mAdapterCallback.onDeleteItemCallback(id);
                        }
                        // Returns false after dispatching, which reports the menu click as not
                        // consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Waypoint waypoint = waypointsList.get(position);

        holder.nameTextView.setText(waypoint.name);

        // set symbol
        holder.symbolImageView.setImageResource(WaypointIconUtils.getIconDrawable(waypoint.icon));

        holder.descriptionTextView.setText(waypoint.description);

        // addedDate holds epoch milliseconds as text. The relative string has minute resolution,
        // so a value 300000 ms old reads like "Added 5 minutes ago".
        Long addedDateLong = Long.parseLong(waypoint.addedDate);
        String addedDateString = "Added " + DateUtils.getRelativeTimeSpanString(
                addedDateLong, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        holder.addedDateTextView.setText(addedDateString);

        // Kept as the text when lastVisited is null or not numeric, because Long.parseLong throws
        // NumberFormatException for both and the catch leaves this value in place.
        String visitedDate = "No visits";
        try {
            Long visitedDateLong = Long.parseLong(waypoint.lastVisited);
            visitedDate = "Last visited " + DateUtils.getRelativeTimeSpanString(
                    visitedDateLong, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        } catch (NumberFormatException e) {
        }
        holder.visitedDateTextView.setText(visitedDate);

        holder.distanceTextView.setText(waypoint.distance);

        // Tagging here, on every bind, is what lets the click listeners set up in
        // onCreateViewHolder find the current waypoint id.
        holder.itemView.setTag(waypoint.id);
    }

    @Override
    public int getItemCount() {
        return waypointsList.size();
    }
}
