/*
 * Shows expenses in two tabs, completed and incomplete, each filled by an async task that reports
 * back to this fragment's ResultCallBack methods. The active tab is kept in isCompletedTab and in
 * the static Constants.IS_COMPLETED_TAB, so the choice carries over to a later instance of this
 * screen and to onResume. focusComplete and focusInComplete restyle the tab headers and then call
 * makeRequest, which picks the task for the active tab. Header taps build a fresh ExpenseFilter
 * that is sent at once (logo) or after a sort dialog whose choice returns through onEvent. A
 * confirmed delete runs a task whose success reloads the list, and activity broadcasts reload the
 * list or refresh the incomplete count.
 */
package com.selrinix.tellygo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.adapter.ViewExpenseAdapter;
import com.selrinix.tellygo.asynctask.DeleteExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.ExportCompletedExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.GetCompletedExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.GetInCompleteExpenseAsyncTask;
import com.selrinix.tellygo.dto.Expense;
import com.selrinix.tellygo.dto.ExpenseFilter;
import com.selrinix.tellygo.dto.ExpenseResponse;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.rest.CommonResponse;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewExpenseFragment extends BaseFragment implements View.OnClickListener, ResultCallBack , OnEventListener  , AdapterView.OnItemClickListener {

    private View view ;
    /**
     * Read from the arguments under "DATA"; only its completed flag is used, to choose which tab
     * opens first.
     */
    private Expense expense ;
    private ListView listView ;
    /**
     * Sort criteria sent with every list fetch and export; each header tap replaces the whole
     * object, so only one sort applies at a time.
     */
    private ExpenseFilter expenseFilter = new ExpenseFilter();
    /**
     * Instance copy of the tab state that makeRequest reads; focusComplete and focusInComplete set
     * it together with the static flag.
     */
    private boolean isCompletedTab = true ;
    private String IS_COMPLETED = "IS_COMPLETED";
    private FloatingActionButton floatingActionButton ;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( getArguments() != null )
        {
            expense = (Expense) getArguments().getSerializable("DATA");
            if( expense != null )
            {
                // Overriding the static flag makes onCreateView open the tab that matches the
                // passed expense, e.g. isCompleted() false opens the incomplete tab; with no
                // arguments the flag keeps its earlier value.
                Constants.IS_COMPLETED_TAB = expense.isCompleted();
            }
        }

        // Registered on the host activity here and unregistered in onDestroy, so the receiver
        // spans the whole fragment lifetime, including the time before onCreateView.
        registerReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.view_expense_layout , container , false);

        setTitle((TextView) view.findViewById(R.id.headerTitleTV) , getResources().getString(R.string.view_expense));

        listView = (ListView) view.findViewById(R.id.listView) ;
        listView.setOnItemClickListener(this);

        ((LinearLayout)view.findViewById(R.id.completeLL)).setOnClickListener(this);
        ((RelativeLayout)view.findViewById(R.id.inCompleteLL)).setOnClickListener(this);
        ((ImageView)view.findViewById(R.id.addButton)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.logoTV)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.dateTV)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.amountTV)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.typeTV)).setOnClickListener(this);
        // expenseResponseList is a field set up at construction, so it exists here, empty, even
        // though it is declared further down; this is the same list object that onResultListener
        // clears and refills.
        listView.setAdapter(new ViewExpenseAdapter(getActivity(), this ,0 , expenseResponseList ));

        floatingActionButton = (FloatingActionButton)view.findViewById(R.id.exportButton);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // With no network the export is skipped without any message. The task gets the
                // current expenseFilter, so the export follows the sort last applied.
                if( NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
                {
                    new ExportCompletedExpenseAsyncTask(getActivity() ,ViewExpenseFragment.this , expenseFilter , false).execute();
                }
            }
        });

        // The static flag may have been set from the arguments in onCreate; both branches also
        // start the first list fetch through makeRequest.
        if( Constants.IS_COMPLETED_TAB )
        {
            focusComplete();
        }
        else
        {
            focusInComplete();
        }
        setIncompleteCount(view);
        // Uses a new ExpenseFilter rather than the current one, so the active sort plays no part
        // in this request.
        getIncompleteCount();
        return view ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static and can change while this fragment is not in front, so export
        // visibility is set again on every resume; export is shown only on the completed tab.
        floatingActionButton.setVisibility(Constants.IS_COMPLETED_TAB ? View.VISIBLE : View.GONE );
    }

    /**
     * Runs the incomplete-expense task with its own anonymous callback, so its results never reach
     * this fragment's onResultListener and never replace the list rows.
     */
    private void getIncompleteCount() {

        if( NortavanUtils.getInstance().isNetworkAvailable(getActivity()) )
        {
            new GetInCompleteExpenseAsyncTask(getActivity() , new ResultCallBack() {
                @Override
                public void onResultListener(Object result) {

                }

                @Override
                public void onResultListener(Object result, int requestType) {

                }

                @Override
                public void onErrorListener(Object result) {

                }
            } , new ExpenseFilter() ,true ).execute();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    List<ExpenseResponse> expenseResponseList = new ArrayList<>() ;

    /**
     * Without a network connection nothing is requested and the list keeps its current rows;
     * otherwise the result arrives in onResultListener(Object).
     */
    private void getCompleteExpense() {
        if( NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
        {
            new GetCompletedExpenseAsyncTask(getActivity() , this ,expenseFilter , false ).execute() ;

        }
    }

    private void getInCompleteExpense() {

        if( NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
        {
            new GetInCompleteExpenseAsyncTask(getActivity()  , this ,expenseFilter , false ).execute() ;
        }
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId() )
        {
            case R.id.completeLL:

               focusComplete();
                // Export is offered only while the completed tab is active.
                floatingActionButton.setVisibility(View.VISIBLE);
                break;

            case R.id.inCompleteLL:

                focusInComplete();

                floatingActionButton.setVisibility(View.GONE);


                break;

            case R.id.addButton:

                Utils.navigateScreen(Constants.VIEW_EXPENSES , Constants.ADD_EXPENSES , null , getActivity() );
            break;

            case R.id.amountTV:
                // Starting from a new ExpenseFilter drops any sort chosen earlier before the
                // dialog is shown.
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

            case R.id.logoTV:

                expenseFilter = new ExpenseFilter() ;
                // The logo sort needs no dialog: sort type 1 is set on a fresh filter and the
                // current tab is fetched at once.
                expenseFilter.setLogoSortType(1);
                makeRequest();
                break ;

            case R.id.dateTV:
                expenseFilter = new ExpenseFilter();

                MyDialog.showFilterDialog(getActivity(), expenseFilter, this ,
                        getResources().getString(R.string.old_to_new_date) ,
                        getResources().getString(R.string.new_to_old_date) , Constants.FILTER_TYPE_DATE);
                break;
        }
    }

    /**
     * Chooses the task from the instance field isCompletedTab, not the static flag.
     */
    private void makeRequest() {
        if( isCompletedTab )
        {
            getCompleteExpense();
        }
        else
        {
            getInCompleteExpense();
        }
    }

    private void focusInComplete()
    {
        // Both flags are set before makeRequest so that the fetch targets the incomplete tab.
        isCompletedTab = false;
        Constants.IS_COMPLETED_TAB = false;

        ((LinearLayout)view.findViewById(R.id.completeLL)).setBackgroundColor(getResources().getColor(R.color.white));
        ((RelativeLayout)view.findViewById(R.id.inCompleteLL)).setBackgroundColor(getResources().getColor(R.color.text_focus));

        ((TextView)view.findViewById(R.id.completeTV)).setTextColor(getResources().getColor(R.color.gray));
        ((TextView)view.findViewById(R.id.inCompleteTV)).setTextColor(getResources().getColor(R.color.white));

        makeRequest();
    }

    private void focusComplete() {
        // Both flags are set before makeRequest so that the fetch targets the completed tab.
        isCompletedTab = true;
        Constants.IS_COMPLETED_TAB = true;

        ((LinearLayout)view.findViewById(R.id.completeLL)).setBackgroundColor(getResources().getColor(R.color.text_focus));
        ((RelativeLayout)view.findViewById(R.id.inCompleteLL)).setBackgroundColor(getResources().getColor(R.color.white));

        ((TextView)view.findViewById(R.id.completeTV)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)view.findViewById(R.id.inCompleteTV)).setTextColor(getResources().getColor(R.color.gray));

        makeRequest();
    }

    @Override
    public void onResultListener(Object result) {

        if( result instanceof List )
        {
            List<ExpenseResponse> expenseResponseList = (List<ExpenseResponse>)result;
            // Clearing first makes a fetch replace the rows instead of adding to them; for
            // example, three old rows and two fetched leave two.
            this.expenseResponseList.clear();
            this.expenseResponseList.addAll(expenseResponseList);

            ViewExpenseAdapter viewExpenseAdapter = ((ViewExpenseAdapter)listView.getAdapter());
            // The adapter is handed the task's own list, while the field keeps a copy of the same
            // rows.
            viewExpenseAdapter.setExpenseResponses(expenseResponseList);
            viewExpenseAdapter.notifyDataSetChanged();
        }
        else if( result instanceof CommonResponse )
        {
            CommonResponse commonResponse = (CommonResponse) result ;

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

    /**
     * Deleting takes two steps: deleteIV carries the row's ExpenseResponse into a confirm dialog,
     * and the dialog sends that same object back with SUCCESS.
     */
    @Override
    public void onEvent(int eventId, Object object) {

        ExpenseResponse expenseResponse ;
        switch ( eventId )
        {
            // delete confirmed in the dialog
            case Constants.SUCCESS:

                expenseResponse = (ExpenseResponse) object ;
                if( NortavanUtils.getInstance().isNetworkAvailable(getActivity() ))
                {
                    // The task's reply reaches onResultListener, where a success code reloads the
                    // list.
                    new DeleteExpenseAsyncTask(getActivity() , this , expenseResponse.getExpenseId()).execute();
                }

                break;

            // filter chosen in the dialog
            case  Constants.EXPENSE_FILTER_SELECTED:

                expenseFilter = (ExpenseFilter) object ;
                makeRequest();

                break;

            case R.id.deleteIV:

                expenseResponse = (ExpenseResponse) object ;
                // The row is given to the dialog so that it comes back as the payload of the
                // SUCCESS event.
                MyDialog.showCommonButtonDailog(getActivity(), expenseResponse, this, getActivity().getResources().getString(R.string.deleteTitle) ,
                        getActivity().getResources().getString(R.string.expense_delete_note) , getActivity().getResources().getString(R.string.yes) ,
                        getActivity().getResources().getString(R.string.no) );
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ViewExpenseAdapter viewExpenseAdapter = ((ViewExpenseAdapter)listView.getAdapter());
        ExpenseResponse expenseResponse = viewExpenseAdapter.getItem(i);

        // Opens the add-expense screen with the tapped row as payload, where the add button passes
        // null.
        Utils.navigateScreen(Constants.VIEW_EXPENSES , Constants.ADD_EXPENSES , expenseResponse  , getActivity());
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads by focusing the current tab again, which also restyles the headers, and then
            // refreshes the count even when there is no view yet.
            if( intent.getAction().equals("BUSINESS_TYPE_CHANGED"))
            {
                // Before onCreateView there is no view to refresh; onCreateView loads the list.
                if( view != null )
                {
                    if( Constants.IS_COMPLETED_TAB )
                    {
                        focusComplete();
                    }
                    else
                    {
                        focusInComplete();
                    }
                }

                getIncompleteCount();
            }
            else if( intent.getAction().equals("INCOMPLETE_COUNT") )
            {
                // This action only redraws the count and makes no request.
                if( view != null )
                {
                    setIncompleteCount(view);
                }
            }
        }
    } ;

    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        // Both actions go into one filter, so a single receiver handles them.
        intentFilter.addAction("BUSINESS_TYPE_CHANGED");
        intentFilter.addAction("INCOMPLETE_COUNT");

        getActivity().registerReceiver( receiver ,intentFilter );
    }

    @Override
    public void onDestroy() {

        if( receiver != null )
        {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
