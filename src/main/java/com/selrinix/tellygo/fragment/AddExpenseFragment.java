/*
 * Lets the user create a new expense or edit a passed-in one, then sends it to the server. The
 * expense covers amount, date, type, description, company, a business/private flag and an optional
 * receipt image. onCreate reads the arguments, and setData fills the form from them. onClick
 * handles every tap on the form and on the expense-type dialog. Server calls run as async tasks
 * that report back through the onResultListener overloads, keyed by a constant or a button id;
 * when a new image is attached, it is uploaded first and the returned file id is saved with the
 * expense. Shared preferences hold the cached type lists and the currently selected type, which
 * the dialog reads to order its lists.
 */
package com.selrinix.tellygo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.ImageViewActivity;
import com.selrinix.tellygo.adapter.DefaultExpenseTypeAdapter;
import com.selrinix.tellygo.adapter.SelectedExpenseTypeAdapter;
import com.selrinix.tellygo.asynctask.AddExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.CreateExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.GetDetailUsingOCRAsyncTask;
import com.selrinix.tellygo.asynctask.GetExpenseTypesAsyncTask;
import com.selrinix.tellygo.asynctask.UploadFileAsyncTask;
import com.selrinix.tellygo.dto.Expense;
import com.selrinix.tellygo.dto.ExpenseResponse;
import com.selrinix.tellygo.dto.ExpenseType;
import com.selrinix.tellygo.dto.ExpenseTypeBean;
import com.selrinix.tellygo.interfaces.OnDateSelectedListener;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.CircleBitmapDisplayer;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.DateTime;
import com.selrinix.tellygo.utils.DecimalDigitsInputFilter;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.image.NortavanImageListener;
import in.nortavan.utils.NortavanDataBinding;
import in.nortavan.utils.NortavanUtils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, date, result, image, event and dismiss listener, so every task, picker
 * and dialog callback lands in this class.
 */
