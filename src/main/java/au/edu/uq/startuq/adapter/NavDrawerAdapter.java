/*
 * Renders navigation drawer items as rows with a title and an optional icon. A row layout is
 * inflated only when no recycled view is offered; otherwise the ViewHolder stored in its tag is
 * reused.
 */
package au.edu.uq.startuq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.util.NavDrawerItem;

/**
 * Adapter for list of Navigation drawer tabs.
 */
public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

    public LayoutInflater mLayoutInflater;

    /**
     * The array is handed to ArrayAdapter, and getItem(position) reads from it.
     */
    public NavDrawerAdapter(Context context, int resource, NavDrawerItem[] objects) {
        super(context, resource, objects);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        // The holder is attached once at inflation, so every recycled view passed back already
        // carries one with both views looked up.
        if(view == null) {
            //Inflate views from layout xml
            view = mLayoutInflater.inflate(R.layout.util_drawer_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text = (TextView)view.findViewById(R.id.item_text);
            viewHolder.icon = (ImageView)view.findViewById(R.id.item_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // Title and icon are set on every call, since a recycled row still shows the previous
        // item's values.
        viewHolder.text.setText(getItem(position).getTitle());

        final int icon = getItem(position).getIcon();
        // -1 means the item has no icon resource, so a recycled row's old icon is cleared.
        if(icon != -1) {
            viewHolder.icon.setImageResource(icon);
        } else {
            viewHolder.icon.setImageDrawable(null);
        }

        return view;
    }

    static class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
