/*
 * Drives the home screen's quick expense capture. The camera and OCR buttons create an incomplete
 * Expense and take a photo, and the location button creates one and fetches nearby places. Results
 * come back through onActivityResult and onEvent, then through onResultListener in steps: the
 * image is uploaded, the returned picture id goes into the expense, OCR may fill in the amount,
 * and AddExpenseAsyncTask saves it. The expense and imagePath fields carry one flow's state
 * between these callbacks, so a new button press replaces them. A broadcast receiver registered in
 * onCreate and removed in onDestroy keeps the incomplete-expense count and the shadow overlay
 * current.
 */
package com.selrinix.tellygo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.BaseActivity;
import com.selrinix.tellygo.activity.HomeActivity;
import com.selrinix.tellygo.adapter.NearByLocationAdapter;
import com.selrinix.tellygo.asynctask.AddExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.GetDetailUsingOCRAsyncTask;
import com.selrinix.tellygo.asynctask.GetInCompleteExpenseAsyncTask;
import com.selrinix.tellygo.asynctask.GetNearByLocationAsynctask;
import com.selrinix.tellygo.asynctask.UploadFileAsyncTask;
import com.selrinix.tellygo.dto.Expense;
import com.selrinix.tellygo.dto.ExpenseFilter;
import com.selrinix.tellygo.dto.Location;
import com.selrinix.tellygo.dto.NearByLocation;
import com.selrinix.tellygo.interfaces.OnEventListener;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.DateTime;
import com.selrinix.tellygo.utils.MyDialog;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.image.NortavanImage;
import in.nortavan.image.NortavanImageListener;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler, image listener (onEvent) and task callback (onResultListener,
 * onErrorListener) for every task it starts.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnEventListener, NortavanImageListener, ResultCallBack {
    /**
     * Root view from onCreateView. The receiver checks it for null because it is registered in
     * onCreate, before any view exists.
     */
    private View view;
    /**
     * Path of the photo being captured. It is set when the camera starts, replaced by the saved
     * path in onEvent, and later used as the OCR input.
     */
    private String imagePath;
    private RelativeLayout shadowRL;
    /**
     * Expense of the current capture flow. Each capture button makes a new one, and the later
     * callbacks fill it in and save it.
     */
    private Expense expense;
    /**
     * Nearby-location dialog currently or last shown; a new result dismisses the old one before
     * another is built.
     */
    private Dialog showLocationDialog;
    /**
     * Handles three actions. INCOMPLETE_COUNT redraws the count from the current view,
     * REFRESH_SHADOW shows or hides the overlay, and BUSINESS_TYPE_CHANGED fetches the count again
     * from the server.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("INCOMPLETE_COUNT")){
                if (view!=null){
                    setIncompleteCount(view);
                }
            }else if (intent.getAction().equals("REFRESH_SHADOW")){
                // A missing DATA extra counts as false, so the overlay is hidden.
                boolean showShadow = intent.getBooleanExtra("DATA",false);
                if (showShadow){
                    shadowRL.setVisibility(View.VISIBLE);
                }else {
                    shadowRL.setVisibility(View.GONE);
                }
            }else if (intent.getAction().equals("BUSINESS_TYPE_CHANGED")){
                getIncompleteCount();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A capture flow started before the fragment was recreated (the camera was open) goes on
        // with its expense.
        if (savedInstanceState != null) {
            expense = (Expense) savedInstanceState.getSerializable("EXPENSE");
        }
        // Both calls use the host activity, which is already attached in onCreate; the
        // registration here pairs with the unregister in onDestroy.
        checkForLocation();
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXPENSE", expense);
    }

    /**
     * Asks HomeActivity to start tracking when either stored coordinate is missing or empty. With
     * both present, or with another host activity, it does nothing.
     */
    private void checkForLocation() {
        String lat = NortavanUtils.getInstance().getFromSharedPreference(getActivity(),"LATITUDE");
        String lng = NortavanUtils.getInstance().getFromSharedPreference(getActivity(),"LONGITUDE");
        if (TextUtils.isEmpty(lat)||TextUtils.isEmpty(lng)){
            if (getActivity() instanceof HomeActivity){
                ((HomeActivity)getActivity()).trackLocation();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        setTitle(((TextView) view.findViewById(R.id.headerTitleBoldTV)), getResources().getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.headerTitleBoldTV)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.headerTitleTV)).setVisibility(View.GONE);

        view.findViewById(R.id.addExpense).setOnClickListener(this);
        view.findViewById(R.id.viewExpense).setOnClickListener(this);
        view.findViewById(R.id.addIncome).setOnClickListener(this);
        view.findViewById(R.id.viewIncome).setOnClickListener(this);
        view.findViewById(R.id.tagYourLocation).setOnClickListener(this);
        view.findViewById(R.id.yourTaxableIncome).setOnClickListener(this);
        view.findViewById(R.id.cameraButton).setOnClickListener(this);
        view.findViewById(R.id.ocrButton).setOnClickListener(this);


        // Shows the locally held count at once, then starts a server refresh when the network is
        // up.
        setIncompleteCount(view);
        getIncompleteCount();
        shadowRL = (RelativeLayout) view.findViewById(R.id.shadowRL);
        // The overlay's id matches no case in onClick, so taps on it fall to the default branch
        // and go to HomeActivity.
        shadowRL.setOnClickListener(this);
        // Passes true to sendShadowBroadcast when the host's headerTitle is null or empty, and
        // false otherwise.
        if (getActivity()!=null && getActivity() instanceof BaseActivity){
            String headerTitle = ((BaseActivity)getActivity()).headerTitle;
            ((BaseActivity)getActivity()).sendShadowBroadcast(TextUtils.isEmpty(headerTitle)?true:false);
        }

        return view;
    }

    /**
     * Skipped without a network connection. Otherwise it queries with a default ExpenseFilter and
     * reports back through this fragment's callbacks.
     */
    private void getIncompleteCount() {
        if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
            new GetInCompleteExpenseAsyncTask(getActivity(),this,new ExpenseFilter(),true).execute();
        }
    }

    @Override
    public void onClick(View view) {
        // Camera and OCR differ only in expenseVia, which later decides whether the uploaded image
        // goes through OCR before the expense is saved.
        switch (view.getId()){
            case R.id.cameraButton:
                expense = new Expense();
                expense.setExpenseVia(Constants.EXPENSE_VIA_CAMERA);
                expense.setCompleted(false);
                // The date is the current time, formatted in UTC with the server date pattern.
                expense.setDate(DateTime.getFromMilliesInUTC(System.currentTimeMillis(), Constants.SERVER_DATE));
                // If the fragment is recreated while the camera is open, imagePath starts out
                // null, and onActivityResult then falls back to the path stored in shared
                // preferences.
                imagePath = NortavanImage.getInstance().captureImageFromCamera(getActivity());
                break;
            case R.id.ocrButton:
                expense = new Expense();
                expense.setExpenseVia(Constants.EXPENSE_VIA_OCR);
                expense.setCompleted(false);
                expense.setDate(DateTime.getFromMilliesInUTC(System.currentTimeMillis(),Constants.SERVER_DATE));
                imagePath = NortavanImage.getInstance().captureImageFromCamera(getActivity());
                break;
            case R.id.tagYourLocation:
                // Needs both a network connection and location permission; when either check
                // fails, the click creates no expense.
                if (NortavanUtils.getInstance().isNetworkAvailable(getActivity()) && NortavanUtils.getInstance().giveLocationPermission(getActivity())){
                    checkForLocation();
                    expense = new Expense();
                    expense.setExpenseVia(Constants.EXPENSE_VIA_LOCATION);
                    expense.setCompleted(false);
                    expense.setDate(DateTime.getFromMilliesInUTC(System.currentTimeMillis(), Constants.SERVER_DATE));
                    // Nearby places come back as a NearByLocation in onResultListener, which opens
                    // the picker dialog.
                    new GetNearByLocationAsynctask(getActivity(),this).execute();
                }
                break;
            default:
                // Every other registered view, including the shadow overlay, is handled by
                // HomeActivity.
                if (getActivity() instanceof  HomeActivity){
                    ((HomeActivity)getActivity()).onClick(view);
                }
                break;
        }
    }

    @Override
    public void onEvent(int requestCode) {

    }

    @Override
    public void onEvent(int requestCode, Object requestData) {
        // Runs once the camera or file image has been saved; requestData holds its path. The
        // upload result returns with FILE_UPLOADED to the two-argument onResultListener.
        if (requestCode==NortavanImage.TAKE_PICTURE || requestCode == NortavanImage.SELECT_FILE){
            imagePath = requestData!=null?requestData.toString():null;
            if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
                List fileList = new ArrayList();
                fileList.add(imagePath);
                new UploadFileAsyncTask(getActivity(),this,fileList , Constants.FILE_UPLOADED).execute();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera or place search leaves the
        // expense unsaved.
        if (resultCode== Activity.RESULT_OK){
            if (requestCode==NortavanImage.SELECT_FILE || requestCode == NortavanImage.TAKE_PICTURE){
                // imagePath is null after recreation, so the path the image library stored in
                // preferences is used instead.
                if (imagePath==null){
                    imagePath = NortavanUtils.getInstance().getFromSharedPreference(getActivity(),NortavanImage.IMAGE_PATH);
                }
                // This fragment is passed as the listener, so the saved image arrives in onEvent.
                NortavanImage.getInstance().saveOnActivityResult(getActivity(),this,imagePath,requestCode,data);
            }else if (requestCode==Constants.IS_FROM_MAP){
                Double latitude = data.getDoubleExtra("LATITUDE",0.0);
                Double longitude = data.getDoubleExtra("LONGITUDE", 0.0);
                String address = data.getStringExtra("DATA");
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i("", status.getStatusMessage());

            } else if (resultCode != Activity.RESULT_CANCELED && requestCode == Constants.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                // The place picked in the screen opened by googlePlaceSearch. Its name (or an
                // empty string) and its coordinates complete the location expense, which is then
                // saved.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                if (place!=null){
                    LatLng latLng = place.getLatLng();
                    expense.setLocation(TextUtils.isEmpty(place.getName())?"":place.getName().toString());
                    expense.setLocationLat(latLng.latitude);
                    expense.setLocationLng(latLng.longitude);
                    if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
                        new AddExpenseAsyncTask(getActivity(),this,expense,false).execute();
                    }
                }
            }
        }
    }

    @Override
    public void onResultListener(Object data) {
        // An Expense result means AddExpenseAsyncTask has finished. The count is refreshed, and
        // the message depends on whether the current flow is the location one.
        if (data instanceof Expense){
            getIncompleteCount();
            MyDialog.showToastCommonDailog(getActivity(), expense.getExpenseVia()!=null && expense.getExpenseVia().equals(Constants.EXPENSE_VIA_LOCATION)?
                    getResources().getString(R.string.added_location_msg):getResources().getString(R.string.incomplete_expense_added_successfully));
        }else if (data instanceof NearByLocation){
            // Keeps at most one picker dialog on screen.
            if (showLocationDialog!=null && showLocationDialog.isShowing()){
                showLocationDialog.dismiss();
            }
            NearByLocation nearByLocation = (NearByLocation) data;
            showLocationDialog(getActivity(),nearByLocation);
        }
    }

    @Override
    public void onResultListener(Object data, int requestCode) {
        // Chains the capture flow. FILE_UPLOADED stores the picture id and then either runs OCR or
        // saves the expense, and OCR_SUCCESS sets the parsed amount and saves only OCR-flow
        // expenses.
        switch (requestCode){
            case Constants.FILE_UPLOADED:
                if (data instanceof List){
                    // Only the first id is used, since a single file was uploaded.
                    List<Long> picIds = (List<Long>) data;
                    expense.setReceiptPicId(picIds.get(0));
                    if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
                        if (expense.getExpenseVia().equals(Constants.EXPENSE_VIA_OCR)){
                            performOcrTask();
                        }else {
                            new AddExpenseAsyncTask(getActivity(),this,expense,false).execute();
                        }
                    }
                }
                break;

            case Constants.OCR_SUCCESS:
                // The amount is read by Utils from the stored OCR detail, not from this callback's
                // data.
                Double amount = Utils.getAmountFromOcrDetail(getActivity());
                expense.setAmount(amount);
                if (expense.getExpenseVia().equals(Constants.EXPENSE_VIA_OCR)){
                    new AddExpenseAsyncTask(getActivity(),this,expense,false).execute();
                }
                break;
        }
    }

    private void performOcrTask() {
       // Deletes the previous result.txt first, since the OCR task is given that same file name
       // for its output along with imagePath.
       getActivity().deleteFile("result.txt");
        if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
            new GetDetailUsingOCRAsyncTask(getActivity(),this).execute(imagePath, "result.txt");
        }
    }

    @Override
    public void onErrorListener(Object data) {
        // Null errors are ignored; anything else is shown as its toString in a short toast.
        if (data!=null){
            Toast.makeText(getActivity(),data.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists at most the first three nearby results, plus a blank Location at the end. For example,
     * with five results, rows 0 to 2 are places and row 3 opens the place search; with none, only
     * the search row appears.
     */
    private void showLocationDialog(Context context, NearByLocation nearByLocation) {
        showLocationDialog  = new Dialog(context);
        showLocationDialog .getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        showLocationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showLocationDialog .setContentView(R.layout.tag_location_dialog_layout);
        showLocationDialog.setCanceledOnTouchOutside(false);
        ((ImageView)showLocationDialog.findViewById(R.id.closeIV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocationDialog.dismiss();
            }
        });

        List<Location> locations = new ArrayList<>();
        List<Location> locationsTemp = nearByLocation.getResults();
        if (locationsTemp!=null){
            for (int i=0;i<locationsTemp.size();i++){
                // i<=2 keeps indices 0, 1 and 2.
                if (i<=2){
                    locations.add(locationsTemp.get(i));
                }
            }
        }
        // This trailing empty Location is the row that opens the place search.
        locations.add(new Location());
        ListView locationListView = (ListView) showLocationDialog.findViewById(R.id.locationListView);
        locationListView.setAdapter(new NearByLocationAdapter(getActivity(),0,locations));
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ListView locationListView = (ListView) showLocationDialog.findViewById(R.id.locationListView);
                NearByLocationAdapter adapter = (NearByLocationAdapter) locationListView.getAdapter();
                Location location  = adapter.getItem(i);
                // The last row opens the autocomplete search. Any other row fills the expense from
                // that place's formatted address and coordinates and saves it.
                if (i==adapter.getLocations().size()-1){
                    googlePlaceSearch();
                    showLocationDialog.dismiss();
                }else {
                    expense.setLocation(location.getFormatted_address());
                    expense.setLocationLat(location.getGeometry().getLocation().getLat());
                    expense.setLocationLng(location.getGeometry().getLocation().getLng());
                    if (NortavanUtils.getInstance().isNetworkAvailable(getActivity())){
                        new AddExpenseAsyncTask(getActivity(),HomeFragment.this,expense,false).execute();
                    }
                    showLocationDialog.dismiss();
                }
            }
        });
        showLocationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        showLocationDialog.show();

        // Width is the display width less 80 pixels, so a 1080-pixel display gives 1000. The
        // height wraps the content.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth()-80;
        int height = display.getHeight()-200;
        showLocationDialog.getWindow().setLayout(width,WindowManager.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Opens the full-screen Places autocomplete, biased toward the fixed bounds; the pick returns
     * to onActivityResult with PLACE_AUTOCOMPLETE_REQUEST_CODE. If Play Services throws, no search
     * opens.
     */
    private void googlePlaceSearch(){
        Intent intent = null;
        try {
            intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .setBoundsBias(new LatLngBounds(
                            new LatLng(1.259292,
                                    103.644676),
                            new LatLng(1.457248,
                                    103.979416)))
                    .build(getActivity());
            startActivityForResult(intent,Constants.PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {

        }
    }

    /**
     * Registered on the activity, so broadcasts arrive whether or not the view exists.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INCOMPLETE_COUNT");
        intentFilter.addAction("REFRESH_SHADOW");
        intentFilter.addAction("BUSINESS_TYPE_CHANGED");
        getActivity().registerReceiver(receiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        if (receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
