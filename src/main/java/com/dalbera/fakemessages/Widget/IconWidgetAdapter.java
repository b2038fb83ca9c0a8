/*
 * Adapter over drawable resource ids that draws each one into a grid cell and gives the cell at
 * selectedPosition a colored background. The configure activity sets selectedPosition on a tap and
 * calls notifyDataSetChanged so that the visible cells redraw with the new highlight.
 */
package com.dalbera.fakemessages.Widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalbera.fakemessages.R;

import java.util.ArrayList;

public class IconWidgetAdapter extends ArrayAdapter {

    /**
     * Defaults to the first icon. It is not range-checked against the list.
     */
    public int selectedPosition = 0;
    private Context context;
    private ArrayList<Integer> icons;

    public IconWidgetAdapter(Context context, ArrayList<Integer> icons) {
        super(context, 0, icons);
        this.context = context;
        this.icons = icons;
    }

    /**
     * The value is a drawable resource id, which getView passes to ContextCompat.getDrawable.
     */
    public Integer getIcon(int position) {
        return icons.get(position);
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return getIcon(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.icon_widget_list_row, parent, false);
        }
        // Lookup view for data population
        ImageView iconView = (ImageView) convertView.findViewById(R.id.imgWidgetIcon);
        // Both branches are needed because a recycled cell may still carry the highlight from the
        // position it showed before.
        if(position == selectedPosition)
            iconView.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_Seen));
        else iconView.setBackground(null);

        iconView.setImageDrawable(ContextCompat.getDrawable(context, getIcon(position)));
        // Return the completed view to render on screen
        return convertView;
    }

}
