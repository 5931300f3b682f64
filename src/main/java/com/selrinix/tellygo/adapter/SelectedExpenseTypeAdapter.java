/*
 * Fills a dialog list of expense types that mixes the user's own types with default types, and
 * handles each row action: choosing, renaming inline, deleting after confirmation, and adding a
 * default type. getView binds each recycled row to one of three layouts: default, edit, or
 * default-type, and the default-type layout wins over the edit flag. Clickable views are tagged
 * with either the item or the row's ViewHolder, and onClick reads those tags back. Items saved or
 * created from a row are first stamped with adapterForType. Network work runs as async tasks that
 * report to the ResultCallBack.
 */
package com.selrinix.tellygo.adapter;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.asynctask.CreateExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.DeleteExpenseTypeAsyncTask;
import com.selrinix.tellygo.asynctask.UpdateExpenseTypeAsyncTask;
import com.selrinix.tellygo.dto.ExpenseType;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;

import in.nortavan.utils.NortavanUtils;

import java.util.List;

public class SelectedExpenseTypeAdapter extends ArrayAdapter<ExpenseType> implements View.OnClickListener,OnEventListener {
    private List<ExpenseType> expenseTypes;
    private Context context;
    private User user;
    private ResultCallBack resultCallBack;
    /**
     * The stored selection, read once in the constructor. Rows whose id matches it get the filled
     * radio button.
     */
    private ExpenseType selectedExpenseType;
    /**
     * Supplied by the caller and copied with setType onto an item before it is saved from its row
     * or created from a default type.
     */
    private int adapterForType;

