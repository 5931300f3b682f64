/*
 * Fills a dialog list of business types and handles every action on its rows: choosing a type,
 * renaming it inline, and deleting it after a confirmation dialog. getView binds each recycled row
 * and tags its clickable views with either the item or the row's ViewHolder, and onClick reads
 * those tags back. At most one item carries the edit mark, and that flag decides whether a row
 * shows its edit layout or its default layout. Saves and deletes run as async tasks that report to
 * the ResultCallBack. A confirmed delete comes back through onEvent with the item.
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
import com.selrinix.tellygo.asynctask.DeleteBusinessTypeAsyncTask;
import com.selrinix.tellygo.asynctask.UpdateBusinessTypeAsyncTask;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.User;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;

import in.nortavan.utils.NortavanUtils;

import java.util.List;

public class SelectedBusinessTypeAdapter extends ArrayAdapter<BusinessType> implements View.OnClickListener, OnEventListener {
    private List<BusinessType> businessTypes;
    private Context context;
    private User user;
    /**
     * Receives selections with Constants.SELECTED and validation messages, and is handed to the
     * update and delete tasks.
     */
    private ResultCallBack resultCallBack;
    /**
     * The stored selection, read once in the constructor. Its id decides which row's radio button
     * is drawn as filled.
     */
    private BusinessType selectedBusinessType;

    public SelectedBusinessTypeAdapter(Context context,ResultCallBack resultCallBack, int resource, List<BusinessType> businessTypes) {
        super(context, resource, businessTypes);
        this.businessTypes = businessTypes;
        this.context = context;
        this.resultCallBack = resultCallBack;
        user = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "USER", User.class);
        selectedBusinessType = NortavanUtils.getInstance().getObjectFromSharedPreference(context,"SELECTED_BUSINESS_TYPE_OBJECT",BusinessType.class);
    }

    public List<BusinessType> getBusinessTypes() {
        return businessTypes;
    }

    /**
     * getCount, getItem and markAsEdit read this field, so the new list decides which rows exist
     * once the list is redrawn.
     */
    public void setBusinessTypes(List<BusinessType> businessTypes) {
        this.businessTypes = businessTypes;
    }

    @Override
    public int getCount() {
        return businessTypes.size();
    }

    @Nullable
    @Override
    public BusinessType getItem(int position) {
        return businessTypes.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusinessType businessType = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.selected_dialog_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The holder is pointed at this position's item every time, since a recycled row still
        // refers to the item it last showed.
        viewHolder.setBusinessType(businessType);
        // Both layouts are reset before the edit flag is applied, because a recycled row may have
        // been in edit mode.
        viewHolder.defaultRL.setVisibility(View.VISIBLE);
        viewHolder.editRL.setVisibility(View.GONE);

        if(businessType.isMarkedAsEdit()){
            viewHolder.editRL.setVisibility(View.VISIBLE);
            viewHolder.defaultRL.setVisibility(View.GONE);
        }

        viewHolder.itemNameTV.setText(TextUtils.isEmpty(businessType.getBusinessName())?"":businessType.getBusinessName());
        // Delete, select and the name view carry the item itself. Edit, cancel and save carry the
        // holder, because those actions also need the row's EditText and layouts.
        viewHolder.deleteIV.setTag(businessType);
        viewHolder.editIV.setTag(viewHolder);
        viewHolder.cancelIV.setTag(viewHolder);
        viewHolder.arrowIV.setTag(viewHolder);
        viewHolder.selectedIV.setTag(businessType);
        viewHolder.itemNameTV.setTag(businessType);

        viewHolder.itemNameTV.setOnClickListener(this);
        viewHolder.deleteIV.setOnClickListener(this);
        viewHolder.editIV.setOnClickListener(this);
        viewHolder.cancelIV.setOnClickListener(this);
        viewHolder.arrowIV.setOnClickListener(this);
        viewHolder.selectedIV.setOnClickListener(this);

        // The empty radio button and the hidden edit icon are the defaults. They are overridden
        // below for the selected row and for the user's own types.
        viewHolder.selectedIV.setBackgroundResource(R.drawable.radiobutton);
        viewHolder.editIV.setVisibility(View.GONE);

        // Matching is by id, so a list item and the stored selection count as the same type
        // whenever their ids are equal.
        if(selectedBusinessType != null && businessType.getBusinessTypeId().equals(selectedBusinessType.getBusinessTypeId())){
            viewHolder.selectedIV.setBackgroundResource(R.drawable.radiobutton_f);
        }

        // only types created by the current user can be edited
        if (businessType.getUserId() != null && businessType.getUserId().equals(user.getUserId())) {
            viewHolder.editIV.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * Clears the edit flag on every item and then sets it on the given one, so at most one row is
     * in edit mode. Passing null leaves no row in edit mode.
     */
    private void markAsEdit(BusinessType businessType){
        for(BusinessType businessType1 : getBusinessTypes()){
            businessType1.setMarkedAsEdit(false);
        }

        if(businessType != null){
            businessType.setMarkedAsEdit(true);
        }

    }


    @Override
    public void onClick(View v) {
        BusinessType businessType = null;
        switch (v.getId()){
            case R.id.itemNameTV:
                businessType = (BusinessType) v.getTag();
                // Tapping the name reports the same Constants.SELECTED result as tapping the radio
                // button.
                resultCallBack.onResultListener(businessType, Constants.SELECTED);
                break;
            case R.id.arrowIV:
                ViewHolder holder = (ViewHolder)v.getTag();
                businessType = holder.getBusinessType();
                String businessTypeName = ((EditText)holder.editRL.findViewById(R.id.editNameET)).getText().toString();
                // An empty name stops here with an error message, and the row stays in edit mode.
                if(TextUtils.isEmpty(businessTypeName)){
                    resultCallBack.onErrorListener("Please enter type name.");
                    return;
                }
                // The name is set on the local object only when it is sent, so offline the list
                // keeps the saved name.
                if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                    businessType.setBusinessName(businessTypeName);
                    new UpdateBusinessTypeAsyncTask(context, resultCallBack, businessType).execute();
                }
                // The keyboard is hidden whether or not the update was sent. The edit mark is not
                // cleared here.
                NortavanUtils.getInstance().hideKeyboard((Activity) context, v);
                break;
            case R.id.deleteIV:
                businessType = (BusinessType)v.getTag();
                // Nothing is deleted yet. The dialog is handed the item and this adapter as
                // listener, and the delete starts from onEvent once it is confirmed.
                MyDialog.showCommonButtonDailog(context, businessType, this, context.getResources().getString(R.string.deleteTitle), context.getResources()
                        .getString(R.string.business_type_delete_note), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                break;
            case R.id.editIV:
                holder = (ViewHolder)v.getTag();
                businessType = holder.getBusinessType();
                EditText editText = ((EditText)holder.editRL.findViewById(R.id.editNameET));
                // The field is filled with the current name, the item is marked, and the list is
                // redrawn so this row switches to its edit layout. The cursor is then placed at
                // the end of the text.
                editText.setText(businessType.getBusinessName());
                markAsEdit(businessType);
                notifyDataSetChanged();
                NortavanUtils.getInstance().showKeyboard((Activity) context, (EditText)holder.editRL.findViewById(R.id.editNameET));
                editText.setSelection(editText.getText().toString().length());
                break;
            case R.id.cancelIV:
                holder = (ViewHolder)v.getTag();
                businessType = holder.getBusinessType();
                // Clearing every mark and redrawing returns all rows to their default layout
                // without saving the typed text.
                markAsEdit(null);
                notifyDataSetChanged();
                NortavanUtils.getInstance().hideKeyboard((Activity) context, v);
                break;
            case R.id.selectedIV:
                businessType = (BusinessType) v.getTag();
                resultCallBack.onResultListener(businessType,Constants.SELECTED);
                break;
        }
    }

    public class ViewHolder{
        private BusinessType businessType;

        public BusinessType getBusinessType() {
            return businessType;
        }

        public void setBusinessType(BusinessType businessType) {
            this.businessType = businessType;
        }

        private TextView itemNameTV;
        private ImageView editIV;
        private ImageView deleteIV;
        private ImageView selectedIV;
        private RelativeLayout editRL,defaultRL;
        private ImageView cancelIV;
        private ImageView arrowIV;

        public ViewHolder(View view) {
            itemNameTV = (TextView)view.findViewById(R.id.itemNameTV);
            editIV = (ImageView)view.findViewById(R.id.editIV);
            deleteIV = (ImageView)view.findViewById(R.id.deleteIV);
            selectedIV = (ImageView) view.findViewById(R.id.selectedIV);
            editRL = (RelativeLayout) view.findViewById(R.id.editRL);
            cancelIV = (ImageView) view.findViewById(R.id.cancelIV);
            arrowIV = (ImageView) view.findViewById(R.id.arrowIV);
            defaultRL = (RelativeLayout) view.findViewById(R.id.defaultRL);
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
            // Sends the given item as an update. When offline, nothing is sent and no message is
            // reported.
            case R.id.doneButton:
                BusinessType businessType = (BusinessType)object;
                if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                    new UpdateBusinessTypeAsyncTask(context, resultCallBack, businessType).execute();
                }
                break;
            case Constants.SUCCESS:
                // delete confirmed in the dialog
                if (object instanceof BusinessType) {
                    businessType = (BusinessType)object;
                    if (NortavanUtils.getInstance().isNetworkAvailable(context)) {
                        new DeleteBusinessTypeAsyncTask(context, resultCallBack, businessType).execute();
                    }
                }
                break;
        }
    }

}
