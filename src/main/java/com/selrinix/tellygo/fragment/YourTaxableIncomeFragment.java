/*
 * Shows a taxable-income report for a date range that starts as the current calendar year, keeping
 * the range in the server date format in startDate and endDate. setFromToDate copies that range
 * into the two date fields as display text and, when the network is available, starts
 * GetYourTaxableIncomeAsyncTask. The task returns through onResultListener, which totals the
 * expenses, fills the two expense lists and writes both blocks of money figures. Picking a date
 * calls setDate, which stores the new bound and reloads. A "BUSINESS_TYPE_CHANGED" broadcast also
 * reloads; its receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.selrinix.tellygo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.asynctask.ExportYourTaxableIncomeAsyncTask;
import com.selrinix.tellygo.asynctask.GetYourTaxableIncomeAsyncTask;
import com.selrinix.tellygo.dto.ExpenseType;
import com.selrinix.tellygo.dto.Summary;
import com.selrinix.tellygo.interfaces.OnDateSelectedListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.DateTime;
import com.selrinix.tellygo.utils.MyDialog;

import in.nortavan.utils.NortavanUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YourTaxableIncomeFragment extends BaseFragment implements
		View.OnClickListener, ResultCallBack, OnDateSelectedListener {

	private View view;
	private ImageView allExpenseIV, privateIV;

	private EditText startDateET;
	private EditText endDateET;

	private LinearLayout firstLL;
	private LinearLayout secondLL;

	private ScrollView scrollView;

	private String startDate;
	private String endDate;

	/**
	 * Replaced by each Summary result; the double fields below are recomputed from it on every
	 * result, so they only hold the latest load.
	 */
	private Summary summary = new Summary();
	private double revenue;
	private double grossProfit;
	private double lessAllExpense;
	private double adjustProfit;
	private double privateExpense;
	private double finalAdjustProfit;

	/**
	 * All expenses minus the non-allowable ones, which is the allowable total shown in the summary
	 * block.
	 */
	private double lessAllExpenseSummery;
	private double adjustedSummery;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps today's year and time of day and moves only month and day, so the default range
		// runs from 1 January to the last day of December of the current year.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.MONTH, Calendar.JANUARY);
		start.set(Calendar.DAY_OF_MONTH, 1);

		Calendar end = Calendar.getInstance();
		end.set(Calendar.MONTH, Calendar.DECEMBER);
		// Computed after the month is set to December, so the actual maximum is 31.
		end.set(Calendar.DAY_OF_MONTH,
				end.getActualMaximum(Calendar.DAY_OF_MONTH));

		startDate = DateTime.getFromMilliesInUTC(
				start.getTimeInMillis(), Constants.SERVER_DATE);
		endDate = DateTime.getFromMilliesInUTC(
				end.getTimeInMillis(), Constants.SERVER_DATE);
		// The receiver field is initialised where it is declared, before onCreate runs, so a
		// non-null receiver is registered here.
		registerReceiver();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.your_taxable_income_layout,
				container, false);

		setTitle((TextView) view.findViewById(R.id.headerTitleTV),
				getResources().getString(R.string.your_taxable_income));

		((ImageView) view.findViewById(R.id.emailButton))
				.setOnClickListener(this);

		firstLL = (LinearLayout) view.findViewById(R.id.firstLL);
		secondLL = (LinearLayout) view.findViewById(R.id.secondLL);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		startDateET = (EditText) view.findViewById(R.id.startDateET);
		allExpenseIV = (ImageView) view.findViewById(R.id.allExpenseIV);
		privateIV = (ImageView) view.findViewById(R.id.privateIV);
		((ImageView) view.findViewById(R.id.periodHintIV))
				.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.adjustedProfitHintIV))
				.setOnClickListener(this);
		((ImageView) view.findViewById(R.id.finalAdjustedProfitHintIV))
				.setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.allExpensesExpendLL))
				.setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.privateExpendLL))
				.setOnClickListener(this);
		startDateET.setOnClickListener(this);

		endDateET = (EditText) view.findViewById(R.id.endDateET);
		endDateET.setOnClickListener(this);

		// Runs once the date fields exist, because setFromToDate writes into them before it loads
		// the report.
		setFromToDate();

		return view;
	}

	private void makeRequest() {
		// With no network nothing is requested, and the screen keeps whatever figures it already
		// shows.
		if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())) {
			new GetYourTaxableIncomeAsyncTask(getActivity(), this, startDate,
					endDate).execute();
		}
	}

	/**
	 * Shared reload path for view creation, date selection and the broadcast; a ParseException
	 * skips both the field update and the request.
	 */
	private void setFromToDate() {
		try {
			String fromDate = DateTime.getDateFromUTC(
					startDate, Constants.SERVER_DATE, Constants.DISPLAY_DATE);

			String toDate = DateTime.getDateFromUTC(endDate,
					Constants.SERVER_DATE, Constants.DISPLAY_DATE);

			startDateET.setText(fromDate);
			endDateET.setText(toDate);

			makeRequest();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.startDateET:
			String startDisplayDate = ((EditText) view
					.findViewById(R.id.startDateET)).getText().toString();
			// This local long shadows the String field startDate inside the switch; an empty or
			// unparseable field falls back to the current time.
			long startDate = System.currentTimeMillis();
			try {
				if (TextUtils.isEmpty(startDisplayDate)) {
					startDate = System.currentTimeMillis();
				} else {
					startDate = DateTime.getInMillies(startDisplayDate, Constants.DISPLAY_DATE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The end date is read too, so the start picker gets both bounds; here the end value
			// is passed before the start, the reverse of the end-date branch.
			String endDisDate = endDateET.getText().toString();
			long endDate = System.currentTimeMillis();
			try {
				if (TextUtils.isEmpty(endDisDate)) {
					endDate = System.currentTimeMillis();
				} else {
					endDate = DateTime.getInMillies(endDisDate, Constants.DISPLAY_DATE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DatePickerFragment fromFragment = DatePickerFragment.getInstance(
					false, true, endDate, startDate);
			fromFragment.setViewId(R.id.startDateET);
			fromFragment.setOnDateSelectedListener(this);
			fromFragment.show(getActivity().getSupportFragmentManager(),
					"DatePicker");
			break;

		case R.id.endDateET:
			// An end date cannot be picked until a start date is shown; the dialog is shown
			// instead of the picker.
			if (TextUtils.isEmpty(startDateET.getText().toString())) {
				MyDialog.showToastCommonDailog(getActivity(),
						getResources().getString(R.string.select_start_date));
				return;
			}

			// findViewById on the clicked view returns that view itself, because its id is the one
			// searched for.
			String endDisplayDate = ((EditText) view
					.findViewById(R.id.endDateET)).getText().toString();
			long endSelectedDate = System.currentTimeMillis();
			try {
				if (TextUtils.isEmpty(endDisplayDate)) {
					endSelectedDate = System.currentTimeMillis();
				} else {
					endSelectedDate = DateTime.getInMillies(endDisplayDate, Constants.DISPLAY_DATE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Unlike the end value, the start text is not checked for emptiness, but the check
			// above already rules out an empty start field; a parse failure leaves the current
			// time.
			long startDateTemp = System.currentTimeMillis();
			try {
				startDateTemp = DateTime.getInMillies(startDateET
						.getText().toString(), Constants.DISPLAY_DATE);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DatePickerFragment datePickerFragment = DatePickerFragment
					.getInstance(true, false, startDateTemp, endSelectedDate);
			datePickerFragment.setViewId(R.id.endDateET);
			datePickerFragment.setOnDateSelectedListener(this);
			datePickerFragment.show(getActivity().getSupportFragmentManager(),
					"DatePicker");
			break;

		case R.id.emailButton:
			if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())) {
				// The this. prefix is needed because the long locals named startDate and endDate
				// declared in earlier cases are still in scope across the switch block.
				new ExportYourTaxableIncomeAsyncTask(getActivity(), this, this.startDate,
						this.endDate).execute();
			}
			break;

		case R.id.periodHintIV:
			MyDialog.showPeriodDailog(getActivity());
			break;

		case R.id.allExpensesExpendLL:
			// Expanding the all-expenses list always hides the private list, so at most one list
			// is open; the labels and arrows are then set from the visibility that results.
			LinearLayout incomeListLL = (LinearLayout) this.view
					.findViewById(R.id.incomeListLL);
			incomeListLL
					.setVisibility(incomeListLL.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);

			LinearLayout secondIncomeList = (LinearLayout) this.view.findViewById(R.id.privateExpenseListLL);
			secondIncomeList.setVisibility(View.GONE);

			((TextView) this.view.findViewById(R.id.allExpenseTV))
					.setText(incomeListLL.getVisibility() == View.VISIBLE ? getString(R.string.hide_details) : getString(R.string.view_detail));
			((TextView) this.view.findViewById(R.id.privateTV))
					.setText(secondIncomeList.getVisibility() == View.VISIBLE ? getString(R.string.hide_details) : getString(R.string.view_detail));

			allExpenseIV
					.setBackgroundResource(incomeListLL.getVisibility() == View.VISIBLE ? R.drawable.downarrow_revert
							: R.drawable.downarrow1);
			privateIV
					.setBackgroundResource(secondIncomeList.getVisibility() == View.VISIBLE ? R.drawable.downarrow_revert
							: R.drawable.downarrow1);

			break;

		case R.id.adjustedProfitHintIV:
			MyDialog.showSeconsCommonDailog(getActivity(), getResources()
					.getString(R.string.adjusted_profit_name),
					getResources().getString(R.string.adjusted_profit_text));
			break;

		case R.id.privateExpendLL:
			// Mirror of the all-expenses case: the all-expenses list is forced closed and the
			// private list is toggled.
			LinearLayout secondIncome = (LinearLayout) this.view
					.findViewById(R.id.incomeListLL);
			secondIncome.setVisibility(View.GONE);

			LinearLayout privateExpenseListLL = (LinearLayout) this.view
					.findViewById(R.id.privateExpenseListLL);
			privateExpenseListLL
					.setVisibility(privateExpenseListLL.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);

			((TextView) this.view.findViewById(R.id.privateTV))
					.setText(privateExpenseListLL.getVisibility() == View.VISIBLE ? getString(R.string.hide_details) : getString(R.string.view_detail));
			((TextView) this.view.findViewById(R.id.allExpenseTV))
					.setText(secondIncome.getVisibility() == View.VISIBLE ? getString(R.string.hide_details) : getString(R.string.view_detail));
			privateIV
					.setBackgroundResource(privateExpenseListLL.getVisibility() == View.VISIBLE ? R.drawable.downarrow_revert
							: R.drawable.downarrow1);
			allExpenseIV
					.setBackgroundResource(secondIncome.getVisibility() == View.VISIBLE ? R.drawable.downarrow_revert
							: R.drawable.downarrow1);
			break;
		case R.id.finalAdjustedProfitHintIV:
			MyDialog.showSeconsCommonDailog(getActivity(), getResources()
					.getString(R.string.finalised_profit_name),
					getResources().getString(R.string.finalised_profit_text));
			break;
		}
	}

	/**
	 * Rebuilds the list container from scratch; removeAllViews stops a reload from appending rows
	 * to the old ones. The list must not be null, and onResultListener guarantees this for both of
	 * its calls.
	 */
	private void setExpenseList(List<ExpenseType> privateExpenseList, int id) {
		LinearLayout incomeListLL = (LinearLayout) view.findViewById(id);
		incomeListLL.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int i = 0;
		for (ExpenseType item : privateExpenseList) {

			View convertView = inflater.inflate(R.layout.income_item_layout,
					null);
			convertView.setBackgroundColor(getResources().getColor(R.color.white));

			// Rows at even positions (0, 2, 4...) get the blue background and odd rows keep white,
			// giving alternating stripes.
			if(i%2==0){
				convertView.setBackgroundColor(getResources().getColor(R.color.taxable_blue));
			}

			((TextView) convertView.findViewById(R.id.incomeKeyTV))
					.setText( TextUtils.isEmpty(item.getExpenseName())?"--":item.getExpenseName());
			((TextView) convertView.findViewById(R.id.incomeValueTV)).setText(item.getAmount()==null?"--":"$ "
					+ NortavanUtils
							.getInstance()
							.getTwoDiditAfterPoint(item.getAmount()));

			incomeListLL.addView(convertView);

			i++;
		}

	}

	/**
	 * Writes the detailed block: both the all-expense total and the private total are shown, along
	 * with the two profit figures derived from them.
	 */
	private void setExpense() {

		((TextView) view.findViewById(R.id.revenueTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(revenue));

		((TextView) view.findViewById(R.id.grossProfitTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(grossProfit));

		((TextView) view.findViewById(R.id.lessAllExpensesTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(lessAllExpense));

		((TextView) view.findViewById(R.id.adjustedProfitTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(adjustProfit));

		((TextView) view.findViewById(R.id.privateExpensesTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(privateExpense));

		((TextView) view.findViewById(R.id.finalAdjustedProfitTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(finalAdjustProfit));

	}

	/**
	 * Writes the summary block, where the expense line is the allowable-only total and the
	 * adjusted line equals the final adjusted profit.
	 */
	private void setExpenseSummery() {

		((TextView) view.findViewById(R.id.revenueSummeryTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(revenue));

		((TextView) view.findViewById(R.id.grossProfitSummeryTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(grossProfit));

		((TextView) view.findViewById(R.id.lessAllExpenseSummeryTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(lessAllExpenseSummery));

		((TextView) view.findViewById(R.id.adjustedSummeryTV))
				.setText("$ "
						+ NortavanUtils
								.getInstance()
								.getTwoDiditAnyWayAfterPoint(adjustedSummery));
	}

	@Override
	public void onResultListener(Object object) {
		if (object instanceof Summary) {
			summary = (Summary) object;

			// grossProfit must be assigned before getPrivateExpense runs, because that method
			// derives the profit figures from it.
			grossProfit = summary.getGrossProfite();
			revenue = summary.getGrossProfite();

			List<ExpenseType> lessAllExpenseList = summary.getExpenseTypes();
			// getPrivateExpense also sets the totals and profit fields as a side effect, so it has
			// to run before setExpense and setExpenseSummery read them.
			List<ExpenseType> privateExpenseList = getPrivateExpense(summary
					.getExpenseTypes());

			// A null expense list becomes an empty one, which clears the rows instead of failing;
			// getPrivateExpense already returns a non-null list.
			if (lessAllExpenseList == null) {
				lessAllExpenseList = new ArrayList<ExpenseType>();
			}
			setExpenseList(lessAllExpenseList, R.id.incomeListLL);

			setExpenseList(privateExpenseList, R.id.privateExpenseListLL);

			setExpense();
			setExpenseSummery();
		}
	}

	// Totals all expenses and the non-allowable (private) ones, then derives the profit figures.
	private List<ExpenseType> getPrivateExpense(
			List<ExpenseType> expenseTypes) {
		// The totals are reset because the fields persist across results. Example: gross profit
		// 1000 with an allowable expense of 200, a non-allowable one of 50, and a non-allowable
		// one with a null amount gives all = 250, private = 50, adjusted = 750, final = 800,
		// summary expense = 200; the returned list holds the two non-allowable items.
		lessAllExpense = 0;
		privateExpense = 0;
		List<ExpenseType> expenseTypeList = new ArrayList<ExpenseType>();
		if (expenseTypes != null) {
			for (ExpenseType item : expenseTypes) {
				// A null amount counts as 0 in the totals, but the item is still kept in the
				// returned list when it is non-allowable.
				lessAllExpense += (item.getAmount() != null ? item.getAmount()
						: 0);
				if (!item.getAllowable()) {
					privateExpense += (item.getAmount() != null ? item
							.getAmount() : 0);
					expenseTypeList.add(item);
				}
			}
		}

		adjustProfit = grossProfit - lessAllExpense;
		// Adding the private total back to the adjusted profit equals the gross profit minus only
		// the allowable expenses.
		finalAdjustProfit = adjustProfit + privateExpense;

		lessAllExpenseSummery = lessAllExpense-privateExpense;
		adjustedSummery = finalAdjustProfit;

		return expenseTypeList;
	}

	@Override
	public void onResultListener(Object object, int type) {

	}

	@Override
	public void onErrorListener(Object object) {
		// Only a non-null error is shown, as a short toast of its toString text.
		if (object != null) {
			Toast.makeText(getActivity(), object.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setDate(long milliSecondDate, int viewId) {
		String dateSelected;
		switch (viewId) {
		case R.id.startDateET:
			try {
				dateSelected = DateTime.getFromMillies(milliSecondDate,
						Constants.DISPLAY_DATE);
				this.startDateET.setText(dateSelected);
				// The tag holds the raw picked millis next to the formatted text.
				this.startDateET.setTag(milliSecondDate);

				// The server-format copy is the one the request uses; setFromToDate then turns it
				// back into display text and reloads.
				this.startDate = DateTime.getFromMilliesInUTC(milliSecondDate, Constants.SERVER_DATE);
				setFromToDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.endDateET:
			try {
				dateSelected = DateTime.getFromMillies(milliSecondDate,
						Constants.DISPLAY_DATE);
				this.endDateET.setText(dateSelected);
				this.endDateET.setTag(milliSecondDate);

				this.endDate = DateTime.getFromMilliesInUTC(milliSecondDate, Constants.SERVER_DATE);
				setFromToDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void validateStartDate(long startDate) {
		String endDateString = endDateET.getText().toString();
		try {
			long endDate = DateTime.getInMillies(endDateString,
					Constants.DISPLAY_DATE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BUSINESS_TYPE_CHANGED");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Any "BUSINESS_TYPE_CHANGED" broadcast reloads the report for the current range without
	 * changing the dates.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BUSINESS_TYPE_CHANGED")) {
				setFromToDate();
			}
		}
	};

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// Pairs with the registration in onCreate; the receiver field is not reassigned
			// anywhere in this class, so this check always passes.
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
