/*
 * Fills a list of nearby places, one row per Location showing its formatted address. Rows are
 * inflated once and then recycled, with a ViewHolder kept in each view's tag. The first row shows
 * a location icon. The last row is drawn in gray and reads as a prompt instead of showing its
 * address.
 */
package com.selrinix.tellygo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.Location;
import com.selrinix.tellygo.dto.User;

import in.nortavan.utils.NortavanUtils;

import java.util.List;

public class NearByLocationAdapter extends ArrayAdapter<Location> {

    private List<Location> locations;
    private Context context;
    private User user;

    public NearByLocationAdapter(Context context, int resource, List<Location> locations) {
        super(context, resource, locations);
        this.locations = locations;
        this.context = context;
        user = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "USER", User.class);
    }

    public List<Location> getLocations() {
        return locations;
    }

    @Override
    public int getCount() {
        // Count and items come from the list passed to the constructor, which is also the list
        // given to super, so changes to that list show up after notifyDataSetChanged.
        return locations.size();
    }

    @Nullable
    @Override
    public Location getItem(int position) {
        return locations.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Location location = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tag_location_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility and text color are reset on every call because a recycled row may still carry
        // the icon or gray color of another position.
        viewHolder.locationIV.setVisibility(View.GONE);
        // Only position 0 shows the icon. In a one-item list that same row is also the last, so it
        // becomes the gray prompt with the icon shown.
        if(position == 0 && getLocations().size() > 0){
            viewHolder.locationIV.setVisibility(View.VISIBLE);
        }
        // A null or empty address shows as an empty string.
        viewHolder.itemNameTV.setText(TextUtils.isEmpty(location.getFormatted_address())?"":location.getFormatted_address());
        viewHolder.itemNameTV.setTextColor(context.getResources().getColor(R.color.black));
        // the last row is the prompt for entering a location manually
        if(getLocations().size() - 1 == position){
            viewHolder.itemNameTV.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.itemNameTV.setText(context.getResources().getString(R.string.type_your_location));
        }

        return convertView;
    }

    public class ViewHolder{

        private TextView itemNameTV;
        private ImageView locationIV;

        public ViewHolder(View view) {
            itemNameTV = (TextView)view.findViewById(R.id.itemNameTV);
            locationIV = (ImageView)view.findViewById(R.id.locationIV);
        }
    }

}
