/*
 * Binds a list of ExpenseResponse items to list rows that show the date, the amount, the expense
 * name, a logo picked from the expense's via value and, for location-based entries, an address
 * with its creation time. getView reuses row views through a ViewHolder kept in each row's tag,
 * and it resets every field so a recycled row shows nothing from its previous item. Each row's
 * delete controls carry that row's item in their tags. onClick reads the item back and either
 * flips its delete mode and redraws the list, or passes a delete request to the OnEventListener
 * given to the constructor.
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
import com.selrinix.tellygo.dto.ExpenseResponse;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.DateTime;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.utils.NortavanUtils;

import java.text.ParseException;
import java.util.List;

/**
 * The adapter is the click listener for every row's delete controls, so one instance serves all
 * rows and tells the controls apart by view id and by the item in the view's tag.
 */
public class ViewExpenseAdapter extends ArrayAdapter<ExpenseResponse> implements View.OnClickListener{

    private Context context;
    /**
     * getCount and getItem read this list, and the constructor also hands the same list object to
     * the ArrayAdapter superclass.
     */
    private List<ExpenseResponse> expenseResponses;
    /**
     * Receives the delete request from onClick; it must be non-null before a delete icon is
     * tapped.
     */
    private OnEventListener onEventListener;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private EditText newBusinessNameET;
    public ViewExpenseAdapter(Context context, OnEventListener onEventListener, int resource, List<ExpenseResponse> expenseResponses) {
        super(context, resource, expenseResponses);
        this.expenseResponses = expenseResponses;
        this.context = context;
        this.onEventListener = onEventListener;
    }

    public List<ExpenseResponse> getExpenseResponses() {
        return expenseResponses;
    }

    /**
     * Replaces only the list that getCount and getItem read, and does not call
     * notifyDataSetChanged, so the caller must do that for the rows to redraw.
     */
    public void setExpenseResponses(List<ExpenseResponse> expenseResponses) {
        this.expenseResponses = expenseResponses;
    }

    @Override
    public int getCount() {
        return expenseResponses.size();
    }

    @Nullable
    @Override
    public ExpenseResponse getItem(int position) {
        // The position must lie in 0 to getCount() - 1, or List.get throws.
        return expenseResponses.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExpenseResponse expenseResponse = getItem(position);
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered; passing parent with
        // attachToRoot false gives layout params while leaving the list view to add the row
        // itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_expense_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setAddressVisibility(viewHolder, expenseResponse);

        // Visibility is reset on every bind: a recycled row whose last item was in delete mode
        // would otherwise keep its delete panel visible for an item that is not.
        viewHolder.deleteLL.setVisibility(View.GONE);
        viewHolder.expenseLL.setVisibility(View.VISIBLE);
        if (expenseResponse.isDeleteMode()){
            viewHolder.deleteLL.setVisibility(View.VISIBLE);
        }
        viewHolder.setExpenseResponse(expenseResponse);

        // A date that fails to parse shows "--", not the text of a recycled row.
        try {
            viewHolder.dateTV.setText(TextUtils.isEmpty(expenseResponse.getDate())?"--": DateTime.getDateFromUTC(expenseResponse.getDate(), Constants.SERVER_DATE, Constants.DISPLAY_DATE));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.dateTV.setText("--");
        }

        // A null amount shows "--"; otherwise the text is "$ " followed by the amount as
        // NortavanUtils formats it.
        viewHolder.amountTV.setText(expenseResponse.getAmount()==null?"--":"$ "+NortavanUtils.getInstance().getTwoDiditAfterPoint(expenseResponse.getAmount()));
        viewHolder.typeTV.setText(TextUtils.isEmpty(expenseResponse.getExpenseName())?"--":expenseResponse.getExpenseName());

        // The conditional has type int, so the null check stops the unboxing of a null expenseVia
        // from throwing; null becomes -1 before the logo lookup.
        viewHolder.logoImageView.setImageResource(Utils.getExpenseLogo(expenseResponse.getExpenseVia()==null?-1:expenseResponse.getExpenseVia()));

        // Tags are set again on every bind so that a recycled row's controls point to the item now
        // shown rather than to the one shown before.
        viewHolder.deleteIV.setOnClickListener(this);
        viewHolder.deleteLL.setOnClickListener(this);
        viewHolder.deleteMenuIV.setOnClickListener(this);
        viewHolder.deleteLL.setTag(expenseResponse);
        viewHolder.deleteMenuIV.setTag(expenseResponse);
        viewHolder.deleteIV.setTag(expenseResponse);

        return convertView;
    }

