/*
 * getView inflates a row only when the list view offers none to recycle. It then builds a fresh
 * holder by reflection, lets initViewHolder find its views, and stores the holder as the row's
 * tag. Recycled rows take their holder back from that tag. Either way, convert then fills the
 * holder from the item at that position. The adapter reads the caller's list directly and keeps no
 * copy of its own.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of items, each row inflated from itemLayout and held by a view holder of the given class.
 */
public abstract class BaseListAdapter<T, VH> extends BaseAdapter {
    private final List<T> list;
    private final Context context;
    private final Class<VH> viewHolderClass;
    private final int itemLayout;

    public BaseListAdapter(List<T> list, Context context, Class<VH> viewHolderClass, int itemLayout) {
        this.list = list;
        this.context = context;
        this.viewHolderClass = viewHolderClass;
        this.itemLayout = itemLayout;
    }

    protected abstract void convert(VH viewHolder, T item);

    protected abstract void initViewHolder(View rowView, VH viewHolder);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with items that move.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        VH holder;
        if (row == null) {
            row = View.inflate(context, itemLayout, null);
            try {
                // newInstance needs a public no-argument constructor, so VH cannot be a non-static
                // inner class. A failure here turns into an IllegalStateException.
                holder = viewHolderClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(viewHolderClass + " needs a public constructor without arguments", e);
            }
            initViewHolder(row, holder);
            row.setTag(holder);
        } else {
            holder = (VH) row.getTag();
        }
        convert(holder, list.get(position));
        return row;
    }
}
