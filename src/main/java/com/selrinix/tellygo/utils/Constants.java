/*
 * Holds the app's shared static values: REST endpoint templates built on one base address, request
 * and event codes, key strings, font file names and date patterns. The base address and the
 * geocoding host come from JVM system properties, with built-in defaults, and are read once when
 * the class is initialized. HOST_NAME and PORT_NO are then derived from that base address.
 * Endpoint strings contain {name} placeholders that have to be replaced before a request is made.
 * Most members are final constants, but a few plain static fields can be reassigned, and every
 * reader sees the change.
 */
package com.selrinix.tellygo.utils;

import java.net.URI;

public class Constants {

    public static final String BASE_URL = System.getProperty("tallygo.server", "https://203.0.113.10") + "/tallygo/api";
    /**
     * Ends with a slash so that a file id can be appended directly.
     */
    public static final String FILE_ID = BASE_URL + "/media/file/";


    /**
     * Segments in braces, such as {expenseId}, are placeholders to substitute, not literal path
     * text. The income delete template puts its id before /delete while this one puts it after, so
     * the two cannot share one pattern.
     */
    public static final String DELETE_EXPENSE_URL = BASE_URL + "/secure/expense/delete/{expenseId}";
    public static final String DELETE_INCOME_URL = BASE_URL + "/secure/income/{incomeId}/delete";
    public static final String UPDATE_EXPENSES_URL = BASE_URL + "/secure/expense/save";
    public static final String ADD_EXPENSES_URL = BASE_URL + "/secure/expense/create";
    public static final String ADD_INCOME_URL = BASE_URL + "/secure/income/create";
    public static final String UPDATE_INCOME_URL = BASE_URL + "/secure/income/save";
    public static final String GET_YOUR_TAXABLE_INCOME_URL = BASE_URL + "/secure/summary/{businessTypeId}?fromDate={fromDate}&toDate={toDate}";
    /**
     * Uses the same path and query parameters as the completed-expenses listing below, placed
     * under /export.
     */
    public static final String EXPORT_COMPLETED_EXPENSES_URL =
            BASE_URL + "/secure/export/expenses/completed/{businessTypeId}" +
                    "?page={page}&pageSize={pageSize}&logoSortType={logoSortType}&companySortType={companySortType}" +
                    "&dateSortType={dateSortType}&amountSortType={amountSortType}" +
                    "&expenseSortType={expenseSortType}";
    public static final String GET_COMPLETED_EXPENSES_URL =
            BASE_URL + "/secure/expenses/completed/{businessTypeId}" +
                    "?page={page}&pageSize={pageSize}&logoSortType={logoSortType}&companySortType={companySortType}" +
                    "&dateSortType={dateSortType}&amountSortType={amountSortType}" +
                    "&expenseSortType={expenseSortType}";
    public static final String GET_INCOMPLETE_EXPENSES_URL =
            BASE_URL + "/secure/expenses/incomplete/{businessTypeId}" +
                    "?page={page}&pageSize={pageSize}&logoSortType={logoSortType}&companySortType={companySortType}" +
                    "&dateSortType={dateSortType}&amountSortType={amountSortType}" +
                    "&expenseSortType={expenseSortType}";


    public static final String UPDATE_PROFILE_URL = BASE_URL+"/secure/user/save";
    public static final String GET_BUSINESS_TYPE_URL = BASE_URL + "/secure/business-types";
    public static final String CREATE_BUSINESS_TYPE_URL = BASE_URL + "/secure/business/create/{type}";
    public static final String UPDATE_BUSINESS_TYPE_URL = BASE_URL + "/secure/business/save";
    public static final String DELETE_BUSINESS_TYPE_URL = BASE_URL + "/secure/business/delete/{businessTypeId}";
    public static final String GET_EXPENSE_TYPE_URL = BASE_URL + "/secure/expense-types/{businessTypeId}/{type}?search={search}";
    public static final String CREATE_EXPENSE_TYPE_URL = BASE_URL + "/secure/expense-type/create/{type}?businessTypeId={businessTypeId}";
    public static final String UPDATE_EXPENSE_TYPE_URL = BASE_URL + "/secure/expense-type/save";
    public static final String DELETE_EXPENSE_TYPE_URL = BASE_URL + "/secure/expense-type/{expenseTypeId}/delete?businessTypeId={businessTypeId}";
    public static final String EXPORT_YOUR_TAXABLE_INCOME_URL = BASE_URL + "/secure/export/summary/{businessTypeId}?fromDate={fromDate}&toDate={toDate}";
    public static final String CHANGE_PASSWORD_URL = BASE_URL + "/secure/user/password/change?oldPassword={oldPassword}&password={password}";
    /**
     * Unlike the expense listing templates, this one has no logoSortType parameter.
     */
    public static final String GET_INCOMES_URL = BASE_URL + "/secure/incomes/{businessTypeId}?page={page}&pageSize={pageSize}&companySortType={companySortType}&dateSortType={dateSortType}&amountSortType={amountSortType}&expenseSortType={expenseSortType}";


