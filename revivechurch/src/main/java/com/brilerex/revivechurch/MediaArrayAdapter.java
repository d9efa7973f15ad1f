/*
 * Fills each row of a media list from a MediaDetails array, reusing recycled rows through a view
 * holder stored in the row's tag. The row whose index equals the selected position gets a faint
 * highlight, and setSelectedPosition triggers a redraw so getView repaints the visible rows.
 */
package com.brilerex.revivechurch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MediaArrayAdapter extends ArrayAdapter<MediaDetails> {

    Context context;
    int layoutResourceId;
    MediaDetails[] data = null;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPos = 0;

    public MediaArrayAdapter(Context context, int layoutResourceId, MediaDetails[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MediaHolder holder = null;

        if (row == null) {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new MediaHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.symbol);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.message = (TextView) row.findViewById(R.id.message);
            holder.date = (TextView) row.findViewById(R.id.date);

            // The stored holder lets a recycled row skip the four findViewById lookups on later
            // calls.
            row.setTag(holder);
        } else {
            holder = (MediaHolder) row.getTag();
        }

        // position indexes the array directly, so it must be below data.length.
        MediaDetails items = data[position];
        holder.imgIcon.setImageResource(items.icon);
        holder.title.setText(items.title);
        if (selectedPos == position) {
            // Alpha 20 of 255 gives a white wash about 8 percent opaque.
            row.setBackgroundColor(Color.argb(20, 255, 255, 255));
        }
        else {
            // Clearing to transparent is needed because a recycled row may still carry the
            // highlight from the position it showed before.
            row.setBackgroundColor(0);
        }
        holder.message.setText(items.message);
        holder.date.setText(items.date);


        return row;
    }

    static class MediaHolder {
        ImageView imgIcon;
        TextView title;
        TextView message;
        TextView date;

    }

    /**
     * The list redraws through notifyDataSetChanged, and an index that matches no row leaves every
     * row unhighlighted.
     */
    public void setSelectedPosition(int pos){
        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return selectedPos;
    }

}
