/*
 * Runs a form for adding a new income or editing one passed in the fragment arguments, and sends
 * it to a server through async tasks. onCreate reads the arguments, clears the stored "last
 * selected type", listens for a "BUSINESS_TYPE_CHANGED" broadcast and fetches income types;
 * onCreateView wires the fields and calls setData to fill them. Every click goes through onClick,
 * and every async result comes back through one of the two onResultListener methods, chosen by
 * result type or request code. The date picker, the business/private toggle and the type dialog
 * each write their piece into the shared income field as soon as it is chosen. Saving reads the
 * remaining text fields into income and ends on ViewIncomeFragment. The type dialog builds its
 * lists from the "EXPENSE_TYPES_BEAN" object kept in shared preferences.
 */
package com.selrinix.tellygo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.adapter.DefaultExpenseTypeAdapter;
import com.selrinix.tellygo.adapter.SelectedExpenseTypeAdapter;
import com.selrinix.tellygo.asynctask.AddIncomeAsyncTask;
import com.selrinix.tellygo.asynctask.CreateExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.GetExpenseTypesAsyncTask;
import com.selrinix.tellygo.dto.ExpenseType;
import com.selrinix.tellygo.dto.ExpenseTypeBean;
import com.selrinix.tellygo.dto.Income;
import com.selrinix.tellygo.dto.IncomeResponse;
import com.selrinix.tellygo.interfaces.OnDateSelectedListener;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.DateTime;
import com.selrinix.tellygo.utils.DecimalDigitsInputFilter;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImageListener;
import in.nortavan.utils.NortavanDataBinding;
import in.nortavan.utils.NortavanUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AddIncomeFragment extends BaseFragment implements
		OnDateSelectedListener, View.OnClickListener, ResultCallBack,
		NortavanImageListener, OnEventListener ,DialogInterface.OnDismissListener{
	private EditText amountEditText, dateET, typeET, descriptionET, companyET;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LinearLayout parentLL;
	private View view;
	/**
	 * The model the form writes into; it is replaced by the passed record in edit mode and by a
	 * fresh Income in reInitScreen.
	 */
	private Income income = new Income();
	private int saveButtonType;
	private ImageView setImageIV;
	private Dialog showExpenseTypeDialog;
	private ListView selectedListView, defaultListView;
	/**
	 * Stays -1 when no FROM_SCREEN argument was given; navigateScreens uses that to choose between
	 * going home and popping the back stack.
	 */
	private int fromScreen = -1;
	private IncomeResponse incomeResponse;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			fromScreen = getArguments().getInt("FROM_SCREEN", -1);
			incomeResponse = (IncomeResponse) getArguments().getSerializable("DATA");
			if (incomeResponse != null) {
				// income now refers to the same object as the passed record, so later edits change
				// that argument object directly.
				income = incomeResponse;
				income.setIncomeId(incomeResponse.getIncomeId());
			}
		}
		// Clears the last selected type by storing null under this key, so the type dialog does
		// not move a type from an earlier screen to the top of its list.
		NortavanUtils.getInstance().saveObjectToSharedPreference(
				getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT", null);
		registerReceiver();
		getExpenseTypes(false);
	}

	private void getExpenseTypes(boolean hideProgress) {
		if (NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
			new GetExpenseTypesAsyncTask(getActivity(), this, null, ExpenseType.TYPE_INCOME,
					hideProgress).execute();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is registered, so a broadcast empties the form and fetches the
			// types again for the new business type.
			if (intent.getAction().equals("BUSINESS_TYPE_CHANGED")) {
				reInitScreen();
				getExpenseTypes(false);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_income_layout, container, false);
		// The title reads "edit" only when a record came in the arguments, otherwise "add".
		setTitle((TextView) view.findViewById(R.id.headerTitleTV),(incomeResponse == null) ?getResources().getString(R.string.add_income):getResources().getString(R.string.edit_income));
		parentLL = (LinearLayout) view.findViewById(R.id.parentLL);
		amountEditText = (EditText) view.findViewById(R.id.amountET);
		amountEditText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(10,
				2) });
				dateET = (EditText) view.findViewById(R.id.dateET);
		typeET = (EditText) view.findViewById(R.id.typeET);
		typeET.setOnClickListener(this);
		dateET.setOnClickListener(this);
		descriptionET = (EditText) view.findViewById(R.id.descriptionET);
		companyET = (EditText) view.findViewById(R.id.companyET);
		((Button) view.findViewById(R.id.cancelButton))
				.setOnClickListener(this);
		((Button) view.findViewById(R.id.saveButton))
				.setOnClickListener(this);

		((LinearLayout) view.findViewById(R.id.businessLL)).setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.privateLL)).setOnClickListener(this);

		setImageIV = (ImageView) view.findViewById(R.id.setImageIV);
		setData();
		return view;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.dateET:
			// The clicked view is dateET itself, and findViewById on a view returns that view when
			// its own id matches.
			String displayDate = ((EditText) view.findViewById(R.id.dateET))
					.getText().toString();

			long selectedDate = System.currentTimeMillis();
			try {
				// An empty field opens the picker on today; otherwise the shown text is parsed
				// back. On a parse failure the current time set above is kept.
				selectedDate = TextUtils.isEmpty(displayDate) ? System
						.currentTimeMillis() : DateTime.getInMillies(
						displayDate, Constants.DISPLAY_DATE);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			DatePickerFragment fromFragment = DatePickerFragment.getInstance(
					false, false, selectedDate);
			// The view id is handed back in setDate, whose switch only acts on R.id.dateET.
			fromFragment.setViewId(R.id.dateET);
			fromFragment.setOnDateSelectedListener(this);
			fromFragment.show(getActivity().getSupportFragmentManager(),
					"DatePicker");
			break;
		case R.id.typeET:
			// showExpenseTypeDialog replaces the field with a new Dialog, so any dialog still
			// showing is closed first rather than left without a reference.
			if (showExpenseTypeDialog != null
					&& showExpenseTypeDialog.isShowing())
				showExpenseTypeDialog.dismiss();
			showExpenseTypeDialog(getActivity());
			break;

		case R.id.businessLL:
			focusBusiness();
			break;

		case R.id.privateLL:
			focusPrivate();
			break;

		case R.id.searchFocusIV:
			String searchText = ((EditText) showExpenseTypeDialog
					.findViewById(R.id.searchET)).getText().toString();
			// An empty search box sends null instead of "", which fetches the types unfiltered.
			if (NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
				new GetExpenseTypesAsyncTask(getActivity(), this,
						TextUtils.isEmpty(searchText) ? null : searchText,
						ExpenseType.TYPE_INCOME, false).execute();
			break;

		case R.id.addNormalIV:
			// The search row and the add row share one spot in the dialog; searchNormalIV switches
			// them back.
			showExpenseTypeDialog.findViewById(R.id.searchRL).setVisibility(
					View.GONE);
			showExpenseTypeDialog.findViewById(R.id.addExpenseRL)
					.setVisibility(View.VISIBLE);
			break;

		case R.id.addFocusIV:
			String incomeTypeName = ((EditText) showExpenseTypeDialog
					.findViewById(R.id.addExpenseET)).getText().toString();
			if (TextUtils.isEmpty(incomeTypeName)) {
				onErrorListener("Please add income type.");
			} else {
				ExpenseType expenseType = new ExpenseType();
				expenseType.setExpenseName(incomeTypeName);
				expenseType.setType(ExpenseType.TYPE_INCOME);
				// The ADDED branch of onResultListener checks this flag. When the returned type
				// still carries 1, the dialog stays open, the field is cleared and the lists are
				// refreshed instead of the type being selected.
				expenseType.setExpenseType(1);

				if (NortavanUtils.getInstance().isNetworkAvailable(
						getActivity()))
					new CreateExpenseAsyncTask(getActivity(), this, expenseType)
							.execute();
			}
			break;

		case R.id.searchNormalIV:
			showExpenseTypeDialog.findViewById(R.id.searchRL).setVisibility(
					View.VISIBLE);
			showExpenseTypeDialog.findViewById(R.id.addExpenseRL)
					.setVisibility(View.GONE);
			break;

		case R.id.cancelButton:
			navigateScreens();
			break;

		case R.id.saveButton:
			// The form is bound into income first, so the date, type and type-toggle values set
			// earlier are kept, and saveIncome then overwrites amount, description and customer
			// from the fields.
			NortavanDataBinding.getInstance()
					.getValueFromView(parentLL, income);
			saveIncome(view.getId());
			break;
		}
		// Runs after every case, including the ones that open the date picker or the type dialog.
		NortavanUtils.getInstance().hideKeyboard(getActivity(), view);
	}

	private void navigateScreens() {
		// Without FROM_SCREEN the form was not pushed by another screen here, so cancel goes home;
		// otherwise it pops only if the back stack has an entry.
		if (fromScreen == -1){
			Utils.navigateTo(Constants.HOME, getActivity());
		}else{
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0)
				getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	private void saveIncome(int id) {
		String amount = amountEditText.getText().toString();
		String description = descriptionET.getText().toString();
		String customer = companyET.getText().toString();
		this.saveButtonType = id;
		// Checks run in this order and stop at the first failure: amount, then a date in income,
		// then a type id in income. Each failure only shows a toast.
		if (TextUtils.isEmpty(amount)) {
			onErrorListener("Please enter the amount.");
		} else if (TextUtils.isEmpty(income.getDate())) {
			onErrorListener("Please select a date.");
		} else if (income.getExpenseTypeId() == null) {
			onErrorListener("Please select a type.");
		} else {
			// The decimal filter refuses a lone ".", so a non-empty amount parses.
			income.setAmount(Double.parseDouble(amount));
			income.setDescription(description);
			income.setCustomer(customer);
			// When no network is available no task starts and no message is shown.
			if (NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
				new AddIncomeAsyncTask(getActivity(), this, income).execute();
		}
	}

	/**
	 * Besides toggling the colours and dots, this writes the type into income. Choosing a type in
	 * the dialog or loading a record therefore also sets the saved business/private value.
	 */
	private void focusBusiness() {
		((TextView) view.findViewById(R.id.businessText)).setTextColor(getResources()
				.getColor(R.color.text_normal));
		((ImageView) view.findViewById(R.id.businessDotIV)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.privateText)).setTextColor(getResources()
				.getColor(R.color.gray));
		((ImageView) view.findViewById(R.id.privateDotIV)).setVisibility(View.INVISIBLE);
		// Set here so that a later save carries this value for the business/private choice.
		income.setType(Constants.BUSINESS);
	}

	private void focusPrivate() {
		((TextView) view.findViewById(R.id.businessText)).setTextColor(getResources()
				.getColor(R.color.gray));
		((ImageView) view.findViewById(R.id.businessDotIV)).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.privateText)).setTextColor(getResources()
				.getColor(R.color.text_normal));
		((ImageView) view.findViewById(R.id.privateDotIV)).setVisibility(View.VISIBLE);
		income.setType(Constants.PRIVATE);
	}

	/**
	 * Required fields get a red asterisk in their hint. An edit fills every field from the record;
	 * a new entry just defaults to business.
	 */
	private void setData() {
		setHint(amountEditText, getResources().getString(R.string.amount));
		setHint(dateET, getResources().getString(R.string.date));
		setHint(typeET, getResources().getString(R.string.type));
		if (incomeResponse != null) {
			ExpenseType type = new ExpenseType();
			type.setExpenseTypeId(incomeResponse.getExpenseTypeId());
			type.setExpenseName(incomeResponse.getExpenseName());
			// Storing the record's type as the last selected one makes
			// rearangeSelectedExpenseTypes list it first when the type dialog opens.
			NortavanUtils.getInstance().saveObjectToSharedPreference(
					getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT", type);
			descriptionET.setText(TextUtils.isEmpty(incomeResponse.getDescription()) ? ""
					: incomeResponse.getDescription());
			companyET.setText(TextUtils.isEmpty(incomeResponse.getCustomer()) ? ""
					: incomeResponse.getCustomer());
			// The amount is shown with two digits after the point, which the decimal input filter
			// set in onCreateView accepts back on save.
			amountEditText.setText((incomeResponse.getAmount() == null) ? ""
					: NortavanUtils.getInstance()
							.getTwoDiditAfterPoint(
									incomeResponse.getAmount()));
			typeET.setText(TextUtils.isEmpty(incomeResponse.getExpenseName()) ? ""
					: incomeResponse.getExpenseName());
			try {
				// The server date string is converted to the display format only for the field.
				// income keeps the server string, so a save passes the date check without picking
				// a date again.
				dateET.setText(TextUtils.isEmpty(incomeResponse.getDate()) ? ""
						: DateTime.getDateFromUTC(incomeResponse.getDate(),
								Constants.SERVER_DATE, Constants.DISPLAY_DATE));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If the record's type is neither value, neither toggle is called and income keeps the
			// record's type unchanged.
			if (incomeResponse.getType().equals(Constants.BUSINESS)) {
				focusBusiness();
			} else if (incomeResponse.getType().equals(Constants.PRIVATE)) {
				focusPrivate();
			}
		} else {
			focusBusiness();
		}

	}

	private void reInitScreen() {
		// The fresh Income has none of the edited record's values; focusBusiness then sets its
		// type, and setValueToView pushes the empty model to the bound views.
		income = new Income();
		focusBusiness();
		NortavanDataBinding.getInstance().setValueToView(parentLL, income);
		amountEditText.setText("");
		dateET.setText("");
		typeET.setText("");
		descriptionET.setText("");
		companyET.setText("");
		// Clears both the type id in income and the type field's text.
		setExpenseTypeId(null);
	}

	private void setHint(EditText editText, String text) {
		// Html.fromHtml turns the font tag into a red asterisk after the hint text, marking the
		// field as required.
		String star = "<font color='#EE0000'>*</font>";
		editText.setHint(Html.fromHtml(text + " " + star));
	}

	@Override
	public void onEvent(int id) {

	}

	@Override
	public void onEvent(int id, Object object) {

	}

	@Override
	public void onResultListener(Object object) {
		// Only an Income result counts as a saved entry; other result objects are ignored here.
		if (object instanceof Income) {
			MyDialog.showToastCommonDailog(getActivity(), getResources().getString(R.string.income_added_successfully));
			navigateToViewScreens();
		}
	}

	@Override
	public void onResultListener(Object object, int requestType) {
		switch (requestType) {
		case Constants.ADDED:
			ExpenseType expenseType = (ExpenseType) object;
			// A type created from the dialog's add row carries 1 here and stays in the list
			// without being selected. Any other value selects the type, stores it as the last
			// selected one and closes the dialog.
			if (expenseType.getExpenseType() != 1) {
				NortavanUtils.getInstance().saveObjectToSharedPreference(
						getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT",
						object);
				setExpenseTypeId(expenseType);
				showExpenseTypeDialog.dismiss();
				break;
			} else {
				EditText addExpenseET = (EditText) showExpenseTypeDialog
						.findViewById(R.id.addExpenseET);
				addExpenseET.setText("");
				refreshTypeLists();
			}
			break;
		case Constants.DELETED:
			// The deleted type may have been the selected one, so the selection is cleared and the
			// lists are rebuilt with new adapters.
			setExpenseTypeId(null);
			setSelectedTypeList();
			break;
		case Constants.UPDATED:
			// An updated type is handled exactly like an added one.
			onResultListener(object, Constants.ADDED);
			break;
		case Constants.SELECTED:
			expenseType = (ExpenseType) object;
			NortavanUtils.getInstance().saveObjectToSharedPreference(
					getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT",
					object);
			setExpenseTypeId(expenseType);
			// Only an explicit false for allowable switches to private. Both null and true select
			// business, so picking a type overrides any earlier toggle.
			if (expenseType.getAllowable() != null
					&& !expenseType.getAllowable())
				focusPrivate();
			else
				focusBusiness();
			showExpenseTypeDialog.dismiss();
			break;
		case Constants.GET:
			refreshTypeLists();
			break;
		// Request code that the add-income task reports back on success, alongside the
		// single-argument Income callback.
		case R.id.saveButton:
			MyDialog.showToastCommonDailog(getActivity(), getResources().getString(R.string.income_added_successfully));
			navigateToViewScreens();
			break;
		}
	}

	private void navigateToViewScreens() {
		Fragment fragment = new ViewIncomeFragment();
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// The transaction is never added to the back stack, so Back from the income list does not
		// return to this form.
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}

	private void setExpenseTypeId(ExpenseType expenseType) {
		// A null type clears both the id and the field text, which makes the next save fail the
		// type check.
		income.setExpenseTypeId((expenseType == null) ? null
				: expenseType.getExpenseTypeId());
		typeET.setText((expenseType == null) ? "" : expenseType
				.getExpenseName());
	}

	@SuppressWarnings("unused")
	private void reInitExpenseType() {
		if (income.getExpenseTypeId() != null) {
			boolean isToReset = true;
			ExpenseTypeBean expenseTypeBean = NortavanUtils
					.getInstance().getObjectFromSharedPreference(
							getActivity(), "EXPENSE_TYPES_BEAN",
							ExpenseTypeBean.class);
			if (expenseTypeBean != null) {
				List<ExpenseType> updatedUserExpenseTypes = expenseTypeBean
						.getUserExpenseTypes();
				if (updatedUserExpenseTypes != null)
					for (ExpenseType expenseTypeTemp : updatedUserExpenseTypes) {
						if (expenseTypeTemp.getExpenseTypeId().equals(
								income.getExpenseTypeId())) {
							isToReset = false;
							break;
						}
					}
			}
			if (isToReset)
				setExpenseTypeId(null);
		}
	}

	@Override
	public void onErrorListener(Object object) {
		// A null error is ignored; any other object is shown as a short toast of its toString().
		if (object != null)
			Toast.makeText(getActivity(), object.toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setDate(long date, int id) {
		switch (id) {
		case R.id.dateET:
			try {
				// The field gets the display format while income gets a UTC string in the server
				// format. If the second conversion throws, the field already shows the new date
				// but income keeps its old one.
				String displayDate = DateTime.getFromMillies(date,
						Constants.DISPLAY_DATE);
				((EditText) view.findViewById(R.id.dateET))
						.setText(displayDate);
				income.setDate(DateTime.getFromMilliesInUTC(date,
						Constants.SERVER_DATE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showExpenseTypeDialog(final Context context) {
		// A new dialog is built on every open, so the lists and the search/add row state start
		// fresh each time.
		showExpenseTypeDialog = new Dialog(context);
		// Window features must be requested before setContentView, or Android throws.
		showExpenseTypeDialog.getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		showExpenseTypeDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		showExpenseTypeDialog.setContentView(R.layout.income_type_layout);
		showExpenseTypeDialog.setCanceledOnTouchOutside(false);
		showExpenseTypeDialog.setOnDismissListener(this);
		// The lists are filled right after the content view is set, since setSelectedTypeList
		// looks them up inside this dialog.
		setSelectedTypeList();

		showExpenseTypeDialog.findViewById(R.id.searchNormalIV)
				.setOnClickListener(this);
		showExpenseTypeDialog.findViewById(R.id.searchFocusIV)
				.setOnClickListener(this);
		showExpenseTypeDialog.findViewById(R.id.addNormalIV)
				.setOnClickListener(this);
		showExpenseTypeDialog.findViewById(R.id.addFocusIV).setOnClickListener(
				this);
		((ImageView) showExpenseTypeDialog.findViewById(R.id.closeIV))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showExpenseTypeDialog.dismiss();
					}
				});
		showExpenseTypeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		showExpenseTypeDialog.show();

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// The dialog is 80 pixels narrower than the display; on a 1080-pixel-wide screen it is
		// 1000 wide, with its height fitting its content.
		int width = display.getWidth() - 80;
		int height = display.getHeight() - 200;

		// setLayout is applied after show so the size is set on the window that is now visible.
		showExpenseTypeDialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
	}

	private void setSelectedTypeList() {

		ExpenseTypeBean expenseTypeBean = NortavanUtils
				.getInstance().getObjectFromSharedPreference(getActivity(),
						"EXPENSE_TYPES_BEAN", ExpenseTypeBean.class);
		// Nothing is shown until both the stored type bean and the dialog exist. The selected list
		// view gets user types plus defaults, and the default list view gets the defaults alone.
		if (expenseTypeBean != null && showExpenseTypeDialog != null) {
			selectedListView = (ListView) showExpenseTypeDialog
					.findViewById(R.id.selectedTypeListView);
			defaultListView = (ListView) showExpenseTypeDialog
					.findViewById(R.id.defaultTypeListView);
			List<ExpenseType> selectedExpenseTypes = (expenseTypeBean
					.getUserExpenseTypes() == null) ? new ArrayList<ExpenseType>()
					: expenseTypeBean.getUserExpenseTypes();
			rearangeSelectedExpenseTypes(selectedExpenseTypes);

			List<ExpenseType> defaultExpenseTypes = (expenseTypeBean
					.getDefaultExpenseTypes() == null) ? new ArrayList<ExpenseType>()
					: expenseTypeBean.getDefaultExpenseTypes();
			mergeSelectAndDefault(selectedExpenseTypes, defaultExpenseTypes );
			
			selectedListView
					.setAdapter(new SelectedExpenseTypeAdapter(getActivity(),
							ExpenseType.TYPE_INCOME, this,
							0,
							selectedExpenseTypes));
			
			defaultListView.setAdapter(new DefaultExpenseTypeAdapter(
					getActivity(), this, 0,
					defaultExpenseTypes));
		}
	}

	private void mergeSelectAndDefault(
			List<ExpenseType> selectedExpenseTypes, List<ExpenseType> defaultExpenseTypesTemp) {
		int count = 0;
		// Each default type is flagged as a default and appended in order, with only the first one
		// flagged to show a line. User types [A, B] and defaults [X, Y] give [A, B, X, Y], with
		// the line on X.
		for (ExpenseType defaultExpenseType : defaultExpenseTypesTemp) {
			count++;
			if (count == 1){
				defaultExpenseType.setShowLine(true);
			}
			defaultExpenseType.setDefaultExpenseType(true);
			selectedExpenseTypes.add(defaultExpenseType);
		}
		
	}

	private void rearangeSelectedExpenseTypes(
			List<ExpenseType> selectedExpenseTypes) {
		ExpenseType lastExpenseType = NortavanUtils
				.getInstance().getObjectFromSharedPreference(getActivity(),
						"SELECTED_EXPENSE_TYPE_OBJECT",
						ExpenseType.class);
		// Only the first entry whose id matches the last selected type moves to index 0, so [A, B,
		// C] with B selected becomes [B, A, C].
		if (lastExpenseType != null) {
			for (int index = 0; index < selectedExpenseTypes.size(); index++) {
				ExpenseType selectExpenseType = selectedExpenseTypes
						.get(index);
				if (selectExpenseType.getExpenseTypeId().equals(
						lastExpenseType.getExpenseTypeId())) {
					selectedExpenseTypes.remove(index);
					selectedExpenseTypes.add(0, selectExpenseType);
					// The break stops the loop right after the list is changed, so the index never
					// walks over the shifted entries.
					break;
				}
			}
		}
	}

	private void refreshTypeLists() {
		ExpenseTypeBean expenseTypeBean = NortavanUtils
				.getInstance().getObjectFromSharedPreference(getActivity(),
						"EXPENSE_TYPES_BEAN", ExpenseTypeBean.class);
		// Works only while the dialog is showing. It rebuilds the lists the same way as
		// setSelectedTypeList, then updates the existing adapters in place instead of creating new
		// ones.
		if (expenseTypeBean != null && showExpenseTypeDialog != null
				&& showExpenseTypeDialog.isShowing()) {

			List<ExpenseType> selectedExpenseTypes = (expenseTypeBean
					.getUserExpenseTypes() == null) ? new ArrayList<ExpenseType>()
					: expenseTypeBean.getUserExpenseTypes();
			rearangeSelectedExpenseTypes(selectedExpenseTypes);
			
			List<ExpenseType> defaultExpenseTypes = (expenseTypeBean
					.getDefaultExpenseTypes() == null) ? new ArrayList<ExpenseType>()
					: expenseTypeBean.getDefaultExpenseTypes();
		
			mergeSelectAndDefault(selectedExpenseTypes,defaultExpenseTypes );
			
			
			SelectedExpenseTypeAdapter selectedTypeAdapter = (SelectedExpenseTypeAdapter) selectedListView
					.getAdapter();
			
			DefaultExpenseTypeAdapter defaultExpenseTypeAdapter = (DefaultExpenseTypeAdapter) defaultListView.getAdapter();
			
			selectedTypeAdapter.setExpenseTypes(selectedExpenseTypes);
			defaultExpenseTypeAdapter.setExpenseTypes(defaultExpenseTypes);
			selectedTypeAdapter.notifyDataSetChanged();
			defaultExpenseTypeAdapter.notifyDataSetChanged();
		}
	}

	 @Override
	public void onDestroy() {
		// Pairs with registerReceiver in onCreate, so the receiver lives from creation until
		// destruction of the fragment.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	 
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BUSINESS_TYPE_CHANGED");
		// The receiver is registered on the activity, not the fragment, which is why onDestroy has
		// to remove it explicitly.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Set as the type dialog's dismiss listener in showExpenseTypeDialog; dismissing has no
	 * further effect here.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