    public static final String EXPENSE_TYPES_BEAN = "EXPENSE_TYPES_BEAN";
    public static final String INCOME_TYPES_BEAN = "EXPENSE_TYPES_BEAN";
    public static final String BUSINESS_TYPES_BEAN = "BUSINESS_TYPES_BEAN";
    public static final String BUSINESS_TYPE_CHANGED = "BUSINESS_TYPE_CHANGED";
    /**
     * This field is not final, so any code may reassign it and every reader sees the new value.
     */
    public static int DOWNLOAD_FILE = 2004;


    /**
     * Takes the same {businessTypeId} and fromDate/toDate parameters as
     * GET_YOUR_TAXABLE_INCOME_URL.
     */
    public static final String GET_DONUT_EXPENSE_URL =
            BASE_URL + "/secure/donut/expenses/{businessTypeId}?fromDate={fromDate}&toDate={toDate}";

    public static final String GET_DONUT_INCOME_URL =
            BASE_URL + "/secure/donut/incomes/{businessTypeId}?fromDate={fromDate}&toDate={toDate}";


    /**
     * Event codes run from 101 to 105. Numbers in other groups of this class overlap:
     * FILTER_TYPE_DATE, DONUT_CHART, BUSINESS, NEW_BUSINESS and TYPE_INCOME are all 1. Compare a
     * code only against its own group.
     */
    public static final int ADDED = 101;
    public static final int DELETED = 102;
    public static final int UPDATED = 103;
    public static final int SELECTED = 104;
    public static final int GET = 105;

    /**
     * These match the HTTP status numbers 200 (OK) and 401 (Unauthorized).
     */
    public static final int SUCCESS = 200;
    public static final int FAIL = 401;

    public static final int DONUT_CHART = 1;

    public static final int FILTER_TYPE_DATE = 1;
    public static final int FILTER_TYPE_AMOUNT = 2;
    public static final int FILTER_TYPE_EXPENSE_TYPE = 3;
    public static final int FILTER_TYPE_CUSTOMER = 4;

    /**
     * Bare font file names, with no directory part.
     */
    public static final String COOKIE_FONT = "cookie_regular.otf";
    public static final String MY_RALEWAY_FONT = "raleway.otf";
    public static final String MY_RALEWAY_BOLD_FONT = "raleway_bold.otf";
    public static final String MY_RALEWAY_LIGHT_FONT = "raleway_light.otf";

    public static final String SOURCE_SANS_PRO_FONT = "SourceSansPro-Regular.otf";
    public static final String SOURCE_SANS_PRO_BOLD_FONT = "SourceSansPro-Bold.otf";
    public static final String SOURCE_SANS_PRO_LIGHT_FONT = "SourceSansPro-Light.otf";
    public static final String SOURCE_SANS_PRO_SEMI_BOLD_FONT = "SourceSansPro-Semibold.otf";


    public static final int HOME = 0;
    public static final int SETTINGS = 2;

    public static final String USER = "USER";
    public static final int BUSINESS = 1;
    public static final int PRIVATE = 2;


    /**
     * Each of these key strings has a value equal to its own name.
     */
    public static final String FROM_SCREEN = "FROM_SCREEN";
    public static final String FB_LOGIN = "FB_LOGIN";
    public static final String GOOGLE_LOGIN = "GOOGLE_LOGIN";
    public static final String DATA = "DATA";

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    public static final String REFRESH_PROFILE_DETAIL = "REFRESH_PROFILE_DETAIL";
    public static final String SET_IMAGE = "SET_IMAGE";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final int FILE_UPLOADED = 501;
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String REFRESH_HEADER = "REFRESH_HEADER";
    public static final String REFRESH_SHADOW = "REFRESH_SHADOW";
    public static final String INCOMPLETE_COUNT = "INCOMPLETE_COUNT";

    public static final String SELECTED_BUSINESS_TYPE_OBJECT = "SELECTED_BUSINESS_TYPE_OBJECT";
    public static final String SELECTED_EXPENSE_TYPE_OBJECT = "SELECTED_EXPENSE_TYPE_OBJECT";
    public static final String SELECTED_INCOME_TYPE_OBJECT = "SELECTED_EXPENSE_TYPE_OBJECT";

