/*
 * Lists default expense types in a shared dialog row layout, and turns a tap on a row's name or
 * arrow into a request that creates that type for the user. Each row's views carry their
 * ExpenseType as a tag, and the adapter is itself the click listener, so onClick reads the tapped
 * type back from the view. CreateExpenseAsyncTask runs the request and reports to the
 * ResultCallBack given at construction; the adapter never changes its own list.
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
import com.selrinix.tellygo.asynctask.CreateExpenseAsyncTask;
import com.selrinix.tellygo.dto.ExpenseType;
import com.selrinix.tellygo.interfaces.ResultCallBack;

import in.nortavan.utils.NortavanUtils;

import java.util.List;

/**
 * Default (not yet user-owned) types of the type dialogs. Picking one creates it for the user;
 * the 101 result then selects it, as with SelectedExpenseTypeAdapter's default rows.
 */
public class DefaultExpenseTypeAdapter extends ArrayAdapter<ExpenseType> implements View.OnClickListener {
    /**
     * The list actually shown. getCount and getItem read it rather than the ArrayAdapter's own
     * copy, so setExpenseTypes changes what is shown without touching the superclass.
     */
    private List<ExpenseType> expenseTypes;
    private Context context;
    private ResultCallBack resultCallBack;

    public DefaultExpenseTypeAdapter(Context context, ResultCallBack resultCallBack, int resource, List<ExpenseType> expenseTypes) {
        super(context, resource, expenseTypes);
        this.expenseTypes = expenseTypes;
        this.context = context;
        this.resultCallBack = resultCallBack;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setExpenseTypes(List<ExpenseType> expenseTypes) {
        this.expenseTypes = expenseTypes;
    }

    @Override
    public int getCount() {
        // Follows the swappable list: after setExpenseTypes with three items the count is 3,
        // whatever the superclass holds.
        return expenseTypes.size();
    }

    @Nullable
    @Override
    public ExpenseType getItem(int position) {
        return expenseTypes.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpenseType expenseType = getItem(position);
        ViewHolder viewHolder;
        // Rows are recycled through the ViewHolder tag, so views are looked up once per inflated
        // row, and every call must reset all the visibilities below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.selected_expenses_dialog_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // only the default panel of the shared row layout is used here
        viewHolder.lineView.setVisibility(View.GONE);
        viewHolder.defaultRL.setVisibility(View.GONE);
        viewHolder.editRL.setVisibility(View.GONE);
        viewHolder.defaultExpencesRL.setVisibility(View.VISIBLE);
        // A null or empty name shows as blank text.
        viewHolder.itemDefaultNameTV.setText(TextUtils.isEmpty(expenseType.getExpenseName()) ? "" : expenseType.getExpenseName());

        // The name and the arrow carry the same type and listener, so either tap creates it. The
        // tags are reset on recycled rows, so a tap always refers to the row's current item.
        viewHolder.itemDefaultNameTV.setTag(expenseType);
        viewHolder.arrowDefaultIV.setTag(expenseType);
        viewHolder.itemDefaultNameTV.setOnClickListener(this);
        viewHolder.arrowDefaultIV.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemDefaultNameTV:
            case R.id.arrowDefaultIV:
                // picking a default type creates it for the user (expense type 2 = from default)
                ExpenseType expenseType = (ExpenseType) v.getTag();
                expenseType.setExpenseType(2);
                // The task runs only when a network is available, and its result goes to
                // resultCallBack, not to this adapter.
                if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                    new CreateExpenseAsyncTask(context, resultCallBack, expenseType).execute();
                }
                break;
        }
    }

    /**
     * Holds a row's views, found once when the row is inflated and reused for each later item
     * bound to that row.
     */
    private class ViewHolder {
        private View lineView;
        private TextView itemDefaultNameTV;
        private ImageView arrowDefaultIV;
        private View editRL, defaultRL, defaultExpencesRL;

        ViewHolder(View view) {
            lineView = view.findViewById(R.id.lineView);
            itemDefaultNameTV = (TextView) view.findViewById(R.id.itemDefaultNameTV);
            arrowDefaultIV = (ImageView) view.findViewById(R.id.arrowDefaultIV);
            editRL = view.findViewById(R.id.editRL);
            defaultRL = view.findViewById(R.id.defaultRL);
            defaultExpencesRL = view.findViewById(R.id.defaultExpencesRL);
        }
    }
}