    private void setAddressVisibility(ViewHolder viewHolder, ExpenseResponse expenseResponse) {
        // INVISIBLE, not GONE, keeps the address block's space in the layout, so rows with and
        // without an address keep the same height.
        viewHolder.addressLL.setVisibility(View.INVISIBLE);
        // The address appears only when expenseVia is non-null and equals
        // Constants.EXPENSE_VIA_LOCATION; any other value, including null, leaves it hidden.
        if (expenseResponse.getExpenseVia()!=null && expenseResponse.getExpenseVia().equals(Constants.EXPENSE_VIA_LOCATION)){
            viewHolder.addressLL.setVisibility(View.VISIBLE);
            viewHolder.addressTV.setText(TextUtils.isEmpty(expenseResponse.getLocation())?"":expenseResponse.getLocation());

            try {
                // Converts the created time from the "yyyy-MM-dd HH:mm:ss" pattern to "dd MMM yyyy
                // hh:mm a"; an empty value clears the text.
                viewHolder.addressDateTV.setText(TextUtils.isEmpty(expenseResponse.getCreatedTime())?"":DateTime.getDateFromUTC(expenseResponse.getCreatedTime(), "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.deleteIV:
                ExpenseResponse expenseResponse =  (ExpenseResponse) v.getTag();
                // The adapter does not remove the item; the listener must delete it, update the
                // list and redraw.
                onEventListener.onEvent(R.id.deleteIV, expenseResponse);
                break;
            case R.id.deleteMenuIV:
                expenseResponse =  (ExpenseResponse) v.getTag();
                // Flips the flag, so a tap on a row in normal mode puts it in delete mode.
                // notifyDataSetChanged then reruns getView, which shows deleteLL for that row.
                expenseResponse.setDeleteMode(expenseResponse.isDeleteMode()?false:true);
                notifyDataSetChanged();
                break;
            case R.id.deleteLL:
                expenseResponse =  (ExpenseResponse) v.getTag();
                // A tap on the visible delete panel flips the flag back, and the redraw hides the
                // panel again.
                expenseResponse.setDeleteMode(expenseResponse.isDeleteMode()?false:true);
                notifyDataSetChanged();
                break;

        }
    }

    public class ViewHolder{
        private ExpenseResponse expenseResponse;
        private TextView dateTV;
        private TextView amountTV;
        private TextView addressDateTV;
        private TextView typeTV;
        private TextView addressTV;
        private ImageView logoImageView;
        private ImageView deleteMenuIV;
        private ImageView deleteIV;
        private LinearLayout deleteLL;
        private LinearLayout expenseLL;
        private LinearLayout addressLL;

        /**
         * Each view is looked up once, when the row is inflated; later binds reuse these
         * references through the row's tag.
         */
        public ViewHolder(View convertView) {
            dateTV = (TextView) convertView.findViewById(R.id.dateTV);
            amountTV = (TextView) convertView.findViewById(R.id.amountTV);
            addressDateTV = (TextView) convertView.findViewById(R.id.addressDateTV);
            typeTV = (TextView) convertView.findViewById(R.id.typeTV);
            addressTV = (TextView) convertView.findViewById(R.id.addressTV);
            logoImageView = (ImageView) convertView.findViewById(R.id.logoImageView);
            deleteMenuIV = (ImageView) convertView.findViewById(R.id.deleteMenuIV);
            deleteIV = (ImageView) convertView.findViewById(R.id.deleteIV);
            expenseLL = (LinearLayout) convertView.findViewById(R.id.expenseLL);
            deleteLL = (LinearLayout) convertView.findViewById(R.id.deleteLL);
            addressLL = (LinearLayout) convertView.findViewById(R.id.addressLL);
        }

        public ExpenseResponse getExpenseResponse() {
            return expenseResponse;
        }

        public void setExpenseResponse(ExpenseResponse expenseResponse) {
            this.expenseResponse = expenseResponse;
        }
    }
}
