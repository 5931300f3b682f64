package com.selrinix.tellygo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.adapter.ViewIncomeAdapter;
import com.selrinix.tellygo.asynctask.DeleteIncomeAsyncTask;
import com.selrinix.tellygo.asynctask.GetIncomeAsyncTask;
import com.selrinix.tellygo.dto.ExpenseFilter;
import com.selrinix.tellygo.dto.IncomeResponse;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.CommonResponse;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewIncomeFragment extends BaseFragment implements View.OnClickListener, ResultCallBack , OnEventListener  , AdapterView.OnItemClickListener {

    private View view ;
    private ListView listView ;
    /**
     * Sort criteria sent with every fetch; each header tap and each dialog choice replaces the
     * whole object.
     */
    private ExpenseFilter expenseFilter = new ExpenseFilter();
    private boolean isCompleted = true ;
    private String IS_COMPLETED = "IS_COMPLETED";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the host activity here and unregistered in onDestroy, so broadcasts are
        // handled for the whole fragment lifetime.
        registerReceiver();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.view_income_layout , container , false);

        setTitle((TextView) view.findViewById(R.id.headerTitleTV) , getResources().getString(R.string.view_income));

        listView = (ListView) view.findViewById(R.id.listView) ;
        listView.setOnItemClickListener(this);

        ((ImageView)view.findViewById(R.id.addButton)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.customerTV)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.dateTV)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.amountTV)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.typeTV)).setOnClickListener(this);

        // incomeResponseList is a field created at construction, so it exists here, empty; it is
        // the same object that onResultListener refills.
        listView.setAdapter(new ViewIncomeAdapter(getActivity(),this ,0 , incomeResponseList ));
        // The first fetch runs each time the view is created, so coming back to this screen loads
        // the list again with the current filter.
        makeRequest();
        return view ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    List<IncomeResponse> incomeResponseList = new ArrayList<>() ;

    @Override
    public void onClick(View view) {
        switch ( view.getId() )
        {
            case R.id.addButton:
                Utils.navigateScreen(Constants.VIEW_INCOME , Constants.ADD_INCOME , null , getActivity() );
                break;

            case R.id.amountTV:
                expenseFilter = new ExpenseFilter();
                MyDialog.showFilterDialog(getActivity(), expenseFilter, this ,
                        getResources().getString(R.string.low_to_high_amount) ,
                        getResources().getString(R.string.high_to_low_amount) , Constants.FILTER_TYPE_AMOUNT);
                break;

            case R.id.typeTV:
                expenseFilter = new ExpenseFilter();

                MyDialog.showFilterDialog(getActivity(), expenseFilter, this ,
                        getResources().getString(R.string.a_to_z) ,
                        getResources().getString(R.string.z_to_a) , Constants.FILTER_TYPE_EXPENSE_TYPE);

                break;

            case R.id.customerTV:
                // The customer sort reuses the A-to-Z and Z-to-A labels and differs only in the
                // filter type passed to the dialog.
                expenseFilter = new ExpenseFilter();

                MyDialog.showFilterDialog(getActivity(), expenseFilter, this ,
                        getResources().getString(R.string.a_to_z) ,
                        getResources().getString(R.string.z_to_a) , Constants.FILTER_TYPE_CUSTOMER);

                break;

            case R.id.dateTV:
                expenseFilter = new ExpenseFilter();

                MyDialog.showFilterDialog(getActivity(), expenseFilter, this ,
                        getResources().getString(R.string.old_to_new_date) ,
                        getResources().getString(R.string.new_to_old_date) , Constants.FILTER_TYPE_DATE);
                break;


        }
    }

    /**
     * With no network nothing is fetched and no message is shown, so the list keeps its current
     * rows.
     */
    private void makeRequest()
    {

        if( NortavanUtils.getInstance().isNetworkAvailable(getActivity()) )
        {
            new GetIncomeAsyncTask(getActivity() , this , expenseFilter ,  false ).execute() ;
        }
    }

    @Override
    public void onResultListener(Object result) {

        if( result instanceof List )
        {
            List<IncomeResponse> responsesList = ( List<IncomeResponse> ) result ;
            // Clearing first makes each fetch replace the rows instead of adding to them.
            incomeResponseList.clear();
            incomeResponseList.addAll(responsesList) ;

            ViewIncomeAdapter viewIncomeAdapter = ((ViewIncomeAdapter)listView.getAdapter());
            // The adapter receives the task's own list, while the field keeps a copy of the same
            // rows.
            viewIncomeAdapter.setIncomeResponses(responsesList);
            viewIncomeAdapter.notifyDataSetChanged();
        }
        else if( result instanceof CommonResponse )
        {
            CommonResponse commonResponse = ( CommonResponse )result ;
            if( commonResponse.getCode() == Constants.SUCCESS_CODE )
            {
                makeRequest();
            }
        }
    }

    @Override
    public void onResultListener(Object result, int requestType) {

    }

    @Override
    public void onErrorListener(Object result) {

        // The toast shows the error object's toString(); a null error is dropped without a
        // message.
        if( result != null )
        {
            Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onEvent(int eventId) {

    }

    @Override
    public void onEvent(int eventId, Object object) {

        IncomeResponse incomeResponse ;
        switch ( eventId ) {

            // filter chosen in the dialog
            case Constants.EXPENSE_FILTER_SELECTED:
                expenseFilter = (ExpenseFilter) object;
                // The new filter takes effect at once by reloading the list.
                makeRequest();
                break;

            case R.id.deleteIV:

                incomeResponse = (IncomeResponse) object;

                // The row is given to the dialog so that it comes back as the payload of the
                // SUCCESS event.
                MyDialog.showCommonButtonDailog(getActivity(), incomeResponse, this, getActivity().getResources().getString(R.string.deleteTitle),
                        getActivity().getResources().getString(R.string.expense_income_note), getActivity().getResources().getString(R.string.yes),
                        getActivity().getResources().getString(R.string.no));
                break;

            // delete confirmed in the dialog
            case Constants.SUCCESS:

                incomeResponse = (IncomeResponse) object;
                if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())) {
                    // The task's reply reaches onResultListener, where a success code reloads the
                    // list.
                    new DeleteIncomeAsyncTask(getActivity(), this, incomeResponse.getIncomeId()).execute();
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ViewIncomeAdapter viewIncomeAdapter = ((ViewIncomeAdapter)listView.getAdapter());
        IncomeResponse incomeResponse = viewIncomeAdapter.getItem(i);

        // Opens the add-income screen with the tapped row as payload, where the add button passes
        // null.
        Utils.navigateScreen(Constants.VIEW_INCOME , Constants.ADD_INCOME , incomeResponse  , getActivity());
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads with the current filter; no other action is registered for this receiver.
            if( intent.getAction().equals("BUSINESS_TYPE_CHANGED"))
            {
                makeRequest();
            }

        }
    } ;

    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BUSINESS_TYPE_CHANGED");

        getActivity().registerReceiver( receiver ,intentFilter );
    }

    @Override
    public void onDestroy() {

        // receiver is assigned once when the fragment is built and never reassigned, so this
        // unregister runs on every destroy.
        if( receiver != null )
        {
            getActivity().unregisterReceiver(receiver);
        }

        super.onDestroy();
    }
}