    /**
     * A shared flag that starts as true; because it is not final, a write from anywhere changes it
     * for all readers.
     */
    public static boolean IS_COMPLETED_TAB = true;

    /**
     * In java.text.SimpleDateFormat notation, dd is a two-digit day, MMM an abbreviated month name
     * and yyyy a four-digit year. SERVER_DATE below uses the numeric year-month-day order instead.
     * Both fields can be reassigned.
     */
    public static String DISPLAY_DATE = "dd MMM yyyy";
    public static String SERVER_DATE = "yyyy-MM-dd";

    public static final int NEW_BUSINESS = 1;
    public static final int DEFAULT_BUSINESS = 2;

    public static final String DEFAULT_TEXT = "--";


    /**
     * These are boxed Integer values rather than int; compare them with equals, because == between
     * two Integer objects compares references.
     */
    public static final Integer EXPENSE_VIA_CAMERA = 1;
    public static final Integer EXPENSE_VIA_OCR = 2;
    public static final Integer EXPENSE_VIA_LOCATION = 3;
    public static final Integer EXPENSE_VIA_BUSINESS = 4;
    public static final Integer EXPENSE_VIA_PRIVATE = 5;


    /**
     * The codes 500, 501, 742, 1000 and 2000 to 2004 (this one, FILE_UPLOADED,
     * PLACE_AUTOCOMPLETE_REQUEST_CODE, IS_FROM_MAP and SUCCESS_CODE through DOWNLOAD_FILE) are
     * spread across this class and are all distinct.
     */
    public static final int SCREEN_REQUEST_CODE = 500;
    public static final int EXPENSE_FILTER_SELECTED = 2001;


    /**
     * Static fields initialize in textual order, and BASE_URL is not a compile-time constant
     * because it calls System.getProperty, so this line must stay below it. URI.create throws
     * IllegalArgumentException if the configured base is not a valid URI, and that makes loading
     * Constants fail.
     */
    public static final String HOST_NAME = URI.create(BASE_URL).getHost();
    /**
     * Registration, forgotten-password and token-validation endpoints have no /secure segment,
     * unlike most endpoints here.
     */
    public static final String REGISTER_URL = BASE_URL + "/user/registration";

    /**
     * Geocoding endpoint whose host comes from the tallygo.maps system property, read once with a
     * default; {latlng} is a placeholder.
     */
    public static final String GET_NEARBY_LOCATION_URL = System.getProperty("tallygo.maps", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng={latlng}&sensor=true";
    public static final String FORGOT_PASSWORD_URL = BASE_URL + "/user/forgot/password?email={email}";
    public static final String LOGIN_URL = BASE_URL + "/secure/user/login";
    public static final String GOOGLE_VALIDATE_URL = BASE_URL + "/user/google/validate/accesstoken?googleUserId={googleUserId}&accessToken={accessToken}";
    public static final String FB_VALIDATE_URL = BASE_URL + "/user/fb/validate/accesstoken?fbUserId={fbUserId}&accessToken={accessToken}";
    public static final String UPLOAD_FILE_URL = BASE_URL + "/media/secure/file/upload";
    public static final String OCR_URL = BASE_URL + "/ocr";
    /**
     * Numerically these coincide with BUSINESS and PRIVATE (1 and 2).
     */
    public static final int TYPE_INCOME = 1;
    public static final int TYPE_EXPENSE = 2;


    public static final String RESULT_URL = "result.txt";
    public static final int PORT_NO = URI.create(BASE_URL).getPort() < 0 ? ("https".equals(URI.create(BASE_URL).getScheme()) ? 443 : 80) : URI.create(BASE_URL).getPort();

    public static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    public static final int IS_FROM_MAP = 1000;
    public static final int PLACE_PICKER_REQUEST = 2003;
    public static final int OCR_SUCCESS = 2002;

    public static final int SUCCESS_CODE = 2000;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 742;
    public static final String POSTAL_CODE = "POSTAL_CODE";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    /**
     * Six consecutive codes, running from 301 to 306.
     */
    public static final int ADD_EXPENSES = 301;
    public static final int VIEW_EXPENSES = 302;
    public static final int ADD_INCOME = 303;
    public static final int VIEW_INCOME = 304;
    public static final int TAG_YOUR_LOCATION = 305;
    public static final int YOUR_TAXABLE_INCOME = 306;

    public static final int TUTORIAL = 4;
    public static final int RATE_US = 3;
    public static final int LOGOUT = 5;



}
