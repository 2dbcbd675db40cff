package au.edu.uq.startuq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.model.Task;
import au.edu.uq.startuq.util.ListItem;
import au.edu.uq.startuq.util.TaskListItemEntry;
import au.edu.uq.startuq.util.TaskListItemSection;

import java.util.List;

/**
 * Adapter class for to do listItem.
 *
 */
public class TaskListAdapter extends ArrayAdapter<ListItem> {

    public LayoutInflater mLayoutInflater;

    public TaskListAdapter(Context context, int resource, List<ListItem> tasks) {
        super(context, resource, tasks);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Section listItem items can't be clicked and thus are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        // Section headers are not clickable; only task entries reach the click handler.
        return !getItem(position).isSection();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Use viewHolder pattern to inflate list items.
     * Different views will be used for section headers and list get
     * elements.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ListItem listItem = getItem(position);

        ViewHolder viewHolder = new ViewHolder();

        // Different view will be used when listItem item is category name.
        if(listItem.isSection()) {

            // A recycled view may come from either layout. It is reused only when the holder's
            // text id matches the section layout; otherwise a new one is inflated.
            if(view != null) {
                viewHolder = (ViewHolder)view.getTag();
                // Ensure available viewHolder has subViewHolder with section id
                if(!(viewHolder.text.getId() == R.id.list_item_section_text)) {
                    view = null;
                    viewHolder = new ViewHolder();
                }
            }

            if(view == null) {
                // Inflate views from layout xml
                view = mLayoutInflater.inflate(R.layout.util_task_list_section, parent, false);

                viewHolder.text = (TextView) view.findViewById(R.id.list_item_section_text);
            }
            // A drawable id of 0 leaves the right side of the header without a drawable.
            viewHolder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    ((TaskListItemSection) listItem).getCompletedDrawableId(), 0);
        } else {

            // Same check for entry rows, which also need the status icon.
            if(view != null) {
                viewHolder = (ViewHolder)view.getTag();
                // Ensure available viewHolder has subViewHolder with list element id
                if(!(viewHolder.text.getId() == R.id.list_item_entry_text)) {
                    view = null;
                    viewHolder = new ViewHolder();
                }
            }

            if(view == null) {
                // Inflate views from layout xml
                view = mLayoutInflater.inflate(R.layout.util_task_list_item, parent, false);

                viewHolder.text = (TextView) view.findViewById(R.id.list_item_entry_text);
                viewHolder.icon = (ImageView)view.findViewById(R.id.list_item_status_icon);
            }
            Task.Status doneStatus = ((TaskListItemEntry)listItem).getStatus();
            // Reset to visible first. A recycled row may have been hidden by a NOT_DONE item and
            // would otherwise show no icon for DONE or NOT_NEEDED.
            viewHolder.icon.setVisibility(View.VISIBLE);
            switch (doneStatus) {
                case NOT_DONE:
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                    // Not-done rows get the plain background; done and not-needed rows both use
                    // the selected one.
                    view.setBackgroundResource(R.drawable.task_list_item);
                    break;
                case DONE:
                    viewHolder.icon.setImageResource(R.drawable.ic_task_list_done);
                    view.setBackgroundResource(R.drawable.task_list_item_selected);
                    break;
                case NOT_NEEDED:
                    viewHolder.icon.setImageResource(R.drawable.ic_task_list_not_needed);
                    view.setBackgroundResource(R.drawable.task_list_item_selected);
                    break;
            }

            // Keep the record id so a click can be mapped to its task
            viewHolder.recordId = ((TaskListItemEntry)listItem).getId();
        }

        //Set listItem data
        viewHolder.text.setText(listItem.getTitle());

        // Stored on every bind because a newly created holder may have replaced the view's
        // previous tag.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Structure to increase performance of {@link TaskListAdapter}.
     */
    public static class ViewHolder {
        TextView text;
        ImageView icon;
        public long recordId;
    }
}
