/*
 * Orders cities by City.getLetter, so cities without pinyin, filed under '#', sort before 'A'.
 */
package cn.zaldarix.app.adapter;

import cn.zaldarix.app.bean.City;

import java.util.Comparator;

/** Cities by their letter. */
public class CityComparator implements Comparator<City> {
    @Override
    public int compare(City a, City b) {
        return Character.compare(a.getLetter(), b.getLetter());
    }
}
