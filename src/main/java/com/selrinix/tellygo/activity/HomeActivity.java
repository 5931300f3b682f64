/*
 * Hosts the signed-in screens: a drawer menu, a header showing the selected business type, and one
 * fragment container that drawer items, home tiles and navigateScreen swap. The selected business
 * type lives in shared preferences under SELECTED_BUSINESS_TYPE_OBJECT. The header, the shadow
 * broadcast and the picker dialog all read it, and the status callbacks from the dialog's adapter
 * and from CreateBusinessAsyncTask update it and reload the list. While it lives, the activity
 * also writes the device location into preferences and passes activity results on to the fragment
 * on screen.
 */
package com.selrinix.tellygo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.adapter.SelectedBusinessTypeAdapter;
import com.selrinix.tellygo.asynctask.CreateBusinessAsyncTask;
import com.selrinix.tellygo.dto.BusinessType;
import com.selrinix.tellygo.dto.BusinessTypeBean;
import com.selrinix.tellygo.fragment.AddExpenseFragment;
import com.selrinix.tellygo.fragment.AddIncomeFragment;
import com.selrinix.tellygo.fragment.DonutChatFragment;
import com.selrinix.tellygo.fragment.HomeFragment;
import com.selrinix.tellygo.fragment.SettingsFragment;
import com.selrinix.tellygo.fragment.ViewExpenseFragment;
import com.selrinix.tellygo.fragment.ViewIncomeFragment;
import com.selrinix.tellygo.fragment.YourTaxableIncomeFragment;
import com.selrinix.tellygo.interfaces.NavigationDrawerCallbacks;
import com.selrinix.tellygo.interfaces.ResultCallBack;
import com.selrinix.tellygo.utils.Constants;
import com.selrinix.tellygo.utils.Utils;

import in.nortavan.utils.NortavanUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Host of every signed-in screen: a drawer, a top bar with the selected business type (tap it to
 * pick another) and the fragment container.
 */
public class HomeActivity extends BaseActivity implements NavigationDrawerCallbacks, View.OnClickListener, ResultCallBack {

    private DrawerLayout drawerLayout;
    private TextView headerTV;
    /**
     * The business type picker; null until first shown, then replaced on each open, so
     * refreshBusinessTypes and the status callbacks act on the latest one.
     */
    private Dialog businessTypeDialog;
    /**
     * One listener registered with every enabled provider; non-null means updates are already
     * requested and must be removed in onDestroy.
     */
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        headerTV = (TextView) findViewById(R.id.headerTV);
        headerTV.setOnClickListener(this);
        findViewById(R.id.menuButton).setOnClickListener(this);

