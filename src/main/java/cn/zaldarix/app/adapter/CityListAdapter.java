/*
 * Shows one row per city from a list that the caller keeps in letter order. getPositionForSection
 * finds the row where a letter starts. getView shows the letter header only on that row and hides
 * it on the others of the same letter.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zaldarix.app.bean.City;
import cn.zaldarix.dada.R;

import java.util.List;

/**
 * Cities sorted by letter; the first city of each letter shows that letter above it.
 */
public class CityListAdapter extends BaseAdapter {
    private final Context context;
    private final List<City> cities;

    public CityListAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The position of the first city of that letter, -1 when there is none. */
    public int getPositionForSection(int letter) {
        // A linear scan from the top. For cities A, A, B, the letter 'B' gives 2 and 'C' gives -1.
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getLetter() == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(context, R.layout.item_city, null);
        City city = cities.get(position);
        TextView letterText = row.findViewById(R.id.tv_letter);
        letterText.setText(String.valueOf(city.getLetter()));
        // For rows A, A, B, rows 0 and 2 show the header and row 1 hides it. If the list is
        // unsorted, a letter's header appears only at its first occurrence.
        letterText.setVisibility(getPositionForSection(city.getLetter()) == position ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.tv_city_name)).setText(city.cityName);
        return row;
    }
}
