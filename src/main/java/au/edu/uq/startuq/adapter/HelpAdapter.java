/*
 * Turns a list of help provider entries into rows holding one text view. Each row reuses a
 * recycled view when one is offered and keeps its ViewHolder in the view's tag. That holder also
 * stores the entry's record id, which HelpListFragment reads back when a row is clicked.
 */
package au.edu.uq.startuq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.util.HelpProviderListItemEntry;
import au.edu.uq.startuq.util.ListItem;

import java.util.List;

/**
 * Adapter class for contact listItem.
 *
 */
public class HelpAdapter extends ArrayAdapter<ListItem> {
    public LayoutInflater mLayoutInflater;

    public HelpAdapter(Context context, int resource, List<ListItem> helpProviders) {
        super(context, resource, helpProviders);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Can't disable any listItem item.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Use viewHolder pattern to inflate listItem items.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ListItem listItem = getItem(position);

        // A fresh holder is only used for newly inflated rows; a recycled view replaces it with
        // the holder already stored in its tag.
        ViewHolder viewHolder = new ViewHolder();

        if(view != null) {
            viewHolder = (ViewHolder)view.getTag();
        }

        if(view == null) {
            //Inflate views from layout xml
            view = mLayoutInflater.inflate(R.layout.util_help_list_item, parent, false);

            viewHolder.text = (TextView) view.findViewById(R.id.help_list_item_entry_text);
        }

        // The cast assumes every item is a HelpProviderListItemEntry; any other ListItem subtype
        // would throw ClassCastException here.
        viewHolder.recordId = ((HelpProviderListItemEntry)listItem).getId();

        // Set listItem data
        viewHolder.text.setText(listItem.getTitle());

        // Setting the tag on every call gives newly inflated rows their holder; on recycled rows
        // it just stores the same holder again.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Structure to increase performance of {@link HelpAdapter}.
     */
    public static class ViewHolder {
        TextView text;
        public long recordId;
    }
}