public class AddExpenseFragment extends BaseFragment implements OnDateSelectedListener, View.OnClickListener,
		ResultCallBack, NortavanImageListener, OnEventListener, DialogInterface.OnDismissListener{
	/**
	 * Root layout that the data-binding helper reads into expense (getValueFromView) and writes
	 * back from expense (setValueToView).
	 */
	private LinearLayout parentLL;
	private EditText amountEditText,dateET,typeET,descriptionET,companyET;
	private ImageView setImageIV,clearIV;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * The expense being built and sent. In edit mode it is the same object as expenseResponse, and
	 * reInitScreen replaces it with a fresh one.
	 */
	private Expense expense = new Expense();
	private ExpenseResponse expenseResponse;

	private Dialog showExpenseTypeDialog;

	/**
	 * Local path of a newly picked image. When it is non-empty, saveExpenses uploads the image
	 * before saving the expense. setPhoto nulls it when the photo is cleared.
	 */
	private String imagePath;

	/**
	 * Set only by the OCR button and cleared when the image comes back, so OCR runs at most once
	 * per capture.
	 */
	private boolean isOcrImage;

	private ListView selectedListView, defaultListView;

	private View view;

	/**
	 * Stays -1 when the argument is absent. navigateScreens uses it to choose between going home
	 * and popping the back stack.
	 */
	private int fromScreen = -1;

	/**
	 * Remembers which button started a save, so the FILE_UPLOADED result can pass the same id on
	 * and the final result arrives under that id.
	 */
	private int saveButtonType;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment stays in add mode with an empty expense and fromScreen at
		// -1.
		if (getArguments() != null) {
			fromScreen = getArguments().getInt("FROM_SCREEN", -1);
			expenseResponse = (ExpenseResponse) getArguments().getSerializable("DATA");
			if (expenseResponse != null) {
				expense = expenseResponse;
				expense.setExpenseId(expenseResponse.getExpenseId());
			}
			
		}
		//clear previous selected object saved for expense type.
		NortavanUtils.getInstance().saveObjectToSharedPreference(getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT", null);
		// Registered on the activity and unregistered in onDestroy.
		registerReceiver();
		// First load of the type lists, with the progress indicator shown (hideProgress false).
		getExpenseTypes(false);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action must match the one added to the filter in registerReceiver.
			if(intent.getAction().equals("BUSINESS_TYPE_CHANGED")){
				// The form is cleared before the types are reloaded, so any selected type from the
				// old business type is dropped.
				reInitScreen();
				getExpenseTypes(false);
			}
		}
	};
	
	/**
	 * Offline, nothing is requested and no error is shown. The null argument means no search text,
	 * the same as an empty search in onClick.
	 */
	private void getExpenseTypes(boolean hideProgress){
		if(NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
			new GetExpenseTypesAsyncTask(getActivity(), this, null, ExpenseType.TYPE_EXPENSE,hideProgress).execute();
		}
	}
	
	/**
	 * Builds circular image options with a radius of 22 dp converted to pixels, one drawable for
	 * the loading, empty and failed states, and memory and disk caching. A non-null username
	 * installs a process-wide default Authenticator, but setPhoto, the caller shown here, passes
	 * null.
	 */
	public DisplayImageOptions getDisplayImageOption(Context context,final int defaultImageResourceId,final String username,final String password) {
		if(username!=null)
			Authenticator.setDefault (new Authenticator() {
		protected PasswordAuthentication getPasswordAuthentication() {
		    return new PasswordAuthentication (username, password.toCharArray());
		    }
		});
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImageResourceId)
				.displayer(new CircleBitmapDisplayer(NortavanUtils.getInstance().dpToPx(22, getResources()))).showImageForEmptyUri(defaultImageResourceId)
				.showImageOnFail(defaultImageResourceId).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The title reads edit or add depending on whether an expense was passed in.
		view = inflater.inflate(R.layout.add_expense_layout, container, false);
		setTitle((TextView) view.findViewById(R.id.headerTitleTV),expenseResponse==null?getResources().getString(R.string.add_expense):getResources().getString(R.string.edit_expense));
		parentLL = (LinearLayout) view.findViewById(R.id.parentLL);
		amountEditText = (EditText) view.findViewById(R.id.amountET);
		
		amountEditText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(14,2)});
		
		dateET = (EditText) view.findViewById(R.id.dateET);
		typeET = (EditText) view.findViewById(R.id.typeET);
		typeET.setOnClickListener(this);
		dateET.setOnClickListener(this);
		descriptionET= (EditText) view.findViewById(R.id.descriptionET);
		companyET= (EditText) view.findViewById(R.id.companyET);
		((Button) view.findViewById(R.id.cancelButton)).setOnClickListener(this);
		((Button) view.findViewById(R.id.saveButton)).setOnClickListener(this);
		((Button) view.findViewById(R.id.addExpenseButton)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.selectImageIV)).setOnClickListener(this);
		// Shown or hidden by setPhoto according to whether a photo is set.
		clearIV = ((ImageView) view.findViewById(R.id.clearIV));
		clearIV.setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.businessLL)).setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.privateLL)).setOnClickListener(this);
		setImageIV = (ImageView) view.findViewById(R.id.setImageIV);
		setImageIV.setOnClickListener(this);
		// Must run after every view above is found, because it writes to those fields and calls
		// focusBusiness, which looks views up in the field view.
		setData();
		return view;
	}

	@Override
	public void onClick(View view) {
		// The parameter view shadows the fragment's view field throughout this method, so every
		// findViewById here starts from the clicked view.
		switch (view.getId()) {
		case R.id.selectImageIV:
			// Copies what has been typed so far into expense before the photo chooser opens.
			NortavanDataBinding.getInstance().getValueFromView(parentLL,expense);
			MyDialog.showPhotoDailog(getActivity(),this);
			break;
		case R.id.setImageIV:
			// The tag is whatever setPhoto last stored (a local path or a server id). Only its
			// text form is passed to the viewer, and nothing opens when no photo is set.
			Object object = view.getTag();
			if(object!=null){
				Intent intent = new Intent(getActivity(),ImageViewActivity.class);
				intent.putExtra("DATA", object.toString());
				startActivity(intent);
			}
			break;
		case R.id.clearIV:
			// setPhoto(null) also nulls imagePath, so the next save skips the upload, and the
			// receipt id is cleared so no old receipt is kept.
			setPhoto(null);
			expense.setReceiptPicId(null);
			break;
		case R.id.dateET:
			// The clicked view is dateET itself, and View.findViewById returns the view itself
			// when the id matches.
			String displayDate = ((EditText) view.findViewById(R.id.dateET)).getText().toString();
			// Defaults to now, so an empty field or a parse failure both open the picker at the
			// current time.
			long selectedDate = System.currentTimeMillis();
			try {
				if (TextUtils.isEmpty(displayDate))
					selectedDate = System.currentTimeMillis();
				else
					selectedDate = DateTime.getInMillies(displayDate, Constants.DISPLAY_DATE);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DatePickerFragment fromFragment = DatePickerFragment.getInstance(false, false, selectedDate);
			// The view id comes back in setDate, which uses it to pick the field to fill.
			fromFragment.setViewId(R.id.dateET);
			fromFragment.setOnDateSelectedListener(this);
			fromFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
			break;
		case R.id.typeET:
			// The field is about to be overwritten by a new dialog, so an open one is closed
			// first. Closing it also triggers onDismiss and a type reload.
			if (showExpenseTypeDialog != null && showExpenseTypeDialog.isShowing())
				showExpenseTypeDialog.dismiss();
			showExpenseTypeDialog(getActivity());
			break;
		case R.id.businessLL:
			focusBusiness();
			break;
		case R.id.privateLL:
			focusPrivate();
			break;
		case R.id.addExpenseButton:
			NortavanDataBinding.getInstance().getValueFromView(parentLL,expense);
			// The result for this button id resets the form for another entry, instead of leaving
			// the screen.
			saveExpenses(R.id.addExpenseButton);
			break;
		case R.id.searchFocusIV:
			// An empty search is sent as null, which requests the unfiltered list.
			String searchString = ((EditText) showExpenseTypeDialog.findViewById(R.id.searchET)).getText().toString();
			if(NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
			new GetExpenseTypesAsyncTask(getActivity(), this, TextUtils.isEmpty(searchString)?null:searchString, ExpenseType.TYPE_EXPENSE,false).execute();
			NortavanUtils.getInstance().hideKeyboard(getActivity(), view);
			break;
		case R.id.addNormalIV:
			((RelativeLayout) showExpenseTypeDialog.findViewById(R.id.searchRL)).setVisibility(View.GONE);
			((RelativeLayout) showExpenseTypeDialog.findViewById(R.id.addExpenseRL)).setVisibility(View.VISIBLE);
			break;
		case R.id.addFocusIV:
			String expenseTypeAdd = ((EditText) showExpenseTypeDialog.findViewById(R.id.addExpenseET)).getText().toString();
			if(TextUtils.isEmpty(expenseTypeAdd)){
				onErrorListener("Please add expense type.");
			}else{
				ExpenseType expenseType = new ExpenseType();
				expenseType.setExpenseName(expenseTypeAdd);
				expenseType.setType(ExpenseType.TYPE_EXPENSE);
				// Type code 1 marks a user-created type. The ADDED result checks it to keep the
				// dialog open and clear the input, instead of selecting the new type.
				expenseType.setExpenseType(1);
				if(NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
					new CreateExpenseAsyncTask(getActivity(), this, expenseType).execute();
				NortavanUtils.getInstance().hideKeyboard(getActivity(), view);
			}

			break;
		case R.id.searchNormalIV:
			((RelativeLayout) showExpenseTypeDialog.findViewById(R.id.searchRL)).setVisibility(View.VISIBLE);
			((RelativeLayout) showExpenseTypeDialog.findViewById(R.id.addExpenseRL)).setVisibility(View.GONE);
			break;
		case R.id.cancelButton:
			navigateScreens();
			break;
		case R.id.saveButton:
			NortavanDataBinding.getInstance().getValueFromView(parentLL,expense);
			saveExpenses(R.id.saveButton);
			break;	
		}
		// Runs after every case, using the clicked view.
		NortavanUtils.getInstance().hideKeyboard(getActivity(), view);
	}

	/**
	 * Replaces the container without adding to the back stack, so back does not return to this
	 * form.
	 */
	private void navigateToViewScreens(Expense expense){
		Bundle bundle = new Bundle();
		bundle.putSerializable("DATA", expense);
		Fragment fragment = new ViewExpenseFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}
	
	private void navigateScreens() {
		// With fromScreen set but an empty back stack, cancel does nothing.
		if (fromScreen == -1) {
			Utils.navigateTo(Constants.HOME, getActivity());
		} else {
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}
	
	/**
	 * Needs at least one of amount, date or type. The expense is marked completed only when all
	 * three are present. For example, amount 12.50 with no date and a type set saves with
	 * completed false, while all three empty shows an error and sends nothing.
	 */
	private void saveExpenses(int buttonId){
		String description = descriptionET.getText().toString();
		String company = companyET.getText().toString();
		String amountString = amountEditText.getText().toString();
		String date = dateET.getText().toString();
		// Only presence matters here; the text is just a non-empty marker for the checks below.
		String type = expense.getExpenseTypeId()==null?"":"contains type";
		// Stored before any upload, because the upload result continues the save later.
		saveButtonType = buttonId;
		if(TextUtils.isEmpty(amountString) && TextUtils.isEmpty(date) && TextUtils.isEmpty(type)){
			onErrorListener("Fill at least one field to save the expense.");
		}else{
			expense.setCompleted(true);
			if(TextUtils.isEmpty(amountString) || TextUtils.isEmpty(date) || TextUtils.isEmpty(type)){
				expense.setCompleted(false);
			}
			// An empty amount is stored as null rather than zero. The date is not read here: it is
			// set on expense by setDate or by the earlier binding.
			expense.setAmount(TextUtils.isEmpty(amountString)?null:Double.parseDouble(amountString));
			expense.setDescription(description);
			expense.setCompany(company);
			if(NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
				// With a new image, the expense itself is saved only after FILE_UPLOADED reports
				// the file id. Offline, neither call is made and nothing is reported.
				if(TextUtils.isEmpty(imagePath)){
					new AddExpenseAsyncTask(getActivity(), this, expense,buttonId).execute();
				}else{
					List<Object> list = new ArrayList<Object>();
					list.add(imagePath);
					new UploadFileAsyncTask(getActivity(), this,list,Constants.FILE_UPLOADED).execute();
				}
			}
		}
	}
	
	/**
	 * Highlights business, dims private and sets the type. expenseVia is switched to the business
	 * value only when it is null or one of the two plain business/private values; any other value
	 * is kept.
	 */
	private void focusBusiness(){
		((TextView) view.findViewById(R.id.businessText)).setTextColor(getResources().getColor(R.color.text_normal));
		((ImageView) view.findViewById(R.id.businessDotIV)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.privateText)).setTextColor(getResources().getColor(R.color.gray));
		((ImageView) view.findViewById(R.id.privateDotIV)).setVisibility(View.INVISIBLE);
		expense.setType(Constants.BUSINESS);
		expense.setExpenseVia(isPublicPrivate(expense)?Constants.EXPENSE_VIA_BUSINESS:expense.getExpenseVia());
	}
	
	/**
	 * Mirror of focusBusiness: expenseVia becomes the private value only when it is null or one of
	 * the two plain values.
	 */
	private void focusPrivate(){
		((TextView) view.findViewById(R.id.businessText)).setTextColor(getResources().getColor(R.color.gray));
		((ImageView) view.findViewById(R.id.businessDotIV)).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.privateText)).setTextColor(getResources().getColor(R.color.text_normal));
		((ImageView) view.findViewById(R.id.privateDotIV)).setVisibility(View.VISIBLE);	
		expense.setType(Constants.PRIVATE);
		expense.setExpenseVia(isPublicPrivate(expense)?Constants.EXPENSE_VIA_PRIVATE:expense.getExpenseVia());
	}
	
	/**
	 * True for null or either plain via value, meaning the via can follow the business/private
	 * choice.
	 */
	private boolean isPublicPrivate(Expense expense){
		return (expense.getExpenseVia()==null || expense.getExpenseVia().equals(Constants.EXPENSE_VIA_PRIVATE) || expense.getExpenseVia().equals(Constants.EXPENSE_VIA_BUSINESS))?true:false;
	}
	
	private void setData(){
		// Each required field gets a red asterisk after its hint.
		setHint(amountEditText,getResources().getString(R.string.amount));
		setHint(dateET,getResources().getString(R.string.date));
		setHint(typeET,getResources().getString(R.string.type));
		// Edit mode: the add-another button is hidden, and the current type is stored as the
		// selected type so the type dialog lists it first.
		if(expenseResponse!=null){
			((Button) view.findViewById(R.id.addExpenseButton)).setVisibility(View.GONE);
			ExpenseType expenseType = new ExpenseType();
			expenseType.setExpenseTypeId(expenseResponse.getExpenseTypeId());
			expenseType.setExpenseName(expenseResponse.getExpenseName());
			NortavanUtils.getInstance().saveObjectToSharedPreference(getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT", expenseType);
			descriptionET.setText(TextUtils.isEmpty(expenseResponse.getDescription())?"":expenseResponse.getDescription());
			companyET.setText(TextUtils.isEmpty(expenseResponse.getCompany())?"":expenseResponse.getCompany());
			amountEditText.setText(expenseResponse.getAmount()==null?"":NortavanUtils.getInstance().getTwoDiditAfterPoint(expenseResponse.getAmount()));
			typeET.setText(TextUtils.isEmpty(expenseResponse.getExpenseName())?"":expenseResponse.getExpenseName());
			try {
				// Converts the server's UTC date to display format; on a parse failure the date
				// field stays blank.
				dateET.setText(TextUtils.isEmpty(expenseResponse.getDate())?"":DateTime.getDateFromUTC(expenseResponse.getDate(),Constants.SERVER_DATE,Constants.DISPLAY_DATE));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// An unknown or missing type falls back to business, the same as a new expense.
			if(expenseResponse.getType()!=null && expenseResponse.getType().equals(Constants.BUSINESS)){
				focusBusiness();
			}else if(expenseResponse.getType()!=null && expenseResponse.getType().equals(Constants.PRIVATE)){
				focusPrivate();
			}else{
				focusBusiness();
			}
			// Passes the stored receipt id; a non-String value leaves imagePath unset, so saving
			// without a new image uploads nothing.
			setPhoto(expenseResponse.getReceiptPicId());
		}else{
			focusBusiness();
		}
	}



	private void setHint(EditText editText,String hintString){
		String star = "<font color='#EE0000'>*</font>";
	    // The hint text is parsed as HTML so the asterisk can take its own colour.
	    editText.setHint(Html.fromHtml(hintString+" "+star));
	}


	@Override
	public void onEvent(int viewId) {
		// The OCR button captures from the camera like the capture button but sets isOcrImage, and
		// each capture call returns the path stored in imagePath.
		switch (viewId) {
		case R.id.ocrButton:
			isOcrImage = true;
			imagePath = NortavanImage.getInstance().captureImageFromCamera(getActivity());
			break;
		case R.id.galleryButton:
			isOcrImage = false;
			imagePath = NortavanImage.getInstance().captureImageFromSdCard(getActivity());
			break;
		case R.id.capturfeButton:
			isOcrImage = false;
			imagePath = NortavanImage.getInstance().captureImageFromCamera(getActivity());
			break;
		}
	}	
	@Override
	public void onEvent(int viewId, Object object) {
		// Only results from taking or selecting a picture are handled; other ids are ignored.
		if(viewId == NortavanImage.TAKE_PICTURE || viewId == NortavanImage.SELECT_FILE){
			setPhoto(object);
			if(isOcrImage){
				isOcrImage = false;
				performOcrTask();
			}
		}
	}
	
	private void performOcrTask(){
		// Removes any earlier result file before the task writes a new one under the same name.
		getActivity().deleteFile("result.txt");
		if(NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
		new GetDetailUsingOCRAsyncTask(getActivity(), this).execute(imagePath,"result.txt");
	}

	private void setPhoto(Object object){
		clearIV.setVisibility(object==null?View.GONE:View.VISIBLE);
		// Only null or a String path changes imagePath; a server id just sets the tag and the
		// image.
		if(object==null || object instanceof String){
			imagePath = object!=null?object.toString():null;
		}
		setImageIV.setTag(object);
		ImageLoader.getInstance().displayImage(NortavanUtils.getInstance().getImageFullPath(object,Constants.FILE_ID), setImageIV,getDisplayImageOption(getActivity(),R.drawable.rounded_image,null, null), animateFirstListener);	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored.
		if (resultCode == Activity.RESULT_OK && (requestCode == NortavanImage.SELECT_FILE || requestCode == NortavanImage.TAKE_PICTURE)) {
			// imagePath can be null if the fragment was recreated while the camera or gallery was
			// open. Restore it from the path NortavanImage saved.
			if(imagePath==null){
				imagePath = NortavanUtils.getInstance().getFromSharedPreference(getActivity(), NortavanImage.IMAGE_PATH);
			}
			// Hands the picked image and the restored path to the image helper, with this fragment
			// as its listener.
			NortavanImage.getInstance().saveOnActivityResult(getActivity(), this,imagePath,requestCode, data);
		}
	}

	@Override
	public void onResultListener(Object object) {
		if (object instanceof Expense) {
			// The message depends on whether the last save marked the expense completed.
			MyDialog.showToastCommonDailog(getActivity(), expense.isCompleted()?getResources().getString(R.string.expense_added_successfully):getResources().getString(R.string.incomplete_expense_added_successfully));
		}
	}
	@Override
	public void onResultListener(Object object,int type){
		// The type is a result constant or, for saves, the id of the button that started them.
		switch (type) {
		case Constants.DELETED:
			// Clears the type field and rebuilds the dialog lists from the cache.
			setExpenseTypeId(null);
			setSelectedTypeList();
			break;
		case Constants.UPDATED:
			// An updated type is handled exactly like an added one.
			onResultListener(object, Constants.ADDED);
			break;
		case Constants.ADDED:
			ExpenseType expenseType = (ExpenseType) object;
			// A chosen type is selected and the dialog closes. A user-created type (code 1) only
			// clears the input and refreshes the lists.
			if(expenseType.getExpenseType()!=1){
				NortavanUtils.getInstance().saveObjectToSharedPreference(getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT", object);
				setExpenseTypeId(expenseType);
				showExpenseTypeDialog.dismiss();
			}else{
				((EditText) showExpenseTypeDialog.findViewById(R.id.addExpenseET)).setText("");
				refreshTypeLists();
			}
			// Only an explicit false allowable switches to private; null or true gives business.
			if(expenseType.getAllowable()!=null && !expenseType.getAllowable())
				focusPrivate();
			else
				focusBusiness();
			break;
		case Constants.GET:
			// The search box is cleared so it matches the unfiltered lists just fetched.
			if(showExpenseTypeDialog!=null && showExpenseTypeDialog.isShowing()){
				((EditText) showExpenseTypeDialog.findViewById(R.id.searchET)).setText("");
			}
			refreshTypeLists();
			break;
		case Constants.SELECTED:
			expenseType = (ExpenseType) object;
			NortavanUtils.getInstance().saveObjectToSharedPreference(getActivity(), "SELECTED_EXPENSE_TYPE_OBJECT", object);
			setExpenseTypeId(expenseType);
			if(expenseType.getAllowable()!=null && !expenseType.getAllowable())
				focusPrivate();
			else
				focusBusiness();
			showExpenseTypeDialog.dismiss();
			break;
		case Constants.OCR_SUCCESS:
			// Fills both the expense and the field; a null amount leaves the field empty.
			Double amount = Utils.getAmountFromOcrDetail(getActivity());
			expense.setAmount(amount);
			amountEditText.setText(amount==null?"":amount.toString());
			break;
		case R.id.addExpenseButton:
			MyDialog.showToastCommonDailog(getActivity(), expense.isCompleted()?getResources().getString(R.string.expense_added_successfully):getResources().getString(R.string.incomplete_expense_added_successfully));
			// Keeps the screen open and clears it for the next expense.
			reInitScreen();
			break;
		case R.id.saveButton:
			MyDialog.showToastCommonDailog(getActivity(), expense.isCompleted()?getResources().getString(R.string.expense_added_successfully):getResources().getString(R.string.incomplete_expense_added_successfully));
			// Shows the saved expense in place of this form.
			navigateToViewScreens(expense);
			break;
		case Constants.FILE_UPLOADED:
			if(object instanceof List<?>){
				// The first returned id becomes the receipt, and the save then runs with the
				// button remembered in saveButtonType.
				List<Long> ids = (List<Long>) object;
				expense.setReceiptPicId(ids.get(0));
				if(NortavanUtils.getInstance().isNetworkAvailable(getActivity()))
					new AddExpenseAsyncTask(getActivity(), this, expense,saveButtonType).execute();
			}
			break;
		}
	}
	

	
	private void reInitScreen(){
		// A fresh expense is created first, so focusBusiness and the binding below write into the
		// new object, not the saved one.
		expense = new Expense();
		focusBusiness();
		NortavanDataBinding.getInstance().setValueToView(parentLL,expense);
		amountEditText.setText("");
		dateET.setText("");
		typeET.setText("");
		descriptionET.setText("");
		companyET.setText("");
		setExpenseTypeId(null);
		setPhoto(null);
		((Button) view.findViewById(R.id.addExpenseButton)).setVisibility(View.VISIBLE);
	}

	/*
	 * Set with selected ExpenseTypeId. Passing null clears the selected type.
	 */
	private void setExpenseTypeId(ExpenseType expenseType){
		// Clearing the id also makes saveExpenses treat the type as missing.
		expense.setExpenseTypeId(expenseType==null?null:expenseType.getExpenseTypeId());
		typeET.setText(expenseType==null?"":expenseType.getExpenseName());
	}
	
	private void reInitExpenseType(){
		// Clears the selected type when its id is absent from the cached user types. A missing
		// cache, or a missing list, also clears it, since isToReset starts true.
		if(expense.getExpenseTypeId()!=null){
			boolean isToReset = true;
			ExpenseTypeBean expenseTypesBean = NortavanUtils.getInstance().getObjectFromSharedPreference(getActivity(),"EXPENSE_TYPES_BEAN", ExpenseTypeBean.class);
			if(expenseTypesBean!=null){
				List<ExpenseType> expenseTypes = expenseTypesBean.getUserExpenseTypes(); 
				if(expenseTypes!=null){
					for(ExpenseType expenseTypeTemp:expenseTypes){
						if(expenseTypeTemp.getExpenseTypeId().equals(expense.getExpenseTypeId())){
							isToReset = false;
							break;
						}
					}
				}
			}
			if(isToReset){
				setExpenseTypeId(null);
			}
				
		}
	}

	@Override
	public void onErrorListener(Object object) {
		// Null errors are ignored; any other object is shown as a toast.
		if(object!=null)
		Toast.makeText(getActivity(), object.toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setDate(long inMillies, int viewId) {
		switch (viewId) {
		case R.id.dateET:
			try {
				// The field gets display format while expense gets the server format in UTC. On
				// failure the error is logged and both stay unchanged.
				String displayDate = DateTime.getFromMillies(inMillies, Constants.DISPLAY_DATE);
				((EditText) view.findViewById(R.id.dateET)).setText(displayDate);
				expense.setDate(DateTime.getFromMilliesInUTC(inMillies,Constants.SERVER_DATE));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void showExpenseTypeDialog(final Context context) {
		 showExpenseTypeDialog = new Dialog(context);
		 // requestFeature must run before setContentView, or Android rejects it.
		 showExpenseTypeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		 showExpenseTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		 showExpenseTypeDialog.setContentView(R.layout.expense_type_layout);
		 // Touching outside does not close the dialog; only the close icon or a selection does,
		 // and each close reloads types through onDismiss.
		 showExpenseTypeDialog.setCanceledOnTouchOutside(false);
		 showExpenseTypeDialog.setOnDismissListener(this);

		 setSelectedTypeList();

		 showExpenseTypeDialog.findViewById(R.id.searchNormalIV).setOnClickListener(this);
		 showExpenseTypeDialog.findViewById(R.id.searchFocusIV).setOnClickListener(this);
		 showExpenseTypeDialog.findViewById(R.id.addNormalIV).setOnClickListener(this);
		 showExpenseTypeDialog.findViewById(R.id.addFocusIV).setOnClickListener(this);
		 
		 ((ImageView) showExpenseTypeDialog.findViewById(R.id.closeIV)).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 showExpenseTypeDialog.dismiss();
			 }
		 });
		showExpenseTypeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; 
		 showExpenseTypeDialog.show();
		 
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
		// The width is set after show(), as the display width minus 80 pixels, and the height
		// wraps the content.
		int width = display.getWidth()-80;  
		int height = display.getHeight()-200;
		showExpenseTypeDialog.getWindow().setLayout(width,WindowManager.LayoutParams.WRAP_CONTENT );
	}

	/**
	 * Does nothing without cached types or a dialog. The top list gets user types with the
	 * selected one first followed by all defaults; the bottom list gets the defaults alone.
	 */
	private void setSelectedTypeList() {
		ExpenseTypeBean expenseTypesBean = NortavanUtils.getInstance().getObjectFromSharedPreference(getActivity(),"EXPENSE_TYPES_BEAN", ExpenseTypeBean.class);
		if(expenseTypesBean!=null && showExpenseTypeDialog!=null){
			selectedListView = (ListView) showExpenseTypeDialog.findViewById(R.id.selectedTypeListView);
			defaultListView = (ListView) showExpenseTypeDialog.findViewById(R.id.defaultTypeListView);
			// A missing list becomes an empty one, so the adapters never receive null.
			List<ExpenseType> expenseTypes = expenseTypesBean.getUserExpenseTypes()==null?new ArrayList<ExpenseType>():expenseTypesBean.getUserExpenseTypes();
			rearangeSelectedExpenseTypes(expenseTypes);
			List<ExpenseType> expenseTypesDefault = expenseTypesBean.getDefaultExpenseTypes()==null?new ArrayList<ExpenseType>():expenseTypesBean.getDefaultExpenseTypes();
		
			mergeSelectAndDefault(expenseTypes, expenseTypesDefault);
		
			selectedListView.setAdapter(new SelectedExpenseTypeAdapter(getActivity(), ExpenseType.TYPE_EXPENSE, this, 0,expenseTypes));
			defaultListView.setAdapter(new DefaultExpenseTypeAdapter(getActivity(), this,0, expenseTypesDefault));
		}
	}

	/**
	 * Appends every default to the user list, flags each as default and draws a line above the
	 * first. For example, user [X] and defaults [A, B] become [X, A(line), B].
	 */
	private void mergeSelectAndDefault(List<ExpenseType> expenseTypes,
			List<ExpenseType> expenseTypesDefault) {
		int i=0;
		// The defaults are changed in place, so the second adapter sees the same flags.
		for (ExpenseType expenseType : expenseTypesDefault) {
			if(i==0)
				expenseType.setShowLine(true);
			i++;
			expenseType.setDefaultExpenseType(true);
			expenseTypes.add(expenseType);
		}
	}

	/**
	 * Moves the first type matching the stored selection to the front; [X, Y, Z] with Y selected
	 * becomes [Y, X, Z]. With no stored selection the order is kept.
	 */
	private void rearangeSelectedExpenseTypes(List<ExpenseType> expenseTypes) {
		ExpenseType selectedObject = NortavanUtils.getInstance().getObjectFromSharedPreference(getActivity(),"SELECTED_EXPENSE_TYPE_OBJECT", ExpenseType.class);
		if(selectedObject!=null){
			for(int i=0;i<expenseTypes.size();i++){
				ExpenseType expenseTypeTemp = expenseTypes.get(i);
				if(expenseTypeTemp.getExpenseTypeId().equals(selectedObject.getExpenseTypeId())){
					expenseTypes.remove(i);
					expenseTypes.add(0, expenseTypeTemp);
					break;
				}
			}
		}
	}
	
	/**
	 * Only while the dialog is showing. It reuses the adapters installed by setSelectedTypeList
	 * and swaps in freshly ordered lists, rather than building new adapters.
	 */
	private void refreshTypeLists() {
		ExpenseTypeBean expenseTypesBean = NortavanUtils.getInstance().getObjectFromSharedPreference(getActivity(),"EXPENSE_TYPES_BEAN", ExpenseTypeBean.class);
		if(expenseTypesBean!=null && showExpenseTypeDialog!=null && showExpenseTypeDialog.isShowing()){
			List<ExpenseType> expenseTypes = expenseTypesBean.getUserExpenseTypes()==null?new ArrayList<ExpenseType>():expenseTypesBean.getUserExpenseTypes();
			rearangeSelectedExpenseTypes(expenseTypes);
			List<ExpenseType> expenseTypesDefault = expenseTypesBean.getDefaultExpenseTypes()==null?new ArrayList<ExpenseType>():expenseTypesBean.getDefaultExpenseTypes();
			mergeSelectAndDefault(expenseTypes, expenseTypesDefault);
			SelectedExpenseTypeAdapter selectedExpenseTypeAdapter = (SelectedExpenseTypeAdapter) selectedListView.getAdapter();
			DefaultExpenseTypeAdapter defaultExpenseTypeAdapter= (DefaultExpenseTypeAdapter) defaultListView.getAdapter();
			
			selectedExpenseTypeAdapter.setExpenseTypes(expenseTypes);
			defaultExpenseTypeAdapter.setExpenseTypes(expenseTypesDefault);
			selectedExpenseTypeAdapter.notifyDataSetChanged();
			defaultExpenseTypeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Closing the type dialog reloads the types, with hideProgress set to true.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reload expense types once the type dialog closes
		getExpenseTypes(true);
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BUSINESS_TYPE_CHANGED");
		// Registered on the activity, so it is the activity that must unregister it.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Unregisters before the parent's onDestroy runs.
		if(receiver!=null)
			getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
