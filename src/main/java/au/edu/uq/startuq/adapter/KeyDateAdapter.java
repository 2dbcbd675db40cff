package au.edu.uq.startuq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.util.KeyDateListItemEntry;
import au.edu.uq.startuq.util.ListItem;

import java.util.List;

/**
 * Adapter class for Key date listItem.
 *
 */
public class KeyDateAdapter extends ArrayAdapter<ListItem> {

    public LayoutInflater mLayoutInflater;

    public KeyDateAdapter(Context context, int resource, List<ListItem> keyDates) {
        super(context, resource, keyDates);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Section listItem items can't be clicked and thus are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        // Section headers are not clickable; only entry rows reach the click handler.
        return !getItem(position).isSection();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because section rows are disabled, so the list has to ask isEnabled for each
        // position.
        return false;
    }

    /**
     * Use viewHolder pattern to inflate listItem items.
     * Different views will be used for section headers and list get
     * elements.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ListItem listItem = getItem(position);

        ViewHolder viewHolder = new ViewHolder();

        // Different view will be used when list item is category name.
        if(listItem.isSection()) {

            // Section and entry rows use different layouts. A recycled row is reused only when its
            // holder's text id matches the section layout; otherwise a fresh one is inflated.
            if(view != null) {
                viewHolder = (ViewHolder)view.getTag();
                // Ensure available viewHolder has subViewHolder with section id
                if(!(viewHolder.text.getId() == R.id.key_date_list_item_section_text)) {
                    view = null;
                    viewHolder = new ViewHolder();
                }
            }

            if(view == null) {
                // Inflate views from layout xml
                view = mLayoutInflater.inflate(R.layout.util_key_date_list_section, parent, false);

                viewHolder.text = (TextView) view.findViewById(R.id.key_date_list_item_section_text);
            }
        } else {

            // Same check for entry rows, which also need the date TextView that only their layout
            // holds.
            if(view != null) {
                viewHolder = (ViewHolder)view.getTag();
                // Ensure available viewHolder has subViewHolder with list element id
                if(!(viewHolder.text.getId() == R.id.key_date_list_item_entry_text)) {
                    view = null;
                    viewHolder = new ViewHolder();
                }
            }

            if(view == null) {
                // Inflate views from layout xml
                view = mLayoutInflater.inflate(R.layout.util_key_date_list_item, parent, false);

                viewHolder.text = (TextView) view.findViewById(R.id.key_date_list_item_entry_text);
                viewHolder.date = (TextView) view.findViewById(R.id.key_date_list_item_entry_date);
            }

            // Only entries carry a record id; section holders keep the default 0.
            viewHolder.recordId = ((KeyDateListItemEntry)listItem).getId();

            viewHolder.date.setText(((KeyDateListItemEntry)listItem).getDateString());
        }

        //Set listItem data
        viewHolder.text.setText(listItem.getTitle());

        view.setTag(viewHolder);
        return view;
    }

    /**
     * Structure to increase performance of {@link KeyDateAdapter}.
     */
    public static class ViewHolder {
        TextView text;
        TextView date;
        public long recordId;
    }
}