    public SelectedExpenseTypeAdapter(Context context, int adapterForType,ResultCallBack resultCallBack, int resource, List<ExpenseType> expenseTypes) {
        super(context, resource, expenseTypes);
        this.expenseTypes = expenseTypes;
        this.context = context;
        this.adapterForType = adapterForType;
        this.resultCallBack = resultCallBack;
        user = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "USER", User.class);
        selectedExpenseType = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "SELECTED_EXPENSE_TYPE_OBJECT",ExpenseType.class);
    }

    public List<ExpenseType> getExpenseTypes() {
        return expenseTypes;
    }

    /**
     * getCount, getItem and markAsEdit read this field, so the new list decides the rows once the
     * list is redrawn.
     */
    public void setExpenseTypes(List<ExpenseType> expenseTypes) {
        this.expenseTypes = expenseTypes;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.selected_expenses_dialog_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The holder is pointed at this position's item each time, because a recycled row still
        // refers to the item it showed before.
        viewHolder.setExpenseType(expenseType);
        // Every layout is reset first, because a recycled row may carry a divider, edit layout or
        // default-type layout from another position.
        viewHolder.lineView.setVisibility(View.GONE);
        viewHolder.defaultRL.setVisibility(View.VISIBLE);
        viewHolder.editRL.setVisibility(View.GONE);
        viewHolder.defaultExpencesRL.setVisibility(View.GONE);
        if(expenseType.isMarkedAsEdit()){
            viewHolder.defaultRL.setVisibility(View.GONE);
            viewHolder.editRL.setVisibility(View.VISIBLE);
        }
        // The default-type check runs after the edit check. A default type marked for edit
        // therefore still shows only the default-type layout, with a divider when isShowLine is
        // set.
        if(expenseType.isDefaultExpenseType()){
            if(expenseType.isShowLine()){
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
            viewHolder.defaultRL.setVisibility(View.GONE);
            viewHolder.editRL.setVisibility(View.GONE);
            viewHolder.defaultExpencesRL.setVisibility(View.VISIBLE);
        }

        // Both name views get the same text, since the layouts set above decide which one is
        // visible. A null or empty name shows as empty.
        viewHolder.itemNameTV.setText(TextUtils.isEmpty(expenseType.getExpenseName())?"":expenseType.getExpenseName());
        viewHolder.itemDefaultNameTV.setText(TextUtils.isEmpty(expenseType.getExpenseName())?"":expenseType.getExpenseName());

        // Delete, select and the regular name carry the item. Edit, cancel, save and both
        // default-row views carry the holder, so their cases in onClick cast the tag to match.
        viewHolder.deleteIV.setTag(expenseType);
        viewHolder.editIV.setTag(viewHolder);
        viewHolder.cancelIV.setTag(viewHolder);
        viewHolder.arrowIV.setTag(viewHolder);
        viewHolder.itemNameTV.setTag(expenseType);
        viewHolder.arrowDefaultIV.setTag(viewHolder);
        viewHolder.itemDefaultNameTV.setTag(viewHolder);
        viewHolder.selectedIV.setTag(expenseType);

        viewHolder.deleteIV.setOnClickListener(this);
        viewHolder.editIV.setOnClickListener(this);
        viewHolder.cancelIV.setOnClickListener(this);
        viewHolder.arrowIV.setOnClickListener(this);
        viewHolder.itemNameTV.setOnClickListener(this);
        viewHolder.arrowDefaultIV.setOnClickListener(this);
        viewHolder.itemDefaultNameTV.setOnClickListener(this);
        viewHolder.selectedIV.setOnClickListener(this);
        viewHolder.selectedIV.setBackgroundResource(R.drawable.radiobutton);
        viewHolder.editIV.setVisibility(View.GONE);

        // Matching is by id, so a list item and the stored selection count as the same type
        // whenever their ids are equal.
        if(selectedExpenseType != null && expenseType.getExpenseTypeId().equals(selectedExpenseType.getExpenseTypeId())){
            viewHolder.selectedIV.setBackgroundResource(R.drawable.radiobutton_f);
        }
        // only types created by the current user can be edited
        if (expenseType.getUserId() != null && expenseType.getUserId().equals(user.getUserId())) {
            viewHolder.editIV.setVisibility(View.VISIBLE);
        }


        return convertView;
    }


    @Override
    public void onClick(View v) {
        ExpenseType expenseType = null;
        switch (v.getId()){
            // Tapping the name or the radio button reports the same Constants.SELECTED result.
            case R.id.itemNameTV:
            case R.id.selectedIV:
                expenseType = (ExpenseType) v.getTag();
                resultCallBack.onResultListener(expenseType, Constants.SELECTED);
                break;
            case R.id.arrowIV:
                ViewHolder holder = (ViewHolder)v.getTag();
                expenseType = holder.getExpenseType();
                expenseType.setType(adapterForType);
                String expenseTypeName = ((EditText)holder.editRL.findViewById(R.id.editNameET)).getText().toString();
                // An empty name stops here with an error, and the row stays in edit mode.
                if(TextUtils.isEmpty(expenseTypeName)){
                    resultCallBack.onErrorListener("Please enter type name.");
                    return;
                }
                // The new name goes onto the item before the network check, so when offline the
                // item already holds it even though no update is sent.
                expenseType.setExpenseName(expenseTypeName);
                if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                    new UpdateExpenseTypeAsyncTask(context, resultCallBack, expenseType).execute();
                }
                NortavanUtils.getInstance().hideKeyboard((Activity) context, v);
                break;
            case R.id.deleteIV:
                expenseType = (ExpenseType)v.getTag();
                // Nothing is deleted yet. The dialog is handed the item and this adapter, and the
                // delete starts from onEvent once it is confirmed.
                MyDialog.showCommonButtonDailog(context, expenseType, this, context.getResources().getString(R.string.deleteTitle), context.getResources()
                        .getString(R.string.expense_type_delete_note), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));

                break;
            case R.id.editIV:
                holder = (ViewHolder)v.getTag();
                expenseType = holder.getExpenseType();
                EditText editText = ((EditText)holder.editRL.findViewById(R.id.editNameET));
                editText.setText(expenseType.getExpenseName());
                // Marking the item and redrawing switches this row to its edit layout. The cursor
                // is then placed after the name, for example at 4 for a four-letter name.
                markAsEdit(expenseType);
                notifyDataSetChanged();
                NortavanUtils.getInstance().showKeyboard((Activity) context, (EditText)holder.editRL.findViewById(R.id.editNameET));
                editText.setSelection(expenseType.getExpenseName().length());
                break;
            case R.id.cancelIV:
                holder = (ViewHolder)v.getTag();
                expenseType = holder.getExpenseType();
                // Clearing every mark and redrawing returns all rows to their default layout; the
                // typed text is not saved.
                markAsEdit(null);
                notifyDataSetChanged();
                NortavanUtils.getInstance().hideKeyboard((Activity) context, v);
                break;
            case R.id.itemDefaultNameTV:
            case R.id.arrowDefaultIV:
                // picking a default expense type creates it for the user
                holder = (ViewHolder)v.getTag();
                expenseType = holder.getExpenseType();
                expenseType.setType(adapterForType);
                // Only items flagged as default types are created. Their expense type is set to 2,
                // and a create task is started when the network is available.
                if(expenseType.isDefaultExpenseType()){
                    expenseType.setExpenseType(2);
                    if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                        new CreateExpenseAsyncTask(context, resultCallBack, expenseType).execute();
                    }
                }
                break;
        }
    }

    /**
     * Clears the edit flag on every item and then sets it on the given one, so at most one row is
     * in edit mode. Passing null leaves no row in edit mode.
     */
    private void markAsEdit(ExpenseType expenseType){
        for(ExpenseType expenseType1 : getExpenseTypes()){
            expenseType1.setMarkedAsEdit(false);
        }

        if(expenseType != null){
            expenseType.setMarkedAsEdit(true);
        }

    }

    public class ViewHolder{
        private ExpenseType expenseType;

        public ExpenseType getExpenseType() {
            return expenseType;
        }

        public void setExpenseType(ExpenseType expenseType) {
            this.expenseType = expenseType;
        }

        private View lineView;
        private TextView itemNameTV;
        private TextView itemDefaultNameTV;
        private ImageView editIV;
        private ImageView deleteIV;
        private ImageView selectedIV;
        private RelativeLayout editRL,defaultRL,defaultExpencesRL;
        private ImageView cancelIV;
        private ImageView arrowIV,arrowDefaultIV;

        public ViewHolder(View view) {
            lineView = view.findViewById(R.id.lineView);
            itemNameTV = (TextView)view.findViewById(R.id.itemNameTV);
            itemDefaultNameTV = (TextView)view.findViewById(R.id.itemDefaultNameTV);
            editIV = (ImageView)view.findViewById(R.id.editIV);
            deleteIV = (ImageView)view.findViewById(R.id.deleteIV);
            selectedIV = (ImageView) view.findViewById(R.id.selectedIV);
            cancelIV = (ImageView) view.findViewById(R.id.cancelIV);
            arrowIV = (ImageView) view.findViewById(R.id.arrowIV);
            arrowDefaultIV = (ImageView) view.findViewById(R.id.arrowDefaultIV);
            editRL = (RelativeLayout) view.findViewById(R.id.editRL);
            defaultRL = (RelativeLayout) view.findViewById(R.id.defaultRL);
            defaultExpencesRL = (RelativeLayout) view.findViewById(R.id.defaultExpencesRL);
        }
    }

    /**
     * The single-argument event does nothing; only the two-argument form acts.
     */
    @Override
    public void onEvent(int id) {

    }

    @Override
    public void onEvent(int id, Object object) {
        switch (id){
            // Sends the given item as an update without setting its type. When offline, nothing is
            // sent and no message is reported.
            case R.id.doneButton:
                ExpenseType expenseType = (ExpenseType)object;
                if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                    new UpdateExpenseTypeAsyncTask(context, resultCallBack, expenseType).execute();
                }
                break;
            case Constants.SUCCESS:
                // delete confirmed in the dialog
                if (object instanceof ExpenseType) {
                    expenseType = (ExpenseType)object;
                    if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                        new DeleteExpenseTypeAsyncTask(context, resultCallBack, expenseType).execute();
                    }
                }
                break;
        }
    }


}
