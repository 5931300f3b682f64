/*
 * Builds the rows under the donut chart from a KeyValue list. getView inflates donut_item_layout
 * or reuses a row, then sets the colour swatch, the key, the dollar amount and the share of
 * totalAmount. getCount and getItem read the adapter's own keyValues field, so the list last
 * passed to setKeyValues decides what the rows show. totalAmount is not computed here. Callers set
 * it, and until they do every row shows 0%.
 */
package com.selrinix.tellygo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.KeyValue;

import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows under the donut chart: colour of the item's slice, type name, amount and share of the total.
 */
public class DonutAdapter extends ArrayAdapter<KeyValue> {
    private List<KeyValue> keyValues;
    /**
     * This is the sum each row's share is divided by. It stays 0 until setTotalAmount is called,
     * and while it is 0 every row reads 0%.
     */
    private double totalAmount;
    /**
     * The chart's colours in the chart's order: R.array.color_list, then holo blue, used in turn.
     */
    private List<Integer> colors = new ArrayList<>();

    public DonutAdapter(Context context, int resource, int textViewResourceId, List<KeyValue> keyValues) {
        super(context, resource, textViewResourceId, keyValues);
        this.keyValues = keyValues;
        // Each entry goes through Color.parseColor, which throws IllegalArgumentException on a
        // string it cannot read, so one bad entry in color_list makes construction fail.
        for (String c : context.getResources().getStringArray(R.array.color_list))
            colors.add(Color.parseColor(c));
        colors.add(ColorTemplate.getHoloBlue());
    }

    public void setKeyValues(List<KeyValue> keyValues) {
        // Only this field is replaced. The list given to the superclass in the constructor is left
        // as it was.
        this.keyValues = keyValues;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public int getCount() {
        return keyValues.size();
    }

    @Nullable
    @Override
    public KeyValue getItem(int position) {
        return keyValues.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyValue keyValue = getItem(position);
        // A recycled row arrives as convertView. Every view in it is overwritten below, so no text
        // or colour from its earlier item remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.donut_item_layout, parent, false);
        }
        double value = keyValue.getValue() == null ? 0 : keyValue.getValue();
        // A value of 0 or below, or a total of 0, shows "0" without dividing. For example, a value
        // of 25 out of a total of 200 passes 12.5 to getTwoDiditAfterPoint.
        String percent = (totalAmount > 0 && value > 0) ? NortavanUtils.getInstance().getTwoDiditAfterPoint((value / totalAmount) * 100) : "0";
        // Colours repeat by position. With five colour strings plus holo blue there are six
        // colours, so position 7 takes the colour at index 1.
        convertView.findViewById(R.id.donutColorView).setBackgroundColor(colors.get(position % colors.size()));
        ((TextView) convertView.findViewById(R.id.donutKeyTV)).setText(TextUtils.isEmpty(keyValue.getKey()) ? "--" : keyValue.getKey());
        ((TextView) convertView.findViewById(R.id.donutValueTV)).setText("$ " + NortavanUtils.getInstance().getTwoDiditAfterPoint(value));
        ((TextView) convertView.findViewById(R.id.donutPercentTV)).setText(percent + "%");
        return convertView;
    }
}
