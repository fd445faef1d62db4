/*
 * Runs a driver's in-vehicle terminal as one Android activity: login, job offers and progress,
 * fare totals, card, voucher and mobile payment, off-duty status and messages. onCreate builds the
 * database, the message handler and a BackgroundThread that carries every server request. login
 * waits for a network and sends START_LOGIN; driverComplete then applies the login response,
 * reloads stored jobs and messages, and starts devices and a StatusThread that posts location and
 * job state about once a second. Most state is static and shared with other classes through the
 * dispatch reference, and the active job is jobs.get(currentJob), which nearly every screen and
 * amount method reads through job(). Each screen method swaps the layout with setContentView,
 * records it in currentContentView and wires buttons that lead to another screen or back to
 * idle(). Job changes go through postJobUpdate, which stores each request in job_updates before
 * queueing it, so getJobs can send it again after a restart.
 */
package com.syberen.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.syberen.app.actions.Action;
import com.syberen.app.actions.DropOff;
import com.syberen.app.actions.Offer;
import com.syberen.app.actions.Payment;
import com.syberen.app.devices.Swipe;
import com.syberen.app.devices.TaxiMeter;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;

public class Dispatch 
	extends Activity
	implements 
		GooglePlayServicesClient.ConnectionCallbacks,
	    GooglePlayServicesClient.OnConnectionFailedListener,
	    LocationListener { 
		
	/* Job types */
	public static final int STANDARD_JOB = 0x01;
	
	/* Dispatch types */
	public static final int HAIL 			= 1;
	/**
	 * Dispatch types as received in the login response's dispatch_type. idle() gives INDEPENDENT
	 * and HAIL_DISPATCH the layout with a start-ride button, and disables the meter for
	 * DISPATCH_METER. EHAIL and EHAIL_MOBILE share the value 3, so code comparing dispatchType
	 * cannot tell them apart.
	 */
	public static final int RESERVATION 	= 2;
	public static final int EHAIL 			= 3;
	public static final int EHAIL_MOBILE 	= 3;
	public static final int DISPATCH_METER 	= 4;
	public static final int HAIL_DISPATCH 	= 5;
	public static final int INDEPENDENT 	= 6;

	/* Job status */
	public 	static final int NONE 		= 0x00;
	/**
	 * Job status codes, kept in each job's status key and in the jobs table. Several names share
	 * values: NEW and START_JOB are 1, DISPATCH and ACCEPT are 2. The numeric order matters:
	 * displayJob compares with <, getJobs loads only rows below 8 (COMPLETE), and StatusThread
	 * reports the highest status among the jobs.
	 */
	public 	static final int NEW  		= 0x01;			
	public 	static final int DISPATCH 	= 0x02;
	public  static final int ACCEPT 	= 0x02;
	public  static final int DECLINE  	= 0x03;
	public  static final int START_JOB 	= 0x01;
	public 	static final int ARRIVE 	= 0x04;	
	public  static final int DROPOFF 	= 0x06;
	public 	static final int PICKUP  	= 0x05;	
	public	static final int COMPLETE = 0x08;
	public	static final int PAY      = 0x07;
	public 	static final int NO_SHOW  = 0x09;
	public 	static final int CANCEL   = 0x0a;
	
	/* Payment types */
	public static final int CASH   = 0;
	/**
	 * Values of a job's tender_type. displayJob shows 0, 1 and 2 as Cash, Credit and Voucher;
	 * creditComplete stores CREDIT and the signature screen stores VOUCHER.
	 */
	public static final int CREDIT = 1;
	public static final int VOUCHER = 2;
	
	/* Card readers */
	public static final int MAGTEK = 1;
	
	/* Messages types */
	public static final int GET_SESSION 			= 0;
	/**
	 * Message what codes sent to handler, also used as the request codes given to bg.queue.
	 * BROADCAST and PAYMENT share 7, and the groups below reuse small numbers (UPDATE_MAP is 5
	 * like METER_JOB), so a value only has meaning next to the call that uses it.
	 */
	public static final int LOGIN_COMPLETE 			= 14;
	public static final int AUTH_STATUS    			= 0x02;
	public static final int AUTH_COMPLETE  			= AUTH_STATUS + 1;	
	public static final int CANCEL_PAYMENT 			= AUTH_COMPLETE + 1;	
	public static final int METER_JOB 				= 5;
	public static final int DRIVER_JOB 				= 6;
	public static final int BROADCAST 	   			= 7;	
	public static final int PAYMENT 	   			= 7;	
	public static final int METER_ON 				= 8;	
	public static final int METER_OFF   			= 9;	
	public static final int METER_ERROR 			= 10;	
	public static final int METER_UPDATE 			= 11;	
	public static final int METER_COMPLETE 			= 12;	
	public static final int START_METER 			= 16;	
	public static final int LOGOUT_COMPLETE 		= 17;	
	public static final int PASSENGER_GET_TIP 		= 18;
	public static final int PASSENGER_CONFIRM 		= 19;
	public static final int RECALL_JOB 				= 20;
	public static final int METER_START_JOB 		= 21;
	public static final int METER_END_JOB 			= 22;
	public static final int METER_UPDATE_JOB 		= 23;
	public static final int MESSAGE_RECEIVED 		= 27;
	
	public static final int NETWORK_UP 				= 29;
	public static final int NETWORK_DOWN 			= 30;
	public static final int NETWORK_ERROR 			= 31;
	public static final int DRIVER_COMPLETE 		= 32;
	public static final int VEHICLE_COMPLETE 		= 33;
	public static final int LOCATION_UPDATE 		= 34;
	public static final int DRIVER_START_JOB        = 35;
	public static final int START_LOGIN 			= 36;
	public static final int ZONE_CHECKIN 			= 37;
	public static final int MOBILE_PAY				= 38;
	public static final int NETWORK_FAIL			= 39;
	public static final int NETWORK_WAIT			= 40;
	public static final int SHUTDOWN 				= 41;
	public static final int DECLINE_JOB 			= 42;
	public static final int JOB_BID 				= 43;
	public static final int JOB_TIMEOUT 			= 44;
	public static final int SWIPE_ERROR 			= 45;
	public static final int SWIPE_READY				= 46;
	public static final int SWIPE_COMPLETE			= 47;
	public static final int CURRENT_JOBS            = 48;
	public static final int COMPLETE_JOBS			= 49;
	public static final int PENDING_JOBS			= 50;
	public static final int COMPLETE_JOBS_EMAIL		= 51;
	public static final int RESERVATION_ACCEPT		= 52;
	public static final int RESERVATION_DECLINE		= 53;
	public static final int DEVICE_START			= 54;
	public static final int DEVICE_UPDATE			= 55;
	public static final int DEVICE_COMPLETE			= 56;
	public static final int DEVICE_FAIL				= 57;
	
	/* Other specific to driver interface */
	public static final int ACCOUNT_JOB 			= 4;
	public static final int DISPATCH_OR_METER       = 3;
	public static final int UPDATE_MAP              = 5;
	public static final int UPDATE_JOB              = 6;
	
	/* Geo fence messages */
	public static final int EXCLUSION_ENTER 		= 25;
	public static final int EXCLUSION_EXIT 			= 26;
	public static final int STATUS_UPDATE 			= 24;
	public static final int LOGOUT 			        = 28;
	
	/* Update constants */
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * Location request intervals in milliseconds: 1000 * 5 gives 5000 for both the normal and the
     * fastest interval, applied to locationRequest in onCreate.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final long UPDATE_INTERVAL = 
    		MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;    
    private static final int FASTEST_INTERVAL_IN_SECONDS = 5;
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    
	// pixel size (ldpi, mdpi, hdpi)
	public static final int SCREEN_DP_LOW = 0;
	public static final int SCREEN_DP_MED = 1;
	public static final int SCREEN_DP_HI = 2;
	public static final int SCREEN_DP_XHI = 3;
	
	/**
	 * Request code passed to startResolutionForResult in onConnectionFailed.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /* Fare amounts */
    public static double fareAmount = 0, extrasAmount = 0, tollsAmount = 0, tipAmount = 0, total = 0; 
    /**
     * Shared amount results. total is rebuilt by addDetails, and totalFare is overwritten by both
     * totalFare() and fareAmount(). tax is set in driverComplete from the response's integer tax
     * divided by 100.
     */
    public static double totalFare = 0;   
    public static double tax = 0;   
    
    /* Test coordinates */
    public static int TEST_LAT = 39202711, TEST_LON = -84536709;
    
	/* Subscriber identification */
	public 	static int 		deviceID 	= 0,
						    driverID 	= 0,
							vehicleID 	= 0;
	/**
	 * Identity strings filled from the login response in driverComplete; driverNo is exposed
	 * through driverNo().
	 */
	private static String   driverNo   	= "";
	private static String   driverName 	= "";
	private static String   vehicle    	= "";
	private static String   vin        	= "";
	public	static String 	department;

	/* Ringtones and message indicators */
	public static boolean messageDisplay = false;
	public static TextView input = null, prompt = null;
	
	/**
	 * networkStatus is rewritten about once a second by StatusThread, and startCredit refuses a
	 * card payment while it is false.
	 */
	public static String sessionToken = "";
	public 	static boolean networkStatus      = true;
	
	/* Reference to main class */
	public static Dispatch dispatch = null;
	/**
	 * baseURL and apiVersion are copied from string resources at the start of onCreate, before
	 * super.onCreate.
	 */
	public static String packageName = null;
	public static String baseURL = null;
	public static String apiVersion = null;
	
	/* Location */
	private LocationRequest locationRequest = null;
    /**
     * Both stay null when Google Play services is unavailable; onStart and driverComplete check
     * locationClient for null before connecting.
     */
    private LocationClient locationClient = null;
    /**
     * lat and lon are degrees times one million, truncated to int, so 12.3456789 becomes 12345678.
     * distanceChange adds up movement in the same units, and StatusThread resets it after each
     * location post.
     */
    public static int lat, lon;
    protected static int distanceChange;
	
    /* User interface */
    private LinearLayout controls = null;
	public static ArrayList<Entity> items = null;		// current set of items during drop off
	public static ArrayList<Entity> messages = null;	// current set of messages
	public static ArrayList<Entity> devices = null;	// current set of configured devices
	public static ArrayList<Entity> departments = null;	// current set of departments
	public static ArrayList<Entity> accounts = null;	// current set of accounts
	private static int currDisplayJob = 0;
	/**
	 * Index into messages of the message open in displayMessage; the next and prev buttons keep it
	 * within 0 to size - 1.
	 */
	public static int messagePosition;
	
	/* Background thread and DB instance */
	private BackgroundThread bg = null;
	/**
	 * Opened again on each onResume; every SQL helper in this class goes through it.
	 */
	private static DB db = null;
	
	/**
	 * Taken from the login response; idle() uses it to pick the layout and the meter handling.
	 */
	protected static int dispatchType;
	
	/* Login info     */
	public static String dbname = "", mobile = "", device = "", deviceData = "";
	public static String driver = null;
	public static String pin = null;
	private static String vehicleNo    	= "";
	private static String updateQ 		= null;
	private static String tlcLicense 	= null;
	private static String nyLicense 	= null;
	private static String baseLicense 	= null;

	public static int merchantID = 0;
	/**
	 * Set by login() before its wait thread starts; while it is true, further login() calls do
	 * nothing.
	 */
	public static boolean waitingForNetwork = false;
	
	/* Functional unit */
	public static ArrayList<Entity> jobs = null;
	/**
	 * Index into jobs of the job on screen, read by job(). It starts at -1, onResume resets it to
	 * 0, addJob and queuedJob move it to the last entry, and setJob moves it to a chosen row.
	 */
	public static int currentJob = -1;
	protected static Entity newJob = null;
	protected static Entity meterParams;

	/* Options */
	private static boolean offDuty = false, 
						   allowLogoff = false, 
						   driverZones = false, 
						   driverMessages = false, 
						   payCash = true, 
						   payCredit = true, 
						   oneTouchAccept = true, 
						   canDecline = true,
						   hasArrive = true,
						   hidePassengerPhone = false,
						   driverSelectAccount = false;
	/**
	 * creditSurcharge is added as a whole amount by totalFare and addDetails when a surcharge is
	 * requested; dispatchTimeout is copied from the login response.
	 */
	public static int creditSurcharge = 0, dispatchTimeout = 0;
	/**
	 * Poll periods counted in StatusThread ticks of about one second. The defaults 3 and 10 hold
	 * until driverComplete replaces them, and both must be non-zero because StatusThread uses them
	 * as modulo divisors.
	 */
	private static int locPollRate = 3, 
					   jobPollRate = 10,
					   processorType = 0,
					   readerType = 1;
	
	/* UI */
	public static double fontScale = 0;
	/**
	 * The single status poller. The Continue button in startDevices and forcedLogout stop the
	 * running one before replacing or dropping it.
	 */
	private static StatusThread statusThread = null;
	public static String versionName = "?";
	public static int	 versionCode = 0;
	/**
	 * Set when a start-ride request is queued; while it is true, another tap on start ride only
	 * shows a toast.
	 */
	public static boolean inProgress = false;
	/**
	 * Layout id last passed to setContentView by the screen methods; -1 until the splash layout is
	 * set in onCreate.
	 */
	public static int currentContentView = -1;
	
	private UpdateAlertDialog updateDialog;
	private TextView top;
	
	/* functional references */
	public static TaxiMeter meter = null;
	public static Swipe swipe = null;
	/**
	 * Created in onCreate; it receives every Message from sendMessage and the replies of requests
	 * queued with it through bg.
	 */
	public static Handler handler = null;
	
	/* context */
	public static View view = null;
	/**
	 * Application context stored in onCreate; the static networkAvailable uses it.
	 */
	public static Context context = null;

	/**
	 * Released in onResume, when set, after an alert brought the activity forward.
	 */
	public static PowerManager.WakeLock wakeLock = null;
	
	protected static int backPressed = 0;
	
	/* Persist static UI data here, so don't need to pass during message handling */
	protected static int jobID = 0, percent = 0;
	protected static boolean requestJobs = false;
	protected static String creditResult = null;
	protected static boolean authorizationComplete = false;
	protected static boolean payment = false;
	
	/* Names and numbers assigned upon login */
	protected static String baseName 	  = null;
	protected static String basePhone 	  = null;
	protected static String driverPhone   = null;
	protected static String baseExtension = null;
	
	/* Asterisk credentials */
	protected static String vehicleExtension = null;
	protected static String vehicleExtensionPw = null;
	
	/* Settings used when signing */
	private static CaptureSignature captureSignature = null;
	
	/* Dialogs */
	public DispatchDialog jobAlertDialog;

	public static Entity deviceParams = null;

	/**
	 * Idle-screen buttons, looked up again by idle() each time its layout is set.
	 */
	public static Button startRide = null, showJobs = null, offDutyButton = null, callBase = null;
	
	/**
	 * notiWindow is inflated once in onCreate and moved into the drawer's content on each idle();
	 * notiBidLayout is the bids container inside it, where JobNotification adds offers.
	 */
	public LinearLayout notiWindow, notiBidLayout;
	public SlidingDrawer notiDrawer;
	public LinearLayout notiWindowContainer;
	
	// Fields shown in the job details
	private ArrayList<BasicNameValuePair> jobDisplayFields;
	
	/**
	 * savedJob holds the job that raised an alert, and onResume shows it when resumeOnAlert is
	 * set. inFront tracks whether the activity is in front: true in onResume, false in onPause,
	 * onStop and onDestroy.
	 */
	public Entity savedJob = null;
	public String latestVersionName = "";
	public int latestVersionCode = 0;
	public String downloadUrl = "";
	public String downloadFile = "";
	public boolean inFront = true;
	public boolean resumeOnAlert = false;
	
	/**
	 * Screen size in dp from the configuration and in pixels from the default display, both
	 * reported in deviceData.
	 */
	private int widthDP = 0;
	private int heightDP = 0;
	
	private int width = 0;
	private int height = 0;
	private int spareDimension = 0;
	
	private Date loginDate = null;
	
	/**
	 * Status bar views, found again by updateStatus after each layout change. The *Text strings
	 * carry values that StatusThread computes off the UI thread.
	 */
	public TextView deviceStatus = null, statusTime = null, statusVehicle = null, statusDevices = null;
	public LinearLayout statusBar = null;
	public Button zoneButton = null, messageButton = null;
	String statusTimeText = "", statusVehicleText = "", statusDevicesText = "";
	
	/**
	 * Despite their names these hold drawable resource ids, set in onCreate and passed to
	 * setBackgroundResource.
	 */
	public int red = 0;
	public int green = 0;
	public int blue = 0;
	public int yellow = 0;
	public int purple = 0;
	public int black = 0;
	public int gray = 0;
	public int warning = 0;
	
	/**
	 * login() goes ahead only while loginDialog is null; forcedLogout clears it for that reason.
	 */
	public LoginDialog loginDialog = null;
	public JobOfferDialog jobOfferDialog = null;
	public WaitDialog waitDialog = null;
	public JobNotification jobNotification = null;
	public KProgressHUD progress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 	
        // A recreated activity replaces the destroyed one in dispatch.
        dispatch = this;

		baseURL = getString(R.string.base_url);
		apiVersion = getString(R.string.api_version);
		
		super.onCreate(savedInstanceState);

        // Kept as a static so helpers such as networkAvailable can reach system services; the
        // splash layout stays on screen while login waits.
        context = getApplicationContext();
        setContentView(R.layout.splash);
        currentContentView = R.layout.splash;
        // Inflated without a parent here and attached to the notification drawer later, in idle().
        notiWindow = (LinearLayout)getLayoutInflater().inflate(R.layout.notification_window, null);
        notiBidLayout = (LinearLayout)notiWindow.findViewById(R.id.bids);

		TelephonyManager telephonyManager = 
			        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
		// getLine1Number may return null or an empty string; the check below then falls back to
		// the device id.
		mobile = telephonyManager.getLine1Number();
		device = telephonyManager.getDeviceId();
		
		versionName = "?";
		versionCode = 0;
        
        // On failure versionName stays "?" and versionCode stays 0, so any positive
        // latestVersionCode in driverComplete opens the update dialog.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
        	Logger.w("Can't get version name... " + nnfe.toString());
        }
        
		Configuration config = getResources().getConfiguration();
		widthDP = config.screenWidthDp;
		heightDP = config.screenHeightDp;
		fontScale = config.fontScale;

		/* Status bar colors */
		red     = R.drawable.red_action;
		green   = R.drawable.green_action;
		blue    = R.drawable.blue_action;
		yellow  = R.drawable.yellow_action;
		purple  = R.drawable.purple_action;
		black   = R.drawable.black_action;
		gray    = R.drawable.gray_action;
		
		/* Get display dimensions */
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		
		// mobile falls back to the device id, then every '+' is stripped, so "+123" becomes "123".
		if (mobile == null || mobile.length() == 0) {
			mobile = device;
		}
		if (mobile.contains("+")) {
			mobile = mobile.replace("+", "");
		}
        
	    Logger.d("model...             " + android.os.Build.MODEL);
		Logger.d("version...           " + android.os.Build.VERSION.RELEASE);
		Logger.d("sdk...               " + android.os.Build.VERSION.SDK_INT);
		Logger.d("screen height dp...  " + heightDP);
		Logger.d("screen width dp...   " + widthDP);
		Logger.d("display size...      " + size.x + " " + size.y);
		Logger.d("mobile...            " + mobile);
		Logger.d("device id...         " + device);
        Logger.d("screen...            " + getResources().getDisplayMetrics().densityDpi);
        String metrics = "";

        // Only the five listed densities set metrics; any other density leaves it empty in
        // deviceData.
        switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
        	Logger.d("metrics ldpi.. ");
        	metrics = "ldpi";
        	break;
		case DisplayMetrics.DENSITY_MEDIUM:
        	Logger.d("metrics mdpi.. ");
        	metrics = "mdpi";
        	break;
        case DisplayMetrics.DENSITY_HIGH:
        	Logger.d("metrics hdpi.. ");
        	metrics = "hdpi";
        	break;
		case DisplayMetrics.DENSITY_XHIGH:
        	Logger.d("metrics xhdpi.. ");
        	metrics = "xhdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			Logger.d("metrics xxhdpi.. ");
        	metrics = "xxhdpi";
			break;
        }
        
		String play_services = servicesConnected() ? "yes" : "no";
		// One string of key:value pairs joined by '|', such as "mobile:123|device_id:..."; ps
		// reads yes or no from servicesConnected.
		deviceData = "mobile:" + mobile + "|device_id:" + device + "|version:" + versionName + "|version_code:" + versionCode + "|width:" + width + "|height:" + height + "|widthDP:" + widthDP + "|heightDP:" + heightDP + "|fontScale:" + fontScale + "|model:" + android.os.Build.MODEL + "|sdk:" + android.os.Build.VERSION.SDK_INT + "|release:" + android.os.Build.VERSION.RELEASE + "|ps:" + play_services + "|metrics:" + metrics;
		
		Logger.d("device data... " + deviceData);
		
		/* Allocate database */
		db = new DB(dispatch);
		// The handler is given db, so it is created after it, and both exist before bg starts
		// taking requests.
		handler = new DispatchHandler(this, db);
		
		/* Create and start background thread for calls to web service */		
		bg = new BackgroundThread();
		// Started once per creation of the activity; every queue call in this class goes through
		// it.
		bg.start();

		// Detail rows for displayJob, shown in this order. start_addr and end_addr are listed but
		// skipped there, because the addresses have their own views.
		jobDisplayFields = new ArrayList<BasicNameValuePair>();
		jobDisplayFields.add(new BasicNameValuePair("start_addr", "Pickup"));
		jobDisplayFields.add(new BasicNameValuePair("end_addr", "Drop Off"));
		jobDisplayFields.add(new BasicNameValuePair("passenger_name", "Passenger Name"));
		jobDisplayFields.add(new BasicNameValuePair("notes", "Notes/Comments"));
		jobDisplayFields.add(new BasicNameValuePair("tender_type", "Payment Type"));
		jobDisplayFields.add(new BasicNameValuePair("id", "Job"));
		jobDisplayFields.add(new BasicNameValuePair("eta", "ETA"));
		jobDisplayFields.add(new BasicNameValuePair("passenger_count", "Passenger Count"));
		jobDisplayFields.add(new BasicNameValuePair("bag_count", "Bag Count"));
		jobDisplayFields.add(new BasicNameValuePair("passenger_phone", "Passenger Phone"));
		jobDisplayFields.add(new BasicNameValuePair("call_taker_extension", "Call Taker Extension"));

		// Location objects are built only when Play services is available; otherwise location
		// updates never change lat and lon.
		if (servicesConnected()) {
			/* Location related */
			locationClient = new LocationClient(this, this, this);

			/* Use high accuracy */
			locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			/* Set the update interval */
			locationRequest.setInterval(UPDATE_INTERVAL);
			/* Set the fastest update interval */
			locationRequest.setFastestInterval(FASTEST_INTERVAL);		
		}

		// Zeroed here so the first onResume after creation always starts a login.
		driverID = 0;
		vehicleID = 0;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
        Logger.d("on start... ");
        // Connects only once a login has set dbname; before that, driverComplete makes the first
        // connect.
        if (dbname.length() > 0 && locationClient != null) {
        	locationClient.connect();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		inFront = true;

		Logger.d("resume dispatch... " + driverID);
		
		// db is opened again and currentJob reset to 0 on every resume, so the first entry of jobs
		// is the one shown afterward.
		db = new DB(dispatch);
		currentJob = 0;

		if (driverID == 0) {
			login();
		} else {
			// Set when an alert brought the activity forward. The wake lock, if any, is released
			// and savedJob is shown. A driver_id of 0 marks an open job shown as a bid notification,
			// unless a view with that job id already exists. Otherwise addJob returns false for a
			// job already stored, so a repeat is not offered again.
			if (resumeOnAlert) { 
				resumeOnAlert = false;
				if (wakeLock != null) {
			        try {
			        	if (wakeLock.isHeld()) {
			        		wakeLock.release();
			        	}
			        } catch (Throwable th) {
			        
			        }	
				}
				if (savedJob.has("driver_id") && savedJob.getInt("driver_id") == 0) {
					View notificationView = findViewById(savedJob.getInt("id"));
			        if (notificationView == null) {
			        	jobNotification = new JobNotification(dispatch, savedJob, notiBidLayout);
			        	jobNotification.addNotification();
						try { 
							if (!notiDrawer.isOpened()) {
								notiDrawer.animateOpen();
							}
						} catch(Exception e) {
							
						}			        	
			        }
				} else if (addJob(savedJob)) {
					// new or pre-arranged job
					displayJob(savedJob);

					new Offer(dispatch).action();
					savedJob = null;			
				}
			} else {
				// Without an alert, the status of the first job picks the Action whose text and
				// buttons are shown; jobs must already have been filled by getJobs.
				if (jobs.size() > 0) {
					// active job
					displayJob(job());
					Action action = Action.factory(dispatch, job().getInt("status"));
					
					updateStatus(action.text());				
					action.buttons();
				} else {
					// no active job
					idle();
				}
			}
		}
		// setFlags(flags, mask) writes every bit in the mask: dismiss keyguard and turn screen on
		// are set, while FLAG_SHOW_WHEN_LOCKED, which is in the mask but not in the flags, is
		// cleared.
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
	            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// start devices if requested by server
		if (devices != null && devices.size() > 0) {
			// Shows the device startup screen again on every resume while the login response
			// listed devices.
			startDevices();
		}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("on pause... ");
        inFront = false;
    }
	
    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("on stop... ");
        inFront = false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("on destroy... ");
        inFront = false;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        /* Catch the power key and close system dialogs */
    	if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) { 
    		// The power key is consumed and system dialogs are closed by broadcast; every other
    		// key goes through normal dispatch.
    		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        	return true;
    	} else {
    		return super.dispatchKeyEvent(event);	
    	}
    }

    /**
     * Empty override, so the back key never closes this activity.
     */
    @Override
    public void onBackPressed() { 
    	// disabled
    }

    /* START DIALOGS */
    
    public void login() {
		// Does nothing while a login dialog exists or a wait thread has already been started and
		// the flag is still set, so only one wait thread runs.
		if (loginDialog == null && !waitingForNetwork) {
			waitingForNetwork = true;
	    	
			TextView version = (TextView)findViewById(R.id.version);
		    if (version != null) {
		    	version.setText("©2014 dispatchsoft.example, version " + versionName + " (" + versionCode + ")");
		    	version.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		    }
		    
	        // Each pass sleeps twice, about 2 s, so NETWORK_WAIT goes out at counts 2, 12, 22 and
	        // so on (about every 20 s) and NETWORK_FAIL once at count 60, about two minutes in.
	        // The loop keeps waiting after that and sends START_LOGIN once a network is seen.
	        Thread thread = new Thread() {
	        	@Override
	    	    public void run() {
	    	    	int count = 0;
	    	    	while(!isNetworkAvailable(dispatch)) {
	        			try {
	        				Thread.sleep(1000);
	        			} catch (InterruptedException ie) {
	        			
	        			}
	    	    		if (count%10 == 2)
	    	    			sendMessage(NETWORK_WAIT);
	    	    		if (count == 60)
	    	    			sendMessage(NETWORK_FAIL);
	        			count++;	        			                   	          
	        			try {
	        				Thread.sleep(1000);
	        			} catch (InterruptedException ie) {
	        			
	        			}	        			   	    	    		        			        			
	    	    	}	
	    	    	sendMessage(START_LOGIN);
	        	}
    		};
	     	thread.start();
		}
    }

    public void forcedLogout() {
		Logger.d("forcedLogout...");
		
		// The meter is disabled first. The logout post is queued with a null handler, so no reply
		// is routed back here.
		if (meter != null) {
			meter.disable();
		}

		PostMessage m = new PostMessage();
		m.add("method", "logout").add("vehicle_id", String.valueOf(vehicleID));
		bg().queue(LOGOUT, m, null, false);
		// The poller is stopped and the ids and dialog cleared before login(), so the new login
		// starts from zero ids; login() still also needs waitingForNetwork to be false.
		if (statusThread != null) {
    		statusThread.stopThread();
    	}
		toast(getString(R.string.logged_out));
    	statusThread = null;
    	driverID = 0;
    	vehicleID = 0;
    	loginDialog = null;
    	login();		
    }
    
    public void logout() {
    	// Refuses with a toast while any job remains in jobs.
    	if (jobs.size() > 0) {
    		toast("Logout not allowed with active jobs.");
    	} 
    }
    
    public void mobilePay() {
		// The wait dialog is shown before the request is queued; the MOBILE_PAY reply comes back
		// through handler.
		waitDialog = new WaitDialog(this);
        waitDialog.show();
        waitDialog.setText(getString(R.string.authorizing));
        waitDialog.start();
        
		PostMessage m = new PostMessage();
		m.add("method", "mobile-pay").add("id", String.valueOf(job().getInt("id")));
		bg.queue(MOBILE_PAY, m, handler, true);
    }

    public void updateAmounts() {
    	// A missing key is written as 0, so a job without a tip stores tip = 0 in its row.
    	double fare = 0;
    	double extras = 0;
    	double tip = 0;
    	if (job().has("fare")) {
    		fare = job().getDouble("fare");
    	}
    	if (job().has("extras")) {
    		extras = job().getDouble("extras");
    	}
    	if (job().has("tip")) {
    		tip = job().getDouble("tip");
    	}    	
    	
        /* Save amounts back to database */
    	db.exec("update jobs set fare = " + fare + ", extras = " + extras + ", tip = " + tip + " where id = " + job().getInt("id"));
    }
    	
    public void updateStatus(String name) {
		// Views are looked up on every call because each screen method replaces the layout. The
		// current layout must contain the status bar views, or setText is called on null.
		statusBar = (LinearLayout)findViewById(R.id.status_bar);
		statusTime = (TextView)findViewById(R.id.status_time);
		statusVehicle = (TextView)findViewById(R.id.status_vehicle);
		statusDevices = (TextView)findViewById(R.id.status_device);
		
		// Shows the time of this call; StatusThread keeps statusTimeText and statusDevicesText
		// current between calls.
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ss a");
		statusTime.setText(timeFormat.format(new Date()));
		statusVehicleText = name;
		statusVehicle.setText(name);
		statusDevices.setText(statusDevicesText);
    }
        
    public void listItems(String department) {
    	setContentView(R.layout.items);
    	currentContentView = R.layout.items;		
		ItemList itemList = (ItemList)findViewById(R.id.items);

		// items is rebuilt in the same order as the rows added to itemList, so addItem(position)
		// gets the entry under the tapped row. Every department whose name matches adds its items.
		items = new ArrayList<Entity>();
		
		for (Entity dept : departments) {
			if (dept.getString("name").equals(department)) {
				for (Entity item : dept.getList("items")) {
					itemList.add(item.getString("item_desc"), 
							     StringUtils.currency(item.getDouble("amount")));
					items.add(item);
				}
			}
		}
		
        // cancel item selection (back) button
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DropOff(dispatch).action();
			}        	
        });
    }
    
    public void addItem(int position) {
    	Entity entity = items.get(position);
    	
    	ArrayList<Entity> jobItems;
    	
    	// The items list is created and stored on the job on first use; later adds go into that
    	// same list, which totalFare, addDetails and postJobUpdate read.
    	if (!job().has("items")) {
        	jobItems = new ArrayList<Entity>();
    		job().put("items", jobItems);
    	} else {
    		jobItems = job().getList("items");
    	}
    	
    	jobItems.add(entity);

		new DropOff(this).action();
    }
    
    // draw available devices with status displayed 
    public void startDevices() {
    	// zero-configured devices have no params 
    	if (devices.size() == 0) {
    		statusThread = new StatusThread();
    		statusThread.start();
    		idle();
    	} else {
    		Logger.d("startDevices...");
    		
    		setContentView(R.layout.startup);
    		currentContentView = R.layout.startup;
    		
    		TableLayout tl = (TableLayout)dispatch.findViewById(R.id.devices);
    		TableRow tr = new TableRow(dispatch);
    		LinearLayout ll = new LinearLayout(dispatch);
    		ll.setOrientation(LinearLayout.HORIZONTAL);

    		ll.addView(new DeviceText(dispatch, "Device"));
    		ll.addView(new DeviceText(dispatch, "Status"));
    		tr.addView(ll);
    		tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    		
    		updateStatus(getString(R.string.device_startup));
    		
    		final Button cont = (Button)findViewById(R.id.startup_continue);
    		// Continue stops any running StatusThread, starts a new one, and goes to idle.
    		cont.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (statusThread != null) {
    					statusThread.stopThread();
    				}
    				statusThread = new StatusThread();
    	    		statusThread.start();
    	    		
    	    		idle();    				
    			}	
    		});
    		
    		// Retry rebuilds this screen from the start and sends DEVICE_START again.
    		final Button retry = (Button)findViewById(R.id.startup_retry);
    		retry.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				startDevices();
    			}	
    		});
    			
            // DEVICE_START is sent last, once the startup table is in place.
            if (devices != null && devices.size() > 0) {
            	sendMessage(DEVICE_START);
            }    		
    	}
    }
    
    /* Start turn-by-turn navigation to the pickup or dropoff address */
    public void startNavigation() {
    	String addr = null;
    	// NEW, ACCEPT and ARRIVE navigate to the pickup; PICKUP and DROPOFF navigate to the drop
    	// off. uriFormatAddr never returns null, so the toast shows only for other statuses, such
    	// as PAY (7).
    	switch (job().getInt("status")) {
    	case NEW:
    	case ACCEPT:
    	case ARRIVE:
    		addr = uriFormatAddr(job(), "start");
    		break;
    	case PICKUP:
    	case DROPOFF:
    		addr = uriFormatAddr(job(), "end");
    		break;
    	}
    	
    	if (addr == null) {
    		toast("Invalid Street Address");
    	} else {
    		// Opens the google.navigation: URI built by uriFormatAddr with ACTION_VIEW.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(addr)));
    	}
    }
   
    public void startCredit() {
		// Goes ahead when the reader can authorize or a wired headset is plugged in; otherwise it
		// shows a toast and stops.
		if (!swipe.canAuthorize()) {
			AudioManager audioManager = 
					(AudioManager)dispatch.getSystemService(Context.AUDIO_SERVICE);
			if (!audioManager.isWiredHeadsetOn()) {
				toast(getString(R.string.swipe_not_present));
				return;
			}
		}
		
		if (!networkStatus) {
			toast(getString(R.string.network_off_line));
		} else {
			// A job whose tip is already included skips the tip screen and goes straight to
			// confirmation.
			if (job().has("tip_included") && job().getInt("tip_included") > 0) {
				authConfirm();
			} else {				
				setContentView(R.layout.auth_tip);
				currentContentView = R.layout.auth_tip;
				
				updateStatus(getString(R.string.enter_tip));
		
				JobDetailList jobDetails = (JobDetailList)findViewById(R.id.auth_details);
			    // The details include the credit surcharge, and addDetails leaves the total in the
			    // static total that tipEcho shows below.
			    addDetails(jobDetails, creditSurcharge);
			    
			    TextView tipEcho = (TextView)findViewById(R.id.tip_echo);
			    
			    if (job().has("tip") && job().getDouble("tip") > 0) {
			    	tipEcho.setText(getString(R.string.tip) + ": " + StringUtils.currency(job().getDouble("tip")) + ", " + getString(R.string.total) + ": " + StringUtils.currency(total)); 
			    }

		    	// Percentage buttons; tipButton computes the tip from the fare alone and then
		    	// redraws this screen.
		    	tipButton(this, R.id.auth_tip_15, 0.15);
        		tipButton(this, R.id.auth_tip_20, 0.20);
        		tipButton(this, R.id.auth_tip_25, 0.25);
        		tipButton(this, R.id.auth_tip_30, 0.30);
        		
               	Button tipAmountButton = (Button)findViewById(R.id.auth_tip_amount);
        		tipAmountButton.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {        				
        				CurrencyDialog dialog = new CurrencyDialog(dispatch, "tip");
        				dialog.show();
				    }
        		});           	
              	
        		Button cancel = (Button)findViewById(R.id.auth_tip_cancel);
        		cancel.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				currentJob();	
				    }
        		});           	
        		
				Button confirm = (Button)findViewById(R.id.auth_tip_confirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						authConfirm();
					}
				});
			}
		}
    }
    
    public void authConfirm() {
		// Both the amount label and the button text show totalFare(creditSurcharge), which adds
		// the surcharge only when it is above 0.
		setContentView(R.layout.auth_confirm);
		currentContentView = R.layout.auth_confirm;
		updateStatus(getString(R.string.authorizing));
		
		TextView confirmAmount = (TextView)findViewById(R.id.auth_confirm_amount);
    	confirmAmount.setText(getString(R.string.total) + ": " + StringUtils.currency(totalFare(creditSurcharge)));
    	
    	JobDetailList jobDetails = (JobDetailList)findViewById(R.id.auth_confirm_details);
    	addDetails(jobDetails, creditSurcharge);
    	
        Button cont = (Button)findViewById(R.id.auth_confirm_continue);
        cont.setText(getString(R.string.authorize) + " " + StringUtils.currency(totalFare(creditSurcharge)) + "?");
        cont.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
        		// With a ready reader the amounts go straight to authorize as items; otherwise the
        		// swipe screen asks for a card first.
        		if (swipe.canAuthorize()) {
        			ArrayList<Item> jobItems = new ArrayList<Item>();
        			
        			// Each amount goes to the reader in cents, rounded: 12.75 gives 1275 and 0.29 gives 29.
        			int fareCents = (int)Math.round(job().getDouble("fare") * 100);
        			jobItems.add(new Item("Fare", fareCents));
        			
           			int extrasCents = (int)Math.round(job().getDouble("extras") * 100);
        			jobItems.add(new Item("Extras", extrasCents));
        			
           			int tipCents = (int)Math.round(job().getDouble("tip") * 100);
        			jobItems.add(new Item("Tip", tipCents));
        			
           			int taxCents = (int)Math.round(Dispatch.tax * 100);
        			jobItems.add(new Item("Tax", taxCents));
        			
        			swipe.authorize(jobItems);
        		} else {
        			Logger.d("prompt to swipe...");
        			swipeCard();
        		}
        	}
        });
            	
    	Button cancel = (Button)findViewById(R.id.auth_confirm_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				idle();
			}					
        });
    }
    
    public void swipeCard() {
		setContentView(R.layout.swipe_card);
		currentContentView = R.layout.swipe_card;
		updateStatus(getString(R.string.swipe_card));
				
		TextView confirmAmount = (TextView)findViewById(R.id.confirm_amount);
		// Shows the total that addDetails last stored on the job.
		confirmAmount.setText(getString(R.string.authorizing) + ": " + StringUtils.currency(job().getDouble("total")));

        Button cancel = (Button)findViewById(R.id.swipe_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel stops the reader and returns to startCredit, which redraws the tip screen
				// or, when the tip is included, the confirmation.
				if (swipe != null) {
					swipe.disable();
				}
				startCredit();
			}					
	    });
        
        // authorize(null) starts a card read with no item list.
        swipe.authorize(null);
    }
    
    /* Prompt user to enter optional e-mail address for receipt */
    public void getEmail() {			
		setContentView(R.layout.auth_enter_email);
		currentContentView = R.layout.auth_enter_email;
		updateStatus(getString(R.string.enter_email_receipt));
		
        final EditText emailText = (EditText)findViewById(R.id.auth_email_addr);
        // Asks for the soft keyboard to appear for the address field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(emailText, InputMethodManager.SHOW_IMPLICIT);
        
		Button send = (Button)findViewById(R.id.auth_email_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Send passes the typed text even when it is empty; Cancel passes null, so no
				// email key is set on the job.
				creditComplete(emailText.getText().toString());
			}					
		});

		Button cancel = (Button)findViewById(R.id.auth_email_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				creditComplete(null);
			}					
		});
	}
    
	public void creditComplete(String email) {
		if (email != null) {
			job().put("email", email);
		}
		// The job is posted before removeJob, because removeJob drops the entry at currentJob and
		// job() would then return another job or null.
		job().put("status", COMPLETE);
		job().put("tender_type", CREDIT);
		if (swipe != null) {
			Logger.d("auth data captured...");
			job().put("auth_data_capture", swipe.dataCapture());
		}
		
		postJobUpdate(job());
		removeJob();
		idle();
    }
        
    public void idle() {
    	
    	int greenBg = R.drawable.green_button;
    	int grayBg = R.drawable.gray_button;
    	int blueBg = R.drawable.blue_button;
    	int redBg = R.drawable.red_button;
    	
        // INDEPENDENT and HAIL_DISPATCH get the layout with a start-ride button. Every other type
        // uses the plain idle layout, and DISPATCH_METER also disables the meter, which must then
        // be non-null.
        switch (dispatchType) {
        case INDEPENDENT:
        case HAIL_DISPATCH:
        	setContentView(R.layout.idle_with_start);
        	currentContentView = R.layout.idle_with_start;
        	startRide = idleButton(R.id.start_button, "start\nride", greenBg);
        	showJobs = idleButton(R.id.show_jobs, "jobs\n (" + jobs.size() + ")", grayBg);
        	offDutyButton = idleButton(R.id.off_duty, "go off\nduty", blueBg);
        	callBase = idleButton(R.id.call_base, "!\n", redBg);
        	break;
        default:
        	setContentView(R.layout.idle);
        	currentContentView = R.layout.idle;
        	showJobs = idleButton(R.id.show_jobs, "jobs\n (" + jobs.size() + ")", grayBg);
        	offDutyButton = idleButton(R.id.off_duty, "go off\nduty", blueBg);
        	callBase = idleButton(R.id.call_base, "!\n", redBg);

			/* disable meter if required */
        	Logger.d("dispatch type... " + dispatchType);

        	if (dispatchType == Dispatch.DISPATCH_METER) {
        		meter.disable();
        	}
            
        	break;
        }
        
		notiDrawer = (SlidingDrawer)findViewById(R.id.slider);
		notiDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() { 
		    @Override
		    public void onDrawerOpened() {
		    	notiDrawer.setClickable(true);		
		    } 
		});
				
		notiDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() { 
		    @Override
		    public void onDrawerClosed() {
		    	notiDrawer.setClickable(false);						    
		    } 
		});

		// A view can have only one parent, so notiWindow is detached from the previous layout
		// before it is added to this drawer's content; a failure to add it is ignored.
		if (notiWindow != null) {
		    ViewGroup parent = (ViewGroup)notiWindow.getParent();
		    if (parent != null) {
		        parent.removeView(notiWindow);
		    }
		}
		try {
		    LinearLayout content = (LinearLayout)notiDrawer.findViewById(R.id.content);
		    content.addView(notiWindow);
		} catch (Exception e) {}
		
        updateStatus(getString(R.string.available));
        TextView version = (TextView)findViewById(R.id.version);
        if (version != null) {
        	version.setText("©2014 fleetco.example\nversion " + versionName + " (" + versionCode + ")");
        	version.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
        
        // Text size drops from 16 to 10 sp at densities of 480 dpi and above.
        int textSize = 16;
        if (dispatch.getResources().getDisplayMetrics().densityDpi >= 480) {
        	textSize = 10;
        }
        
        Typeface tfs = Typeface.createFromAsset(getAssets(), "fonts/varela_round.ttf");
    
        // The messages, zone check-in and log off buttons appear only when enabled by the login
        // response.
        if (driverMessages) {
        	LinearLayout l = (LinearLayout)findViewById(R.id.messages);
    		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    		messageButton = new Button(this);
    		messageButton.setLayoutParams(ll);
    		messageButton.setBackgroundResource(dispatch.green);
    		messageButton.setTypeface(tfs);
    		messageButton.setTextColor(Color.WHITE);
    		messageButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    		messageButton.setText(getString(R.string.messages) + " (" + messages.size() + ")");
    		
    		messageButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    			    public void onClick(View v) {
    			    	messages();
    			    	if (messages.size() > 0) {
    			    		messages();
    			    	}
    			    }
    		});
    		
        	l.addView(messageButton);
        }

        if (driverZones) {
        	LinearLayout l = (LinearLayout)findViewById(R.id.zone_checkin);
    		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    		zoneButton = new Button(this);
    		zoneButton.setLayoutParams(ll);
    		zoneButton.setBackgroundResource(dispatch.green);
    		zoneButton.setTypeface(tfs);
    		zoneButton.setTextColor(Color.WHITE);
    		zoneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    		zoneButton.setText(getString(R.string.zone_checkin));
    		
    		zoneButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    			    public void onClick(View v) {
    					// Sends the current position in microdegrees; the ZONE_CHECKIN reply goes
    					// to handler.
    					PostMessage m = new PostMessage();
    					m.add("method", "zone-checkin")
    					.add("lat", String.valueOf(lat))
    					.add("lon", String.valueOf(lon));
    					bg.queue(ZONE_CHECKIN, m, handler, false);
    			    }
    		});
    		
        	l.addView(zoneButton);
        }
        
        if (allowLogoff) {
        	LinearLayout l = (LinearLayout)findViewById(R.id.logout);
    		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    		Button b = new Button(this);
    		b.setLayoutParams(ll);
    		b.setBackgroundResource(dispatch.red);
    		b.setTypeface(tfs);
    		b.setTextColor(Color.WHITE);
    		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    		b.setText(getString(R.string.log_off));
    		
    		b.setOnClickListener(new View.OnClickListener() {
    				@Override
    			    public void onClick(View v) {
    			    	LogoutDialog logoutDialog = new LogoutDialog(dispatch);
    			    	logoutDialog.show();
    			    }
    		});
    		
        	l.addView(b);
        }
   		
        // The swipe-test button is added on every idle screen, whatever the options.
        LinearLayout l = (LinearLayout)findViewById(R.id.test);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		Button b = new Button(this);
		b.setLayoutParams(ll);
		b.setBackgroundResource(dispatch.gray);
		b.setTypeface(tfs);
		b.setTextColor(Color.WHITE);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		b.setText(R.string.swipe_test);
		
    	l.addView(b);

    	b.setOnClickListener(new View.OnClickListener() {
    			@Override
			    public void onClick(View v) {
			    	swipeTest();
			    }
		});

    	if (startRide != null) {
    		startRide.setOnClickListener(new View.OnClickListener() {
    			@Override
    		    public void onClick(View v) {
    		    	// While a start request is in flight, a further tap only shows a toast.
    		    	if (inProgress) {
    		    		toast("Please wait...");
    		    	} else {
    		    		startRide.setTextColor(Color.BLACK);
        		    	inProgress = true;
        		    	
        				// Requests a new INDEPENDENT job at the current position; the
        				// DRIVER_START_JOB reply goes to handler.
        				PostMessage m = new PostMessage();
        				m.add("method", "start-job").add("job_type", String.valueOf(INDEPENDENT)).add("lat", String.valueOf(lat)).add("lon", String.valueOf(lon));					
        				bg().queue(DRIVER_START_JOB, m, handler, false);
    		    	}	
    		    }
    		});        	
    	}
    	
    	showJobs.setOnClickListener(new View.OnClickListener() {
    		@Override
		    public void onClick(View v) {
		    	showJobs.setTextColor(Color.BLACK);
		    	listJobs(jobs, CURRENT_JOBS);
		    }
		});
    	
    	if (offDuty) {
    		offDutyButton.setText("return to\nduty");
    	} else {
    		offDutyButton.setText("go off\nduty");
    	}
    	
    	offDutyButton.setOnClickListener(new View.OnClickListener() {
    		@Override
		    public void onClick(View v) {
		    	offDutyButton.setTextColor(Color.BLACK);

		    	// When already off duty, reason 0 is sent to return to duty and the screen is
		    	// redrawn; otherwise the reason screen opens.
		    	if (offDuty) {
					sendOffDuty(0);
	    			offDuty = false;
	    			idle();
	    		} else {
	    			offDuty();
	    		}
		    }
		});

    	callBase.setOnClickListener(new View.OnClickListener() {
    		@Override
		    public void onClick(View v) {
		    	callBase.setTextColor(Color.BLACK);
		    	
				// Queued with the single-argument form, without a request code or handler.
				PostMessage m = new PostMessage();
				m.add("method", "call");
				bg.queue(m);
		    }
		});
    }
    
    public void offDuty() {
        setContentView(R.layout.off_duty);
        currentContentView = R.layout.off_duty;
        updateStatus(getString(R.string.available));
        
        // Each reason button sends its own code, 1 for personal through 6 for fare dispute, marks
        // the driver off duty and returns to idle, whose button then reads return to duty. Cancel
        // returns without changing the state.
        Button personal = (Button)findViewById(R.id.personal);
		personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				offDuty = true;
				sendOffDuty(1);
				idle();
			}					
        });

        Button reliefTime = (Button)findViewById(R.id.relief_time);
        reliefTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				offDuty = true;
				sendOffDuty(2);
				idle();
			}				
        });
        
        Button returnHome = (Button)findViewById(R.id.return_home);
        returnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				offDuty = true;
				sendOffDuty(3);
				idle();
			}					
        });
        
        Button defect = (Button)findViewById(R.id.defect);
        defect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				offDuty = true;
				sendOffDuty(4);
				idle();
			}					
        });
        
        Button noCharge = (Button)findViewById(R.id.no_charge);
        noCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				offDuty = true;
				sendOffDuty(5);
				idle();
			}					
        });
        
        Button fareDispute = (Button)findViewById(R.id.fare_dispute);
        fareDispute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				offDuty = true;
				sendOffDuty(6);
				idle();
			}					
        });

        Button cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				idle();
			}					
        });
        
    }

    public void sendOffDuty(int reason) {
    	// Posts the reason code with no request code or handler; 0 means back on duty, as sent
    	// from idle().
    	PostMessage m = new PostMessage();
    	m.add("method", "off-duty").add("status", String.valueOf(reason));
    	bg.queue(m);
    }
    
    public void listJobs(ArrayList<Entity> jobs, int listType) {
    	setContentView(R.layout.jobs);
    	currentContentView = R.layout.jobs;
		updateStatus(getString(R.string.jobs));
		
	    // Past and pending buttons queue server requests whose replies return to handler under
	    // COMPLETE_JOBS and PENDING_JOBS.
	    Button pastJobs = (Button)findViewById(R.id.past_jobs);
	    pastJobs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		PostMessage m = new PostMessage().add("method", "jobs").add("type", "past");
	    		bg().queue(COMPLETE_JOBS, m, handler, false);					
			}       	
	    });
	    
	    Button currentJobs = (Button)findViewById(R.id.current_jobs);
	    currentJobs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listJobs(Dispatch.jobs, CURRENT_JOBS);
			}        	
	    });
	    
	    Button pendingJobs = (Button)findViewById(R.id.pending_jobs);
	    pendingJobs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostMessage m = new PostMessage().add("method", "jobs").add("type", "pending");
				bg().queue(PENDING_JOBS, m, handler, false);				
			}        	
	    });
	    
	    JobList jobList = (JobList)findViewById(R.id.jobs);
	    
	    Button home = (Button)findViewById(R.id.home);
	    home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idle();
			}        	
	    });
	    
		// Any other listType leaves the list without an adapter.
		switch (listType) {
		case CURRENT_JOBS:
			jobList.setAdapter(new CurrentJobAdapter(this, jobs));			
			break;
		case COMPLETE_JOBS:
			jobList.setAdapter(new CompleteJobAdapter(this, jobs));
			
		    // In the completed list, the pending button is reused as Export, which queues
		    // jobs-export under COMPLETE_JOBS_EMAIL.
		    Button exportButton = (Button)findViewById(R.id.pending_jobs);
			exportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		PostMessage m = new PostMessage().add("method", "jobs-export");
		    		bg().queue(COMPLETE_JOBS_EMAIL, m, handler, false);					
				}       	
		    });
			exportButton.setText("Export");
			break;
		case PENDING_JOBS:
			jobList.setAdapter(new PendingJobAdapter(this, jobs));
			break;
		}
	}

	public void setJob(int position) {
		// currentJob changes even when no Action exists for the status; the screen is then left as
		// it was.
		currentJob = position;
		Entity job = jobs.get(position);
		Action action = Action.factory(this, job.getInt("status"));
		if (action != null) {
			displayJob(job);
			updateStatus(action.text());				
			action.buttons();
		}
	}

    /* START SIGNATURE */
    
    public void signature() {
	    ArrayList<String> col1 = new ArrayList<String>();
	    ArrayList<String> col2 = new ArrayList<String>();
	    ArrayList<String> col3 = new ArrayList<String>();
	    
		// Voucher text lines: id 42 is shown as "Voucher #00042". col2 carries the base name and
		// col3 the current date and time.
		col1.add(String.format("Voucher #%05d", job().getInt("id"))); 
		
		if (job().has("account_name")) {
			col1.add(job().getString("account_name"));
		}
		
		col1.add("Passenger: " + job().getString("passenger_name"));
		col1.add(String.format("Fare $%.2f", job().getDouble("fare")));
		
		col2.add(baseName);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
		col3.add(dateFormat.format(new Date()));
		
		setContentView(R.layout.signature);
		currentContentView = R.layout.signature;
				
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.signature);
        captureSignature = new CaptureSignature(this, null, linearLayout, col1, col2, col3);
        linearLayout.addView(captureSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);			    
  	    
        Button clear = (Button)findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        captureSignature.clear();
			}					
	    });
        
        Button cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel leaves the signature and returns to the payment choice through the
				// Payment action.
				new Payment(dispatch).action();
			}					
	    });
        
        Button ok = (Button)findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The image file is named dbname, a dash, the id padded to seven digits and
				// ".png", so id 42 ends in "-0000042.png". The job is then posted as a completed
				// voucher payment and removed.
				captureSignature.save(captureSignature, Dispatch.dbname + "-" + String.format("%07d", job().getInt("id")) + ".png");
				job().put("status", COMPLETE);
				job().put("tender_type", VOUCHER);
				
				postJobUpdate(job());
				removeJob();
				idle();
			}					
	    });        
 	}
    
    /* START NOTIFICATIONS (MESSAGING) */
	
	public void messages() {
		
		// Nothing is shown for an empty list; otherwise the list is reloaded from the database,
		// newest first, so the rows match the stored state.
		if (messages.size() == 0) {
			return;
		}
		
		getMessages();

    	// Marks the list screen as open; the home button and displayMessage clear it.
    	messageDisplay = true;
		
		setContentView(R.layout.messages);
		currentContentView = R.layout.messages;
		updateStatus(getString(R.string.available));
		
        MessageList messagesList = (MessageList)findViewById(R.id.messages);
   
   		for (Entity m : messages) {
   			boolean unread = (m.getInt("status") == 1);   			
   			messagesList.add(m.getString("subject"), m.getString("create_time"), m.getInt("priority"), unread);
   		}
		
		Button home = (Button)findViewById(R.id.home);
		home.setBackgroundResource(dispatch.green);
		home.setTextColor(Color.WHITE);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				messageDisplay = false;
				idle();
			}					
		});
	}
	
	public void displayMessage() {
		setContentView(R.layout.message_display);
		currentContentView = R.layout.message_display;
		updateStatus(getString(R.string.available));
		
        final MessageList list = (MessageList)findViewById(R.id.messages);
    	messageDisplay = false;
        
        TextView messageText = (TextView)findViewById(R.id.message_text);
        messageText.setGravity(Gravity.TOP | Gravity.LEFT);
        messageText.setPadding(20, 20, 20, 20);
   		Entity m = messages.get(messagePosition);
		// Opening a message writes status 1 to its row.
		db.exec("update messages set status = 1 where id = " + m.getInt("id"));
   		// Characters 5 to 15 of create_time are shown with '-' turned into '/', so a "YYYY-MM-DD
   		// hh:mm:ss" value shows as "MM/DD hh:mm"; the value needs at least 16 characters.
   		messageText.setText(getString(R.string.subject) + ": " + m.getString("subject") + "\n" + getString(R.string.time) + ": " + m.getString("create_time").substring(5, 16).replace('-', '/') + "\n\n" + m.getString("message") + "\n"); 
   		
        Button back = (Button)findViewById(R.id.back);
        back.setBackgroundResource(dispatch.green);
        back.setTextColor(Color.WHITE);
    	back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dispatch.messages();
			}
    	});	
        
    	Button next = (Button)findViewById(R.id.next);
        next.setBackgroundResource(dispatch.gray);
        next.setTextColor(Color.WHITE);
    	next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Next and prev redraw this screen only while the index stays within the list.
				if (messagePosition < messages.size() - 1) {
	   				messagePosition++;
	   				displayMessage();
	   			}				
			}
    	});	
    	
    	Button prev = (Button)findViewById(R.id.prev);
        prev.setBackgroundResource(dispatch.blue);
        prev.setTextColor(Color.WHITE);
    	prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (messagePosition > 0) {
	   				messagePosition--;
	   				displayMessage();
	   			}				
			}
    	});	
	
		Button delete = (Button)findViewById(R.id.delete);
        delete.setBackgroundResource(dispatch.red);
        delete.setTextColor(Color.WHITE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delete removes the row and the list entry, then shows the reloaded list, or idle
				// when no message remains.
				int messageID = messages.get(messagePosition).getInt("id");
				db.exec("delete from messages where id = " + messageID);
				messages.remove(messagePosition);
				
				if (messages.size() > 0) {
					getMessages();
					messages();
				} else {
					idle();
				}
			}					
		});
	}
	
	private void swipeTest() {
		AudioManager audioManager = (AudioManager)dispatch.getSystemService(Context.AUDIO_SERVICE);
		// Runs only with a wired headset plugged in, then starts a read with no items; Cancel
		// stops the reader.
		if (!audioManager.isWiredHeadsetOn()) {
			toast(getString(R.string.swipe_not_present));
		} else {
			setContentView(R.layout.swipe_test);
			updateStatus(getString(R.string.swipe_test));
			currentContentView = R.layout.swipe_test;
			
			Button cancel = (Button)findViewById(R.id.swipe_test_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (swipe != null) {
						swipe.disable();
					}
					idle();
				}
			});
			
			swipe.authorize(null);
		}
	}
	
	/* Apply the login response settings and start devices */
	public void driverComplete(Entity response) {
		Logger.d("driverComplete...");
		dbname = response.getString("dbname");
		baseName = response.getString("base_name");
		basePhone = response.getString("base_phone");
		deviceID = response.getInt("device_id");
		driverID = response.getInt("driver_id");
		vehicleID = response.getInt("vehicle_id");
		merchantID = response.getInt("merchant_id");
		vehicleNo = response.getString("vehicle_no");
		driverNo = response.getString("driver_no");
		driverName = response.getString("driver_name");
		sessionToken = response.getString("session_token");
		// tax arrives as an integer in hundredths: 825 gives 8.25, and authConfirm turns it back
		// into 825 cents.
		tax = response.getInt("tax") / 100.0;
		dispatchType = response.getInt("dispatch_type");
		locPollRate = response.getInt("loc_poll_rate");
		jobPollRate = response.getInt("job_poll_rate");
		// Each flag is true only for the value 1; off_duty below counts any value above 0.
		allowLogoff = response.getInt("allow_driver_logoff") == 1;
		creditSurcharge = response.getInt("credit_surcharge");
		driverMessages = response.getInt("driver_messages") == 1;
		driverZones = response.getInt("driver_zones") == 1;
		locPollRate = response.getInt("loc_poll_rate");
		jobPollRate = response.getInt("job_poll_rate");
		vehicleNo = response.getString("vehicle_no");
		vehicleID = response.getInt("vehicle_id");
		dispatchTimeout = response.getInt("dispatch_timeout");
		payCash = response.getInt("pay_cash") == 1;
		payCredit = response.getInt("pay_credit") == 1;
		latestVersionName = response.getString("versionName");
		latestVersionCode = response.getInt("versionCode");
		hidePassengerPhone = response.getInt("hide_passenger_phone") == 1;
		oneTouchAccept = response.getInt("one_touch_accept") == 1;
		canDecline = response.getInt("can_decline") == 1;
		hasArrive = response.getInt("has_arrive") == 1;
		driverSelectAccount = response.getInt("driver_select_account") == 1;
		
		if (response.has("download_url")) {
			downloadUrl = response.getString("download_url");
		}
		if (response.has("download_file")) {
			downloadFile = response.getString("download_file");
		}
		if (response.has("accounts")) {
			accounts = response.getList("accounts");
		}
		// devices is rebuilt as a copy of the response's list; startDevices below reads it.
		if (response.has("devices")) {
			devices = new ArrayList<Entity>();
			for (Entity device : response.getList("devices")) {
				devices.add(device);
			}
		}
		
		// getJobs reloads unfinished jobs from the database and queues the stored job updates
		// again; getMessages reloads the stored messages.
		loginDate = new Date();
		getJobs();
		getMessages();
		
		offDuty = response.getInt("off_duty") > 0;
		
		if (response.has("departments")) {
			departments = response.getList("departments");
		} else {
			departments = new ArrayList<Entity>();
		}
		
		// Location connects now that dbname is set, which also lets later onStart calls connect.
		if (locationClient != null) {
			locationClient.connect();
		}
		
		startDevices();
		// A server version code above the installed one opens the update dialog, for example 12
		// against 11.
		if (latestVersionCode > versionCode) {
			updateDialog = new UpdateAlertDialog(this);
			updateDialog.show();
		}
	}
   
	/* START DISPLAY */
	
    public void displayJob(Entity job) {
        setContentView(R.layout.job);
        currentContentView = R.layout.job;
		// Kept for controls(), which returns the button container of this layout.
		controls = (LinearLayout)findViewById(R.id.controls);
		
        TextView pickupAddr  = (TextView)findViewById(R.id.pickup_addr);
        TextView dropoffAddr = (TextView)findViewById(R.id.dropoff_addr);
        
        // obscure pickup and dropoff if not yet accepted, or en route, as applicable
        String pickup = obscureAddr(job, "start", "pickup", (job.getInt("status") < ACCEPT));
        // Pickup is obscured while status is below ACCEPT (NONE or NEW), and dropoff while status
        // is below PICKUP.
        String dropoff = obscureAddr(job, "end", "dropoff", job.getInt("status") < PICKUP);
        
        pickupAddr.setGravity(Gravity.LEFT);
        dropoffAddr.setGravity(Gravity.LEFT);
      
        pickupAddr.setText(pickup);
        dropoffAddr.setText(dropoff);

		JobDetailList jobDetails = (JobDetailList)findViewById(R.id.job_details);
		String col2 = "";
		 
		// Detail rows read job(), the entry at currentJob. tender_type is shown as a word and a
		// hidden passenger phone becomes empty. Other values show as text, except that a numeric 0
		// is skipped: bag_count 0 adds no row, while passenger_count 2 adds "2".
		for (BasicNameValuePair field : jobDisplayFields) {
			if (!(field.getName().equals("start_addr") || field.getName().equals("end_addr"))
					&& job().has(field.getName())) {
				String col1 = field.getValue() + ":";
				
				if (field.getName().equals("tender_type")) {
					switch (job().getInt("tender_type")) {
					case CASH:
						col2 = "Cash"; 
						break;
					case CREDIT:
						col2 = "Credit"; 
						break;
					case VOUCHER:
						col2 = "Voucher"; 
						break;
					}
				} else if (field.getName().equals("passenger_phone")) {
					if (hidePassengerPhone) {
						col2 = "";
					} else {
						col2 = StringUtils.phone(job().getString("passenger_phone"));	
					}
				} else {
					
					if (job().getObject(field.getName()) instanceof String) {
						col2 = job().getString(field.getName());	
					} else {
						if (job().getInt(field.getName()) == 0) {
							continue;
						} else {
							col2 = String.valueOf(job().getInt(field.getName()));
						}
					}
				}
				
				// An empty value, such as a hidden phone, adds no row.
				if (col2.length() > 0) {
					jobDetails.add(col1, col2);
				}
			}
		}
		
		// The amount rows follow, with no surcharge.
		addDetails(jobDetails, 0);
    }
    
    public void currentJob() {
		displayJob(job());
		// Redraws the job at currentJob, with the status text and buttons of the Action for its
		// status.
		Action action = Action.factory(dispatch, job().getInt("status"));
		updateStatus(action.text());				
		action.buttons();		    	
    }

    private String obscureAddr(Entity job, String addrType, String hideName, boolean obscure) {
    	String addr = null;
    	
    	Logger.d("obscure addr type... " + addrType);
    	Logger.d("obscure... " + job);
    	
    	// A missing or empty address gives "". When obscure is set and hide_<name> exists, 0 shows
    	// the address and city, 1 shows "???", and 2 stars the leading digits; any other hide
    	// value returns null. Without obscuring, the address and city are shown.
    	if (job.has(addrType + "_addr") && job.getString(addrType + "_addr").length() > 0) {
	    	if (obscure && job.has("hide_" + hideName)) {
				switch (job.getInt("hide_" + hideName)) {
				case 0:
					// show full address
					addr = job.getString(addrType + "_addr") + "\n";
					if (job.has(addrType + "_city") && job.getString(addrType + "_city").length() > 0) {
						addr += job.getString(addrType + "_city"); 
					}
					break;
				case 1:
					// hide full address
					addr = "???\n";
					break;
				case 2:
					// hide leading house number
					byte[] b = job.getString(addrType + "_addr").getBytes();
					for (int i = 0; i < b.length; i++) { 
						if (Character.isDigit((char)b[i])) {
					      b[i] = '*';
					    } else {
					    	break;
					    }
					}
					
					addr = new String(b) + "\n";		
					
					if (job.has(addrType + "_city") && job.getString(addrType + "_city").length() > 0) {
						addr += job.getString(addrType + "_city"); 
					}					
					break;
				}
	    	} else {
	    		addr = job.getString(addrType + "_addr") + "\n";
				if (job.has(addrType + "_city") && job.getString(addrType + "_city").length() > 0) {
					addr += job.getString(addrType + "_city"); 
				}	    		
	    	}
    	} else {
    		addr = ""; 
    	}
		return addr;
    }
   
    public double totalFare(double surcharge) {
	    // Sums fare, tip, extras, tolls and item amounts, adds creditSurcharge when the argument
	    // is above 0, then subtracts paid: fare 10, tip 2, extras 1, surcharge 1 and paid 5 give
	    // 9. The result is also left in the static totalFare.
	    totalFare = 0;
	    
	    if (job().has("fare")) {
	    	totalFare += job().getDouble("fare");
	    }
	    if (job().has("tip")) {
	    	totalFare += job().getDouble("tip");
	    }
	    if (job().has("extras")) {
	    	totalFare += job().getDouble("extras");
	    }
	    if (job().has("tolls")) {
	    	totalFare += job().getDouble("tolls");
	    }
		if (job().has("items")) {
			for (Entity item : job().getList("items")) {
		    	totalFare += item.getDouble("amount");
			} 
		}
		if (surcharge > 0) {
			totalFare += creditSurcharge;	
		}
	    if (job().has("paid") && job().getDouble("paid") > 0) {
	    	totalFare -= job().getDouble("paid");
	    }
	    
	    return totalFare;
    }
    
    public double fareAmount() {
	    // Fare plus tip plus extras only, so 10 + 2 + 1 gives 13; the result also overwrites the
	    // static totalFare.
	    totalFare = 0;
	    
	    if (job().has("fare")) {
	    	totalFare += job().getDouble("fare");
	    }
	    if (job().has("tip")) {
	    	totalFare += job().getDouble("tip");
	    }
	    if (job().has("extras")) {
	    	totalFare += job().getDouble("extras");
	    }
	    
	    return totalFare;
    }
    
    public double paidAmount() {
	    // paid when present and above 0, otherwise 0.
	    return job().has("paid") && job().getDouble("paid") > 0 ? job().getDouble("paid") : 0;
    }
    
    private String formatAddr(Entity job, String type) {
    	return 	job.get(type + "_street") + ", " + 
    			job.get(type + "_city") + ", " + 
    			job.get(type + "_state");
    }
    
    private String uriFormatAddr(Entity job, String type) {    
    	Logger.d("uriFormatAddr... " + type + "/" + job);
    	String uri = "";
    	// If either stored coordinate is 0, a text query is built from address and city. Otherwise
    	// microdegrees are turned back into degrees, so 12345678 becomes 12.345678.
    	if (job.getInt(type + "_lat") == 0 || job.getInt(type + "_lon") == 0) {
	    	uri = "google.navigation:q=an+" + 
	    			job.getString(type + "_addr") + "+" + 
	    			job.getString(type + "_city");
    	} else {
    		double elat = (job.getInt(type + "_lat") / 1e6);     	 
	    	double elon = (job.getInt(type + "_lon") / 1e6);
	    	uri = "google.navigation:q=" + elat + "," + elon;
    	}
    	return uri;
    }

    private void sendMessage(int what) {
    	// Carries only a what code. Posting through handler lets the login wait thread and
    	// StatusThread reach the handler that onCreate created on the UI thread.
    	Message msg = new Message();
    	msg.what = what;    	
    	handler.sendMessage(msg);
    }
    
    // ******************************************************************* //
    
    public Entity queuedJob() {
    	// Also moves currentJob to the last job, so job() returns the same entry afterward.
    	if (jobs.size() == 0) {
    		return null;
    	} else {
    		currentJob = jobs.size() - 1;
    		return jobs.get(currentJob);
    	}
    }
    
    public Entity job() {
    	// Returns null when currentJob is not below the size, for example currentJob 0 with an
    	// empty list.
    	return jobs.size() > currentJob ? jobs.get(currentJob) : null;
	}
    
    public Entity lastJob() {
    	return jobs.size() > 0 ? jobs.get(jobs.size() - 1) : null;
	}

    public boolean addJob(Entity job) {
    	boolean added = false;
    	
    	Logger.d("add job... " + job);
    	// Without a database nothing is stored and false is returned.
    	if (db != null) {
	    	/* Save job in the database if not already stored */
	        Cursor cursor = db.query("select id from jobs where id =  " + job.getInt("id"));
	        boolean stored = (cursor != null) && cursor.moveToFirst();
	        if (cursor != null) {
	        	cursor.close();
	        }
	        if (!stored) {
	        	ContentValues values = new ContentValues();
	        	
				Iterator<String> iter = job.keys();
				while (iter.hasNext()) {
					String col = iter.next();
					// Only keys defined in DB.jobColumnTypes become columns, typed by code: INT and
					// BOOLEAN as int, STRING and DATE as string, DOUBLE as double. Other keys stay
					// only on the in-memory entity.
					if (DB.jobColumnTypes.has(col)) { 
						// column type from the job table definition
						switch(DB.jobColumnTypes.getInt(col)) {				
						case DB.INT:
							values.put(col, job.getInt(col));
							break;
						case DB.STRING:
							values.put(col, job.getString(col));
							break;
						case DB.DATE:
							values.put(col, job.getString(col));
							break;
						case DB.DOUBLE:
							values.put(col, job.getDouble(col));
							break;
						case DB.BOOLEAN:
							values.put(col, job.getInt(col));
							break;
						}	
					}
				}
			
				// After the insert the job becomes the current one, and rows whose create_time is
				// more than two days old are deleted.
				db.insert("jobs", values);
				jobs.add(job);
				currentJob = jobs.size() - 1;
			
				db.exec("delete from jobs where create_time < datetime (current_timestamp, '-2 day')");
				added = true;
	        }
    	}
		return added;
    }
        
    public void removeJob() {
		// Deletes the row of the current job and the entry at currentJob; a current job must
		// exist, because job() is read first.
		db.exec("delete from jobs where id = " + job().getInt("id"));
		if (jobs.size() > 0) {
			jobs.remove(currentJob);
		} 
    }
    
    public void removeJob(int id) {
		if (jobs.size() > 0) { 
			db.exec("delete from jobs where id = " + id);
			
			// Every entry with this id is removed; Iterator.remove avoids
			// ConcurrentModificationException during the scan.
			Iterator<Entity> iter = jobs.iterator();
			while (iter.hasNext()) {
				Entity j = iter.next();
				if (j.getInt("id") == id) {
					iter.remove();
				}
			}
		} 		
	}
   
    public void updateJob(int status, String statusText) {
    	Entity job = job();
    	    	
		// With no current job nothing changes; otherwise the new status is drawn and posted.
		if (job != null) {
			job.put("status", status);
			displayJob(job);
			updateStatus(statusText);
			postJobUpdate(job);
		}
	}
	
    public void postJobUpdate(Entity job) {
    	PostMessage m = new PostMessage();
    	m.add("method", "update-job")
    	.add("id", String.valueOf(job.getInt("id")))
    	.add("status",    String.valueOf(job.getInt("status")))
    	.add("timestamp", DB.timestamp())
    	.add("tender_type", String.valueOf(job.getInt("tender_type")))
       	.add("fare", String.valueOf(job.getDouble("fare")))
    	.add("eta", String.valueOf(job.getInt("eta")))
    	.add("lat", String.valueOf(lat))
    	.add("lon", String.valueOf(lon))
    	;
    	
		if (job.has("tip")) { 
			m.add("tip", String.valueOf(job.getDouble("tip")));	
		}
		if (job.has("items")) { 
			m.add("items", job.getList("items").toString());	
		}
		if (job.has("tolls")) { 
			m.add("tolls", String.valueOf(job.getDouble("tolls")));	
		}
		if (job.has("extras")) { 
			m.add("extras", String.valueOf(job.getDouble("extras")));	
		}
		if (job.has("exception")) { 
			m.add("exception", job.getString("exception"));	
		}
		if (job.has("email")) {
			m.add("email", job.getString("email"));
		}
		if (job.has("auth_data_capture")) {
			m.add("auth_data_capture", job.getString("auth_data_capture"));
		}
		if (job.has("account_id")) {
			m.add("account_id", String.valueOf(job.getInt("account_id")));
		}
    	
    	// The message is first stored in job_updates so getJobs can send it again after a restart.
    	// The new row id is then added as job_update_id, so the stored copy lacks it, and getJobs
    	// adds it back from column 0.
    	ContentValues values = new ContentValues();
    	values.put("job_id", job.getInt("id"));
    	values.put("post_message", m.toString());
    	
    	m.add("job_update_id", String.valueOf(db.insert("job_updates", values)));
    	
		// DRIVER_JOB replies come back through handler.
		bg.queue(DRIVER_JOB, m, handler, false);
		
		int status = job.getInt("status");
		String sql = "";
		// The local row gets the status, plus a timestamp column for PICKUP (start_time), DROPOFF
		// (end_time) and COMPLETE (complete_time). sql is never empty, because the default case
		// also sets it.
		switch(status) {
		case PICKUP:
			sql = "update jobs set status = " + status + ", start_time = current_timestamp where id = " + job.getInt("id");
			break;
		case DROPOFF:
			sql = "update jobs set status = " + status + ", end_time = current_timestamp where id = " + job.getInt("id");
			break;
		case COMPLETE:
			sql = "update jobs set status = " + status + ", complete_time = current_timestamp where id = " + job.getInt("id");
			break;
		default:
			sql = "update jobs set status = " + status + " where id = " + job.getInt("id");
			break;
		}
		
		if (sql.length() > 0) {
			db.exec(sql);
		}
	}
    
    public void addDestination(Entity job) {
    	// Posts the current position as a destination for the job, with no request code or
    	// handler.
    	PostMessage m = new PostMessage();
    	m.add("method", "add-destination")
    	.add("id", String.valueOf(job.getInt("id")))
    	.add("lat", String.valueOf(lat))
    	.add("lon", String.valueOf(lon));
    	
		bg.queue(m);
	}
    
	/* DATABASE/OFFLINE PERSISTENCE */
	
    public void getJobs() {
    	if (jobs == null) {
    		jobs = new ArrayList<Entity>();
    	}
    	
    	// jobs is cleared and refilled in place, so other holders of the same list see the reload.
    	jobs.clear();
    	// status < 8 keeps only jobs below COMPLETE.
    	final String sql = "select * from jobs where status <  8 order by id";
    	Cursor cursor = db.query(sql);
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {    			
   				do {
   					// Columns are read by position, so this depends on the column order of the
   					// jobs table; positions 2 to 6 are not read.
   					Entity job = new Entity();
   					job.put("id", cursor.getInt(0));	
   					job.put("status", cursor.getInt(1));
   					job.put("call_taker_extension", cursor.getString(7));
   					job.put("passenger_name", cursor.getString(8));
   					job.put("passenger_phone", cursor.getString(9));
   					job.put("passenger_count", cursor.getInt(10));
   					job.put("tender_type", cursor.getInt(11));
   					job.put("sign_req", cursor.getInt(12));
   					job.put("tip_included", cursor.getInt(13));
   					job.put("tolls_included", cursor.getInt(14));
   					job.put("account_name", cursor.getString(15));
   					job.put("fare", cursor.getDouble(16));
   					job.put("tolls", cursor.getDouble(17));
   					job.put("extras", cursor.getDouble(18));
   					job.put("eta", cursor.getInt(19));
   					job.put("start_addr", cursor.getString(20));
   					job.put("start_city", cursor.getString(21));
   					job.put("start_state", cursor.getString(22));
   					job.put("end_addr", cursor.getString(23));
   					job.put("end_city", cursor.getString(24));
   					job.put("end_state", cursor.getString(25));
   					job.put("start_lat", cursor.getInt(26));
   					job.put("start_lon", cursor.getInt(27));
   					job.put("end_lat", cursor.getInt(28));
   					job.put("end_lon", cursor.getInt(29));
   					job.put("use_meter", cursor.getInt(30));
   					job.put("paid", cursor.getDouble(31));
   					job.put("tip", cursor.getDouble(32));
   					job.put("job_type", cursor.getInt(33));
   					job.put("luggage_count", cursor.getInt(34));
   							   							
   					jobs.add(job);
   					
   				} while (cursor.moveToNext());
   			}
	
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
    	}
    	
    	// add queued job updates to queue 
		cursor = db.query("select * from job_updates order by id");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Entity jobUpdate = new Entity(cursor.getString(2));
				if (jobUpdate != null) {
					jobUpdate.put("job_update_id", cursor.getString(0));
					PostMessage m = new PostMessage(jobUpdate);
					bg.queue(DRIVER_JOB, m, handler, false);
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
    }
    
	public void getMessages() {
		if (messages == null) {
			messages = new ArrayList<Entity>();
		}
		
		// Refilled in place, newest first by descending id.
		messages.clear();
    	final String sql = "select * from messages order by id desc";
    	Cursor cursor = db.query(sql);
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {    			
   				do {
   			        Entity m = new Entity();
   			        m.put("id",          cursor.getInt(0));
   			        m.put("status",      cursor.getInt(1));
   			        m.put("priority",    cursor.getInt(2));
   			        m.put("create_time", cursor.getString(3));
   			        m.put("subject",     cursor.getString(4));
   			        m.put("message",     cursor.getString(5));
   			        messages.add(m);   				
   				} while (cursor.moveToNext());
   			}
   			cursor.close();
   		}
	}
    
	/* UI HELPERS */
	
	private Button idleButton(int id, String text, int background) {
		Button b = (Button)findViewById(id);
		b.setText(text);
		b.setBackgroundResource(background);
		return b;
	}
	
	private Button tipButton(Dispatch d, int id, double rate) {
		Button b = (Button)findViewById(id);
		b.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tip is a share of the fare alone, truncated to cents: fare 12.34 at 0.15
					// gives 1.851, intTip 185, tip 1.85. startCredit then redraws the tip screen.
					double tip =  job().getDouble("fare") * rate;
					int intTip = (int)(tip * 100);
					job().put("tip", (double)intTip / 100);
					startCredit();
				}
			}
		);
		
		return b;
	}	
	
	public static boolean networkAvailable() {
		// Uses the stored application context, so static code can call it; true only when an
		// active network reports isConnected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);        
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    if (networkInfo == null || !networkInfo.isConnected()) {
	        return false;
	    } else {
	    	return true;
	    }
	}
	
	/******************************************************************
	 * Google location services implementation 
	 ******************************************************************/
	
    @Override
    public void onConnected(Bundle dataBundle) {
        Logger.d("location connected...");
    
        // Updates start with the request built in onCreate; the last known fix, if any, sets lat
        // and lon at once, truncated to int microdegrees.
        locationClient.requestLocationUpdates(locationRequest, this);
        Location location = locationClient.getLastLocation();
    	        
        if (location != null) {
        	lat = (int)(location.getLatitude() *  1e6);  
		    lon = (int)(location.getLongitude() *  1e6);        
        } else {
        	Logger.w("get location failed...");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    	if (location != null) {   
    		int prevLat = lat;
    		int prevLon = lon;
		    // The previous values are kept so the movement below can be measured.
		    lat = (int)(location.getLatitude() *  1e6);  
		    lon = (int)(location.getLongitude() *  1e6);
		    
		    /* Override if test database */
		    if (dbname.equals("q")) {
		    	int x = (int)(Math.random() * 10000);
		    	int y = (int)(Math.random() * 10000);
		    	lat = TEST_LAT + x;
		    	lon = TEST_LON + y;
		    }

		    // Sum of absolute changes in microdegrees since the last post. A lat change of 6 and a
		    // lon change of 8 give 14, which passes the StatusThread threshold of 10.
		    distanceChange += Math.abs(lat - prevLat) + Math.abs(lon - prevLon);        
		} else {
			Logger.w("Error in location...");
		}
    }
    
    @Override
    public void onDisconnected() {
		Logger.w("play services dis-connected");    	    
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
		// With a resolution, Play services starts its own activity to resolve the error; without
		// one, only the error code is logged.
		if (connectionResult.hasResolution()) {
		     try {
		         // Start an Activity that tries to resolve the error
		         connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		     } catch (IntentSender.SendIntentException e) {
		    	 e.printStackTrace();
		     }
		 } else {
	    	Logger.d("play services error... " + connectionResult.getErrorCode());    	 
	     }
	}
    
	/**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            Logger.w("Google Play services connect failed ");    	 
            return false;
        }
    }
    
    public void audioAlert() {
    	Ringtone ringtone = null;
    	AudioManager audioManager = (AudioManager)dispatch.getSystemService(Context.AUDIO_SERVICE);
    	
    	// Speakerphone is switched on before the notification tone starts and off right after play
    	// returns; exceptions are logged.
    	if (audioManager != null) {
    		audioManager.setSpeakerphoneOn(true);
    	}
    	
		try {
		   	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		   	
		   	if (notification != null) {
		   		ringtone = RingtoneManager.getRingtone(dispatch.getApplicationContext(), notification);
		   		if (ringtone == null) {
		   			return;
		   		}
		   	}
		    
		    ringtone.play();

		    audioManager.setSpeakerphoneOn(false);
		} catch (Exception e) {
    		Logger.w("Ringtone error " + e.toString());
		}
	}
	
	public void toast(String t) {
		Toast toast = Toast.makeText(this, t, Toast.LENGTH_LONG);
	    // Centers the text and sets its size to 32 by casting the default toast view, which needs
	    // that view to be a LinearLayout whose first child is a TextView.
	    LinearLayout linearLayout = (LinearLayout) toast.getView();
	    linearLayout.setGravity(Gravity.CENTER);
	    TextView messageTextView = (TextView) linearLayout.getChildAt(0);
	    messageTextView.setGravity(Gravity.CENTER);
	    messageTextView.setTextSize(32);
		toast.show();
	}
	
	static final boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
		  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		TelephonyManager telephonyManager = 
		        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	
		// With an active network, mobile and device are read again from telephony, and a connected
		// network returns true at once. Otherwise mobile is set to the device id, and the result
		// is whether WiFi is enabled, read through dispatch rather than the context argument.
		if (activeNetworkInfo != null) {
   		 	mobile = telephonyManager.getLine1Number();
			device = telephonyManager.getDeviceId();

		    if (activeNetworkInfo.isConnected()) {
		    	return true;
		    }
		}
		
		WifiManager wifiManager = (WifiManager)dispatch.getSystemService(Context.WIFI_SERVICE);
    	Logger.d("wifi... " + wifiManager.isWifiEnabled());
		mobile = device;
		return wifiManager.isWifiEnabled();
	}
	
	private boolean deviceHasGoogleAccount(){
	   AccountManager accMan = AccountManager.get(this);
	   // True when at least one account of type com.google exists.
	   Account[] accArray = accMan.getAccountsByType("com.google");
	   return accArray.length >= 1 ? true : false;	   
	}
	
	private long value(String string) {
		string = string.trim();
		// Splits at the last dot and treats the part after it as hundredths: "12.34" gives 12 *
		// 100 + 34 = 1234. Long.valueOf throws NumberFormatException on a part that is not a
		// number.
		if(string.contains(".")) {
		    final int index = string.lastIndexOf(".");
		    return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
		} else {
		    return Long.valueOf(string);
		}
	}
	
	private void addDetails(JobDetailList jobDetails, double surcharge) {
		// Rebuilds the static total from zero on each call.
		total = 0;
		jobDetails.add("Fare", StringUtils.currency(job().getDouble("fare")));
	    total += job().getDouble("fare");
	    
	    if (job().has("extras") && job().getDouble("extras") > 0) {
	    	jobDetails.add("Extras", StringUtils.currency(job().getDouble("extras")));
		    total += job().getDouble("extras");
	    }
	    
	    if (job().has("tolls") && job().getDouble("tolls") > 0) {
	    	jobDetails.add("Tolls", StringUtils.currency(job().getDouble("tolls")));
		    total += job().getDouble("tolls");
	    }
	    
	    // An included tip is shown but not added to total; a separate tip is both shown and added.
	    if (job().has("tip_included") && job().getInt("tip_included") > 0) {
	    	jobDetails.add("Tip (Included)", StringUtils.currency(job().getDouble("tip")));  
	    } else if (job().has("tip") && job().getDouble("tip") > 0) {
	    	jobDetails.add("Tip", StringUtils.currency(job().getDouble("tip")));    
		    total += job().getDouble("tip");
	    }
	    
		if (job().has("items")) {
			for (Entity item : job().getList("items")) {
				String desc = item.getString("item_desc");
			    // When tolls_included is set, every item label gets "(Included)", but its amount
			    // is still added to total.
			    if (job().has("tolls_included") && job().getInt("tolls_included") > 0) {
			    	desc += " (Included)";
			    }
		    	total += item.getDouble("amount");
		    	jobDetails.add(desc, StringUtils.currency(item.getDouble("amount")));
			} 
		}
	    
		if (surcharge > 0) {
			total += creditSurcharge;
	    	jobDetails.add(getString(R.string.credit_surcharge), StringUtils.currency(creditSurcharge));	
		}

		// Paid and Balance Due rows appear only when paid does not exceed total, and total itself
		// is not reduced: fare 20 and tip 3 give 23, paid 10 adds Paid -10.00 and Balance Due
		// 13.00, and Total stays 23.00.
		if (job().has("paid") && job().getDouble("paid") > 0) {
	    	double balance = total - job().getDouble("paid");
	    	if (balance >= 0) {
	    		jobDetails.add("Paid", StringUtils.currency(job().getDouble("paid") * -1));
			    jobDetails.add("Balance Due", StringUtils.currency(balance));	    		
	    	}
	    }
	    
	    jobDetails.add("Total", StringUtils.currency(total));
	    // Stored on the job, where swipeCard reads it.
	    job().put("total", total);
    }
    
    // load a class by name from the package's own apk
  	public static Object loadClass(String className) {
    	// Loads className from the apk named by R.string.package_name, with this app's loader as
    	// parent; optimised dex goes to the private "dex" directory. Returns null on any failure,
    	// and the class needs a public no-argument constructor.
    	PackageManager pm = dispatch.getPackageManager();
    	String sourceApk = null;
  		try {
     	    ApplicationInfo ai = pm.getApplicationInfo(dispatch.getString(R.string.package_name), 0);
     	    sourceApk = ai.publicSourceDir;
     	 } catch (PackageManager.NameNotFoundException e) {
     		Logger.w("Failed to find source apk for " + dispatch.getString(R.string.package_name));
     	 } 
     	    
     	 // getDir creates the private directory if it does not exist yet.
     	 File dexOutputDir = dispatch.getDir("dex", 0);
     	    
     	 //Create a class loader with the directory
     	 DexClassLoader loader = new DexClassLoader(sourceApk, dexOutputDir.getAbsolutePath(), null, dispatch.getClassLoader());
     	    
     	 //Load the target class
     	 Class<?> loadedClass = null;
     	 Object instance = null;
     	 try {
     		loadedClass = Class.forName(className, true, loader);
     		instance = loadedClass.getConstructor().newInstance();
     	} catch (Exception e) {
     		Logger.w("Error loading class... " + e.toString());
     	}
     		    
   		return instance;
   }    
  	
   /**
    * Accessors for state set in onCreate and at login.
    */
   public String driverNo() {
	return driverNo;
   }
   
   public LinearLayout controls() {
	return controls;
   }
   
   public String mobile() {
	return mobile;
   }
   
   public String device() {
	return device;
   }
   
   public String deviceData() {
	return deviceData;
   }
   
   public BackgroundThread bg() {
	return bg;
   }
	
   /**
    * Read-only access to the option flags set by driverComplete.
    */
   public static boolean payCash() {
	return payCash;
   }
   
   public static boolean payCredit() {
	return payCredit;
   }
   
   public static boolean oneTouchAccept() {
	return oneTouchAccept;
   }
   
   public static boolean canDecline() {
	return canDecline;
   }
   
   public static boolean hasArrive() {
	return hasArrive;
   }
   
   public static boolean driverSelectAccount() {
	return driverSelectAccount;
   }
   
   public static int dispatchType() {
	return dispatchType;
   }
    
    /**
     * A loop of one-second ticks, started from startDevices, that posts location and job state and
     * refreshes the status text. stopThread only sets a flag, so the loop ends after its current
     * pass, up to a second later.
     */
    private class StatusThread extends Thread {    
        private boolean stopThread;
        
        public StatusThread() {
        }
 
        @Override
        public void run() {
        	int i = 0;
        	boolean jobPoll = false;
        	while(!stopThread) {
        		// A post goes out every locPollRate ticks if the vehicle has moved more than 10
        		// microdegrees, and every jobPollRate ticks regardless. With 3 and 10, tick 0
        		// always posts, tick 3 posts only after movement, and tick 10 always posts.
        		if (((i % locPollRate == 0) && distanceChange > 10) || (i % jobPollRate == 0)) {
        			int jobStatus = 0, jobID = 0; 
        			String sep = "", jobIDs = "";
        			
        			// jobIDs lists every job id separated by commas, such as "4,9". job_status and
        			// job_id come from the job with the highest status, and the first such job
        			// wins a tie.
        			if (jobs.size() > 0) {
        				for (int x = 0; x < jobs.size(); x++) {
        					Entity job = jobs.get(x);
        					jobIDs += sep + String.valueOf(job.getInt("id"));
        					sep = ",";
        					if (job.getInt("status") > jobStatus) {
        						jobStatus = job.getInt("status");
        						jobID = job.getInt("id");
        					}
        				}
        			}
        			
        			// For dbname "_q" the position is replaced with test coordinates plus random
        			// offsets before posting.
        			if (dbname.equals("_q")) {
        				int x = (int)(Math.random() * 10000);
        		    	int y = (int)(Math.random() * 10000);
        		    	lat = TEST_LAT + x;
        		    	lon = TEST_LON + y;
        			}
        			
					long timestamp = System.currentTimeMillis()/1000;
        			
        			PostMessage m = new PostMessage();
        			m.add("method", "location")
        			 	.add("vehicle_id", String.valueOf(vehicleID))
        			 	.add("driver_id", String.valueOf(driverID))
        			 	.add("job_id", String.valueOf(jobID))
        			 	.add("lat", String.valueOf(lat))
        			 	.add("lon", String.valueOf(lon))
        			 	.add("timestamp", String.valueOf(timestamp))
        			 	.add("jobs", jobIDs)
        			 	.add("job_status", String.valueOf(jobStatus))
        			 	.add("change", String.valueOf(distanceChange))
        			 	.add("get_jobs", String.valueOf(i % jobPollRate == 0));
        			 	
   					// get_jobs is true only on jobPollRate ticks; the movement total starts again
   					// from 0 after each post.
   					bg().queue(LOCATION_UPDATE, m, handler, false);
   					
   					distanceChange = 0;
   					
   					if (jobPoll) {
   						jobPoll = false;
   					}
        		}
        		
        		// i returns to 0 before it could overflow, and the increment below then makes it
        		// 1.
        		if (i == Integer.MAX_VALUE) {
        			i = 0;
        		}
        		
        		// update status text
        		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
        	
        		// The text is only computed here; the STATUS_UPDATE or NETWORK_DOWN message that
        		// follows goes to handler on the UI thread.
        		if (statusTime != null) {
        			statusTimeText = timeFormat.format(new Date());
        		}
        		
        		// networkStatus follows the result, and startCredit checks it before authorizing.
        		if (isOnline()) {
        			statusDevicesText = getString(R.string.network_on_line);
        			sendMessage(STATUS_UPDATE);
        			networkStatus = true;
        		} else {
        			networkStatus = false;
        			sendMessage(NETWORK_DOWN);
        		}
        		
    		    try {
    				Thread.sleep(1000);
    			} catch (InterruptedException ie) {
    				
    			}
    		    
    		    i++;
        	}
        }
 
        private boolean isOnline() {
        	boolean online = false;
        	
        	// Connectivity is queried only while networkStatus is true; once it is false, this
        	// returns false without asking.
        	if (networkStatus) {
        		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            	NetworkInfo netInfo = cm.getActiveNetworkInfo();
            	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            		online = true;
            	} 
        	}
        	
        	return online;
        }
        
        public void stopThread() {
        	stopThread = true;
        }
    }
}