        ListView drawerListView = (ListView) findViewById(R.id.drawerListView);
        // A row's position is what onNavigationDrawerItemSelected switches on, so the order of
        // drawer_item_list must match the HOME, DONUT_CHART, SETTINGS, RATE_US, TUTORIAL and
        // LOGOUT constants.
        drawerListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_item_list)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onNavigationDrawerItemSelected(position);
            }
        });

        // Restores the last selection; with none saved the header is empty.
        BusinessType businessType = NortavanUtils.getInstance().getObjectFromSharedPreference(this, Constants.SELECTED_BUSINESS_TYPE_OBJECT, BusinessType.class);
        setHeaderTitle(businessType);
        // An empty title means no business type is chosen, so Home is told to show its shadow
        // overlay; on a first launch this sends true.
        sendShadowBroadcast(TextUtils.isEmpty(headerTitle));
        trackLocation();

        // Only on a fresh start; after recreation the fragment manager restores the container, and
        // replacing it here would discard the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }

    /**
     * Stores the name in the inherited headerTitle and shows it; a null type and a null name both
     * give "", which onCreate treats as nothing selected.
     */
    private void setHeaderTitle(BusinessType businessType) {
        headerTitle = businessType != null && businessType.getBusinessName() != null ? businessType.getBusinessName() : "";
        headerTV.setText(headerTitle);
    }

    /**
     * The three in-app screens first clear the whole back stack, so drawer navigation never piles
     * up. Home then replaces the container without a back stack entry, while the chart and
     * settings are added on top, so Back from them returns to the root screen.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {
            case Constants.HOME:
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction().replace(R.id.container, new HomeFragment()).commit();
                break;
            case Constants.DONUT_CHART:
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(new DonutChatFragment(), null);
                break;
            case Constants.SETTINGS:
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(new SettingsFragment(), null);
                break;
            case Constants.RATE_US:
                // Builds the store link from this app's own package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;
            case Constants.TUTORIAL:
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            case Constants.LOGOUT:
                // Finishing Home after handing off to the login flow keeps Back from returning to
                // the signed-in screens.
                Utils.goForLogIn(this);
                finish();
                break;
        }
        // The drawer is closed for every position, including those that start another activity.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the screen for toScreen with FROM_SCREEN and DATA as its arguments, on the back stack.
     */
    public void navigateScreen(int fromScreen, int toScreen, Object data) {
        // FROM_SCREEN is always set here, unlike the tile taps in onClick. Non-null data must be
        // Serializable, or the cast below throws ClassCastException.
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.FROM_SCREEN, fromScreen);
        if (data != null) {
            bundle.putSerializable(Constants.DATA, (Serializable) data);
        }
        showFragment(getScreen(toScreen), bundle);
    }

    /**
     * Returns a new fragment for a screen constant, or null for any other value, which
     * showFragment then ignores.
     */
    private Fragment getScreen(int screen) {
        switch (screen) {
            case Constants.ADD_EXPENSES:
                return new AddExpenseFragment();
            case Constants.VIEW_EXPENSES:
                return new ViewExpenseFragment();
            case Constants.ADD_INCOME:
                return new AddIncomeFragment();
            case Constants.VIEW_INCOME:
                return new ViewIncomeFragment();
            case Constants.YOUR_TAXABLE_INCOME:
                return new YourTaxableIncomeFragment();
        }
        return null;
    }

    /**
     * Each shown screen goes on the back stack, so Back returns to the previous one; a null bundle
     * leaves the fragment with no arguments.
     */
    private void showFragment(Fragment fragment, Bundle bundle) {
        if (fragment == null) {
            return;
        }
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Home tiles open their screens with no FROM_SCREEN, so their Cancel goes back to Home.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuButton:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.headerTV:
            // The Home shadow overlay opens the same picker as the header, which is how a first
            // business type gets chosen.
            case R.id.shadowRL:
                showBusinessTypeDialog();
                break;
            case R.id.addExpense:
                showFragment(getScreen(Constants.ADD_EXPENSES), null);
                break;
            case R.id.viewExpense:
                showFragment(getScreen(Constants.VIEW_EXPENSES), null);
                break;
            case R.id.addIncome:
                showFragment(getScreen(Constants.ADD_INCOME), null);
                break;
            case R.id.viewIncome:
                showFragment(getScreen(Constants.VIEW_INCOME), null);
                break;
            case R.id.yourTaxableIncome:
                showFragment(getScreen(Constants.YOUR_TAXABLE_INCOME), null);
                break;
        }
    }

    /**
     * The camera and gallery are started from this activity, so their results go on to the
     * fragment on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment now in the container gets the result; fragments on the back stack do
        // not.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves the last known location as the LATITUDE/LONGITUDE preferences, then each new fix while
     * Home lives. Without the location permission nothing is done.
     */
    public void trackLocation() {
        // Either the fine or the coarse permission is enough to go on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS's last fix is preferred; the network's is used only when GPS has none.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            saveLocation(location);
        }
        // Repeated calls stop here, so a second listener is never registered, though the last
        // known location above is still saved again.
        if (locationListener != null) {
            return;
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                saveLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Zero minimum time and distance ask for every update. getProviders(true) lists only
        // providers enabled now, so one enabled later is not listened to.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        }
    }

    @Override
    protected void onDestroy() {
        // One removeUpdates call unregisters the listener from every provider, so no fix reaches
        // the destroyed activity.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    private void saveLocation(Location location) {
        // Saved as strings, e.g. a latitude of 12.5 is stored as "12.5", so readers must parse
        // them back.
        NortavanUtils.getInstance().saveToSharedPreference(this, Constants.LATITUDE, String.valueOf(location.getLatitude()));
        NortavanUtils.getInstance().saveToSharedPreference(this, Constants.LONGITUDE, String.valueOf(location.getLongitude()));
    }

    /**
     * Business type picker over the cached types (the user's, then the defaults), with a field
     * to add a new one.
     */
    private void showBusinessTypeDialog() {
        // A new dialog is built on every open and replaces the field, so later callbacks act on
        // the one on screen.
        businessTypeDialog = new Dialog(this);
        businessTypeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        businessTypeDialog.setContentView(R.layout.business_type_dialog_layout);
        final EditText newBusinessNameET = (EditText) businessTypeDialog.findViewById(R.id.newBusinessNameET);
        businessTypeDialog.findViewById(R.id.addBusinessButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a name of only spaces counts as empty.
                String businessName = newBusinessNameET.getText().toString().trim();
                if (TextUtils.isEmpty(businessName)) {
                    onErrorListener(getResources().getString(R.string.business_name_empty));
                } else if (NortavanUtils.getInstance().isNetworkAvailable(HomeActivity.this)) {
                    BusinessType businessType = new BusinessType();
                    businessType.setBusinessName(businessName);
                    // NEW_BUSINESS marks a user-created type. The task reports back through
                    // onResultListener with a status, whose ADDED case clears this field and
                    // reloads the list.
                    businessType.setBusinessType(Constants.NEW_BUSINESS);
                    new CreateBusinessAsyncTask(HomeActivity.this, HomeActivity.this, businessType).execute();
                }
            }
        });
        businessTypeDialog.findViewById(R.id.closeBusinessTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                businessTypeDialog.dismiss();
            }
        });
        refreshBusinessTypes();
        businessTypeDialog.show();
        // Set after show so the dialog spans the full width.
        businessTypeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void refreshBusinessTypes() {
        if (businessTypeDialog == null) {
            return;
        }
        // Reads the cached bean anew on each call: the user's types come first, then the defaults.
        // A missing bean or list just leaves that part out, so the worst case is an empty list.
        BusinessTypeBean businessTypeBean = NortavanUtils.getInstance().getObjectFromSharedPreference(this, Constants.BUSINESS_TYPES_BEAN, BusinessTypeBean.class);
        List<BusinessType> businessTypes = new ArrayList<>();
        if (businessTypeBean != null && businessTypeBean.getUserBusinessTypes() != null) {
            businessTypes.addAll(businessTypeBean.getUserBusinessTypes());
        }
        if (businessTypeBean != null && businessTypeBean.getDefaultBusinessTypes() != null) {
            businessTypes.addAll(businessTypeBean.getDefaultBusinessTypes());
        }
        // A new adapter each time, since the adapter reads the selection when it is built.
        ListView businessTypeListView = (ListView) businessTypeDialog.findViewById(R.id.businessTypeListView);
        businessTypeListView.setAdapter(new SelectedBusinessTypeAdapter(this, this, 0, businessTypes));
    }

    @Override
    public void onResultListener(Object object) {

    }

    @Override
    public void onResultListener(Object object, int status) {
        // Reads the current selection first so UPDATED and DELETED can tell, by comparing business
        // type ids, whether the affected type is the selected one. A selection with a null id
        // never matches.
        BusinessType selected = NortavanUtils.getInstance().getObjectFromSharedPreference(this, Constants.SELECTED_BUSINESS_TYPE_OBJECT, BusinessType.class);
        // The callback's object must be a BusinessType; anything else throws ClassCastException
        // here.
        BusinessType businessType = (BusinessType) object;
        boolean isSelected = selected != null && selected.getBusinessTypeId() != null && selected.getBusinessTypeId().equals(businessType.getBusinessTypeId());
        switch (status) {
            case Constants.SELECTED:
                NortavanUtils.getInstance().saveObjectToSharedPreference(this, Constants.SELECTED_BUSINESS_TYPE_OBJECT, businessType);
                setHeaderTitle(businessType);
                // BUSINESS_TYPE_CHANGED lets open screens reload for the new type.
                sendBroadcast(new Intent(Constants.BUSINESS_TYPE_CHANGED));
                sendShadowBroadcast(false);
                businessTypeDialog.dismiss();
                break;
            case Constants.ADDED:
                ((EditText) businessTypeDialog.findViewById(R.id.newBusinessNameET)).setText("");
                refreshBusinessTypes();
                break;
            case Constants.UPDATED:
                // An edited type replaces the saved selection only when it is the selected one,
                // keeping the header in step with the new name.
                if (isSelected) {
                    NortavanUtils.getInstance().saveObjectToSharedPreference(this, Constants.SELECTED_BUSINESS_TYPE_OBJECT, businessType);
                    setHeaderTitle(businessType);
                }
                refreshBusinessTypes();
                break;
            case Constants.DELETED:
                // Deleting the selected type clears the selection and the header and turns the
                // shadow back on, the same state as a first launch with nothing chosen.
                if (isSelected) {
                    NortavanUtils.getInstance().saveObjectToSharedPreference(this, Constants.SELECTED_BUSINESS_TYPE_OBJECT, null);
                    setHeaderTitle(null);
                    sendShadowBroadcast(true);
                }
                refreshBusinessTypes();
                break;
        }
    }

    @Override
    public void onErrorListener(Object object) {
        // A null error is ignored, so no empty toast appears.
        if (object != null) {
            Toast.makeText(this, object.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
