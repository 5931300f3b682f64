/*
 * Binds a list of IncomeResponse items to list rows showing the date, the amount, the name and the
 * customer. getView reuses row views through a ViewHolder stored in each row's tag and resets
 * visibility and text on every bind so recycled rows show only their current item. Each row's
 * delete controls carry that row's item in their tags. onClick either flips the item's delete mode
 * and redraws, or forwards a delete request with the item to the OnEventListener given to the
 * constructor.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.IncomeResponse;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.DateTime;

import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.utils.NortavanUtils;

import java.text.ParseException;
import java.util.List;

/**
 * A single instance listens to the delete controls of all rows and tells them apart by view id and
 * by the item in the view's tag.
 */
public class ViewIncomeAdapter extends ArrayAdapter<IncomeResponse> implements View.OnClickListener{

    private Context context;
    /**
     * getCount and getItem read this list, and the constructor also passes the same list object to
     * the ArrayAdapter superclass.
     */
    private List<IncomeResponse> incomeResponses;
    private OnEventListener onEventListener;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private EditText newBusinessNameET;
    public ViewIncomeAdapter(Context context, OnEventListener onEventListener, int resource, List<IncomeResponse> incomeResponses) {
        super(context, resource, incomeResponses);
        this.incomeResponses = incomeResponses;
        this.context = context;
        this.onEventListener = onEventListener;
    }

    public List<IncomeResponse> getIncomeResponses() {
        return incomeResponses;
    }

    /**
     * Swaps only the list read by getCount and getItem and does not call notifyDataSetChanged; the
     * caller must trigger the redraw.
     */
    public void setIncomeResponses(List<IncomeResponse> incomeResponses) {
        this.incomeResponses = incomeResponses;
    }

    @Override
    public int getCount() {
        return incomeResponses.size();
    }

    @Nullable
    @Override
    public IncomeResponse getItem(int position) {
        // Valid positions run from 0 to getCount() - 1; outside that range List.get throws.
        return incomeResponses.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IncomeResponse incomeResponse = getItem(position);
        ViewHolder viewHolder;

        // Only a missing convertView causes inflation; attachToRoot is false because the list view
        // adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_income_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The panel is hidden first and shown only for items in delete mode, so a recycled row
        // never keeps the panel of its previous item.
        viewHolder.deleteLL.setVisibility(View.GONE);
        viewHolder.expenseLL.setVisibility(View.VISIBLE);
        if (incomeResponse.isDeleteMode()){
            viewHolder.deleteLL.setVisibility(View.VISIBLE);
        }
        viewHolder.setIncomeResponse(incomeResponse);

        try {
            // A date that fails to parse shows "--", not the text of a recycled row.
            viewHolder.dateTV.setText(TextUtils.isEmpty(incomeResponse.getDate())?"--": DateTime.getDateFromUTC(incomeResponse.getDate(), Constants.SERVER_DATE, Constants.DISPLAY_DATE));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.dateTV.setText("--");
        }

        // A null amount shows "--"; any other amount is shown as "$ " plus the value formatted by
        // NortavanUtils.
        viewHolder.amountTV.setText(incomeResponse.getAmount()==null?"--":"$ "+NortavanUtils.getInstance().getTwoDiditAfterPoint(incomeResponse.getAmount()));
        viewHolder.typeTV.setText(TextUtils.isEmpty(incomeResponse.getExpenseName())?"--":incomeResponse.getExpenseName());

        // An empty or null customer shows "--" rather than the text left in a recycled row.
        viewHolder.customerTV.setText(TextUtils.isEmpty(incomeResponse.getCustomer())?"--":incomeResponse.getCustomer());

        viewHolder.deleteIV.setOnClickListener(this);
        viewHolder.deleteLL.setOnClickListener(this);
        viewHolder.deleteMenuIV.setOnClickListener(this);
        // Tags are rewritten on every bind so each control refers to the item now shown in its
        // row.
        viewHolder.deleteLL.setTag(incomeResponse);
        viewHolder.deleteMenuIV.setTag(incomeResponse);
        viewHolder.deleteIV.setTag(incomeResponse);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.deleteIV:
                IncomeResponse incomeResponse =  (IncomeResponse) v.getTag();
                // The item is not removed here; the listener is responsible for deleting it and
                // refreshing the list.
                onEventListener.onEvent(R.id.deleteIV, incomeResponse);
                break;
            case R.id.deleteMenuIV:
                incomeResponse =  (IncomeResponse) v.getTag();
                // The flag is flipped, so false becomes true and true becomes false.
                // notifyDataSetChanged then makes getView run again, showing or hiding deleteLL
                // for that row.
                incomeResponse.setDeleteMode(incomeResponse.isDeleteMode()?false:true);
                notifyDataSetChanged();
                break;
            case R.id.deleteLL:
                incomeResponse =  (IncomeResponse) v.getTag();
                // A tap on the open delete panel flips the flag back and the redraw hides it.
                incomeResponse.setDeleteMode(incomeResponse.isDeleteMode()?false:true);
                notifyDataSetChanged();
                break;

        }
    }

    public class ViewHolder{
        private IncomeResponse incomeResponse;
        private TextView dateTV;
        private TextView amountTV;
        private TextView typeTV;
        private TextView customerTV;
        private ImageView deleteMenuIV;
        private ImageView deleteIV;
        private LinearLayout deleteLL;
        private LinearLayout expenseLL;

        /**
         * Views are looked up once per inflated row, and later binds reach them through the row's
         * tag.
         */
        public ViewHolder(View convertView) {
            dateTV = (TextView) convertView.findViewById(R.id.dateTV);
            amountTV = (TextView) convertView.findViewById(R.id.amountTV);
            typeTV = (TextView) convertView.findViewById(R.id.typeTV);
            customerTV = (TextView) convertView.findViewById(R.id.customerTV);
            deleteMenuIV = (ImageView) convertView.findViewById(R.id.deleteMenuIV);
            deleteIV = (ImageView) convertView.findViewById(R.id.deleteIV);
            expenseLL = (LinearLayout) convertView.findViewById(R.id.expenseLL);
            deleteLL = (LinearLayout) convertView.findViewById(R.id.deleteLL);
        }

        public IncomeResponse getIncomeResponse() {
            return incomeResponse;
        }

        public void setIncomeResponse(IncomeResponse incomeResponse) {
            this.incomeResponse = incomeResponse;
        }
    }
}
