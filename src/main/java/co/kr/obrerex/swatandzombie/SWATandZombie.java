/*
 * Hosts a Cocos2d-x game in an Android activity and links it to Java services: a license check,
 * in-app billing, user identification for the AMCon connector, analytics sessions, and native
 * pause, resume and mute calls. onCreate fills AMCon's identity and device fields, sets up the
 * native side, binds BillingService with a purchase observer, and starts the license check; that
 * check's callbacks either hide a progress indicator or force the app to close. A purchase starts
 * in AMC_doBilling_NonStatic, and the observer writes its outcome into m_BillingResult, which
 * AMC_doBilling_CheckResult reads back. Lifecycle and back-key handlers pause and resume the
 * native game and music, holding the resume until the screen is unlocked, and log the AMCon user
 * in on start and out on stop or exit.
 */
package co.kr.obrerex.swatandzombie;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import co.kr.obrerex.swatandzombie.BillingService.RequestPurchase;
import co.kr.obrerex.swatandzombie.BillingService.RestoreTransactions;
import co.kr.obrerex.swatandzombie.Consts.PurchaseState;
import co.kr.obrerex.swatandzombie.Consts.ResponseCode;

import com.flurry.android.FlurryAgent;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SWATandZombie extends Cocos2dxActivity {

	private static final String DB_INITIALIZED = "db_initialized";
	
	KeyguardManager km = null;
	ScreenUnlockReceiver scrUnlockReceiver;
	ProgressDialog pDlg;
	/**
	 * Purchase state read back through AMC_doBilling_CheckResult: 0 means reset or waiting, 1
	 * means PURCHASED was reported, and -1 means the request was cancelled or failed.
	 */
	int m_BillingResult = 0;
	/**
	 * getLanguageCode returns this value for Korean and 1 for every other language, and each
	 * dialog and message picks its text by comparing against it.
	 */
	final int LANG_KOREAN = 0;
	Handler handler = null;
	String m_AppVersion = "1.0.0";
	static TimerTask task;
	
	//// License Check ////
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private Handler mHandler;
    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /////////////////////////////////////////////////////////////////////
    
    String g_ItemID = "";
    String TAG = "SWATandZombie";
    // The Dungeons PurchaseObserver is used to get callbacks when Billing
    // events occur.
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private Cocos2dxGLSurfaceView mGLView;
    /**
     * Static so that the static AMC_doPlayLog can reach it; it stays null until onCreate assigns
     * it, so static calls made before then have no connector.
     */
    private static AppsmoaCenterConnector AMCon;

    /////// INAPP ////////
    public static BillingService mBillingService = null;
    private String mPayloadContents = null;
    boolean isUserBanned = false;
    AlertDialog.Builder dlg;
    AlertDialog.Builder dlgIAP;
    /**
     * The request code onActivityResult checks before it reads the "TEXT" extra and shows it as a
     * toast.
     */
    protected static final int SUB_ACTIVITY_REQUEST_CODE = 100;
    public static final  int ANDROID_BUILD_GINGERBREAD = Build.VERSION_CODES.GINGERBREAD;
	//////////////////////
    
    
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setPackageName(getApplication().getPackageName());
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.game_demo);
        mGLView = findViewById(R.id.game_gl_surfaceview);	
        
        mGLView.setTextField(findViewById(R.id.textField));

        
        
        
        // The connector is built before the identity lookups below because they write straight
        // into its fields.
        AMCon = new AppsmoaCenterConnector(this);
        try {
			// The first Google account name is Blowfish-encrypted and hex-encoded. If either step
			// throws, the catch keeps whatever value was already assigned, so a null name stays
			// null and falls through to the phone-number fallback.
			AMCon.m_UserID = getUsername();
			AMCon.m_UserID = SecurityUtil.toHexString(SecurityUtil.encryptBlowfish( AMCon.m_UserID, "YOUR_BLOWFISH_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Fall back to the phone number when no Google account is available
        if(AMCon.m_UserID==null)
        	AMCon.m_UserID = getMyPhoneNumber();
        AMCon.m_Device_OS = "And:" + Build.VERSION.RELEASE;

        
        AMCon.m_Device_Model = Build.MODEL;
        AMCon.m_Device_Country = getSimCountryIso();
        // Holds the three-letter language code, for example "kor" or "eng", which is the same form
        // getLanguageCode compares.
        AMCon.m_Device_Lang = Locale.getDefault().getISO3Language();
        ///////////// JNI ////////////////////////////////
        initNativeConnaction();

        /////////////// INAPP ////////////////////////////////////////////////////////////////
        // INAPP start

        mHandler = new Handler();
        // The observer gets this handler so that billing callbacks are delivered through it rather
        // than on the billing service's own thread.
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver( mHandler );

        mBillingService = new BillingService();
        mBillingService.setContext(this);


        //Check if billing is supported.
        ResponseHandler.register(mDungeonsPurchaseObserver);
        if (!mBillingService.checkBillingSupported())
        {
        	Log.i( TAG, "mBillingService.checkBillingSupported() :: Service bind fail." );
        }
	else
        {
        	Log.i( TAG, "mBillingService.checkBillingSupported() :: Service bind successful." );
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // INAPP end

        mHandler = new Handler();
        
        //// License Check ////
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        mChecker = new LicenseChecker(
            this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY
        );
        
        // The check runs asynchronously; its outcome arrives in MyLicenseCheckerCallback.
        doCheck();
        /////////////////////////////
        
		if ( Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD ) {
			// Sensor landscape lets the game flip between the two landscape orientations with the
			// device; the version guard limits this call to API 9 and above.
			setRequestedOrientation( SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
		}
    }
    
    ///////
    private void doCheck() {
        // Turns on the title-bar progress indicator; displayResult turns it off once a license
        // answer arrives.
        setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    /**
     * Receives the license checker's verdict. Each path first returns if the activity is
     * finishing, so no UI is touched during teardown.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            if( getLanguageCode() == LANG_KOREAN )
            	displayResult( "정상 인증되었습니다." );
            else
            	displayResult( "Authentication failed " );
            // Should allow user access.
        }

        /**
         * On denial, besides hiding the progress indicator, this shows a non-cancelable dialog
         * whose only button finishes the activity, so the user cannot dismiss it and keep playing.
         */
        public void dontAllow(int reason) {
        	if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        	if( getLanguageCode() == LANG_KOREAN)
            	displayResult( "정상 인증되었습니다." );
            else
            	displayResult( "Authentication failed." );
            // Should not allow access: show a dialog that closes the app.
            if( getLanguageCode() == LANG_KOREAN )
            {
            	new AlertDialog.Builder( SWATandZombie.this ).setIcon( R.drawable.icon )
		        .setTitle( "알림" )
		        .setMessage( "인증되지 않았습니다." )
		        .setCancelable(false)
		        .setPositiveButton( "종료하기", new DialogInterface.OnClickListener() 
                {
			        public void onClick(DialogInterface dialog, int whichButton) 
		        	{
			        	SWATandZombie.this.finish();
			        }
    	        }).create().show();
            }
            else
            {
            	new AlertDialog.Builder(  SWATandZombie.this ).setIcon( R.drawable.icon )
		        .setTitle( "Notification" )
		        .setMessage( "Authentication failed." )
		        .setCancelable(false)
		        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) 
		        	{
			        	SWATandZombie.this.finish();
			        }
    	        }).create().show();	
            }
        }

        /**
         * Does nothing with the error code, so the progress indicator started in doCheck stays
         * visible.
         */
        public void applicationError(int errorCode) {
        }
    }
    
    /**
     * The result text is not shown; the only effect is that the progress indicator is hidden. The
     * change is posted through mHandler so it runs on the thread that created the handler, the UI
     * thread in onCreate, even when the license callback arrives on another thread.
     */
    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            public void run() {
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    ////////////// INAPP ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    
    private void prependLogEntry(CharSequence cs) {
    }

    /**
     * Builds a span with the product name in bold, followed by the activity text, and hands it to
     * prependLogEntry.
     */
    private void logProductActivity(String product, String activity) {
        SpannableStringBuilder contents = new SpannableStringBuilder();
        contents.append(Html.fromHtml("<b>" + product + "</b>: "));
        contents.append(activity);
        prependLogEntry(contents);
    }

    /**
     * The Dungeons {@link PurchaseObserver} is used to get callbacks from Android Market
     * when application requests items to purchase, refund or restore.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            super(SWATandZombie.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // The developer payload is appended on a tab-indented second line only when it is
            // present.
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }

            // Only PURCHASED sets the success flag; any other state leaves m_BillingResult as it
            // was.
            if (purchaseState == PurchaseState.PURCHASED) {
		        	m_BillingResult = 1;
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request,
                ResponseCode responseCode) {
            // RESULT_OK here means the purchase request was accepted, not completed, so the result
            // stays at 0 until onPurchaseStateChange reports PURCHASED.
            if (responseCode == ResponseCode.RESULT_OK) {
                m_BillingResult = 0;// 결과대기중 표시
                
                logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                m_BillingResult = -1;// 결제취소 표시
                
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                m_BillingResult = -1;// 결제 오류.
                
                logProductActivity(request.mProductId, 
                        "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
            if (responseCode == ResponseCode.RESULT_OK) {
                // When a restore succeeds, DB_INITIALIZED is stored as true in this activity's
                // private preferences; commit writes it synchronously.
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SUB_ACTIVITY_REQUEST_CODE) {
            // Assumes the sub-activity returned an Intent with a "TEXT" extra.
            ShowToast(this, data.getExtras().getString("TEXT"));
        }
    }
   
    //////////// TOAST MESSAGE  ////////////////////////
    public void ShowToast( final Context cont, final String Msg ) 
    {
    		    Toast.makeText(cont, Msg, Toast.LENGTH_LONG).show();
    }
    	
    

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	  
	
	 public String getUsername()
	 {
	    	
	        // Collects the names of all accounts of type "com.google" and returns the first one,
	        // or null when the device has none.
	        AccountManager manager = AccountManager.get(this);
	        Account[] accounts = manager.getAccountsByType("com.google");
	        List<String> possibleEmails = new LinkedList<String>();

	        for (Account account : accounts) {
	          possibleEmails.add(account.name);
	        }

	        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
	         
	            return possibleEmails.get(0);
	        }
	        return null;
	      
	    }
	 
	/**
	 * Builds an ID from the SIM country and the line number, using the device ID whenever the
	 * number is null or empty. For example, country "kr" with number N gives "kr_N"; with no
	 * country it is just N. Any exception leaves the empty starting value.
	 */
	private String getMyPhoneNumber() {
		String uniqueId = "";
		try {
			TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String mPhoneNumber = tMgr.getLine1Number();
			String simCountryIso = getSimCountryIso();
			if (mPhoneNumber == null)
				mPhoneNumber = "" + tMgr.getDeviceId();
			if (mPhoneNumber.equals(""))
				mPhoneNumber = "" + tMgr.getDeviceId();
			if( !simCountryIso.equals("") )
				uniqueId = simCountryIso + "_" +  mPhoneNumber;
			else
				uniqueId = mPhoneNumber;
		} catch (Exception e) {
		}
		return uniqueId;
	}

	private String getSimCountryIso() {
		TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String simCountryIso = "";
		try
		{
			// Appending "" converts the returned value to a String in every case.
			simCountryIso = tMgr.getSimCountryIso() + "";
		} catch (Exception e) {
		}
		return simCountryIso;
	}	
	
    /**
     * Left empty so that the back key handled in dispatchKeyEvent, which still passes the event to
     * super, never reaches the default finish-on-back behaviour.
     */
    @Override
	public void onBackPressed() 
	{		
	}
    
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) 
	{
    	// Acts only on key release, so one press opens one dialog. The game and music are paused
    	// before the exit prompt is shown.
    	if ((e.getKeyCode() == KeyEvent.KEYCODE_BACK) && (e.getAction() == KeyEvent.ACTION_UP)) 
		{		
			NativeGamePause();
			NativePauseMusic();
	    	if( getLanguageCode() == LANG_KOREAN )
	    	{
	                new AlertDialog.Builder(this)
	                .setIcon(R.drawable.icon)
	                .setTitle("게임을 종료합니다.")
	                .setMessage("SWAT and Zombie 게임을 종료할까요 ?")
	                .setPositiveButton("예", new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog,int which) 
	                    {
	                		dialog.dismiss();
	                		// Logs the user out before doExit kills the process, since onStop
	                		// would not run after that.
	                		AMCon.serverLogout();
	                		doExit();
	                    }
	                }).setNegativeButton("아니요", new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog,int which) 
	                    {
	                		dialog.dismiss();
	                		// Declining resumes native game and music; the cancel listener below
	                		// does the same when the dialog is dismissed with back or an outside
	                		// tap.
	                		myResume();
	                    }
	                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
	                 		myResume();
						}
					}).show();
	        }
	        else
	        {	
	                new AlertDialog.Builder(this)
	                .setIcon(R.drawable.icon)
	                .setTitle("Exiting")
	                .setMessage("Do you want to exit SWAT and Zombie ?")
	                .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog,int which) 
	                    {
	                		dialog.dismiss();
	                		AMCon.serverLogout();
	            			doExit();
	                    }
	                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog,int which) 
	                    {
	                		dialog.dismiss();
	                		myResume();
	                    }
	                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
	                 		myResume();
						}
					}).show();
	        }
    	}
		return super.dispatchKeyEvent(e);
    }
    
	
    public int getLanguageCode()
    {
    	int result = 1; // ENGLISH
    	// Compares the ISO 639-2 code: a Korean locale gives "kor" and so 0, while English gives
    	// "eng" and so the default of 1.
    	if( Locale.getDefault().getISO3Language().equals( "kor" ) )
    		result = LANG_KOREAN;
    	
    	return result;
    }
   
	 
	/**
	 * Static entry point that forwards play statistics to the AMCon instance set in onCreate and
	 * always returns 1.
	 */
	public static int AMC_doPlayLog(int MODE, int LEVEL, int PLAYTIME, int SCORE, String STATE, String INFO) {
		AMCon.serverPlayLog(MODE, LEVEL, PLAYTIME, SCORE, STATE, INFO);		

		return 1;
	}
    /**
     * Same arguments as AMC_doPlayLog, but passed to serverPlayLog_Setting on the shared
     * connector.
     */
    public int AMC_doPlayLog_NonStatic(int MODE, int LEVEL, int PLAYTIME, int SCORE, String STATE, String INFO) {
		AMCon.serverPlayLog_Setting(MODE, LEVEL, PLAYTIME, SCORE, STATE, INFO);		
		return 1;
	}	
	 
	 public static int AMC_doBilling(String ITEM_ID)
	 {

	 	return 1;

	 }
    /**
     * Resets the result to 0, remembers the requested ID, and maps each known game item ID to its
     * store product ID, for example the Star1700 item to the product ending in 1700. An ID with no
     * match sends no request, so the result stays at 0.
     */
    public  void AMC_doBilling_NonStatic( String ITEM_ID )
    {	
     	m_BillingResult = 0;// reset
    	g_ItemID = ITEM_ID;

    	if( ITEM_ID.equals( "com.medealog.swatvszombies.120" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.120", null );
        }
        else if( ITEM_ID.equals( "com.medealog.swatvszombies.270" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.270", null );
        }
        else if( ITEM_ID.equals( "com.medealog.swatvszombies.750" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.750", null );
        }
        else if( ITEM_ID.equals( "com.medealog.swatvszombies.Star1700" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.1700", null );
        }
        else if( ITEM_ID.equals( "com.medealog.swatvszombies.5800" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.5800", null );
        }
        else if( ITEM_ID.equals( "com.medealog.swatvszombies.12000" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.12000", null );
        }
        else if( ITEM_ID.equals( "com.medealog.swatvszombies.slot01" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.slot01", null );
        }
        else if( ITEM_ID.equals( "com.medealog.swatvszombies.slot02" ) )
        {
        	mBillingService.requestPurchase( "co.kr.medealog.swatzombie.slot02", null );
        }
        
    }
    
    // 결제 최종결과 리턴
    public int AMC_doBilling_CheckResult( )
    {
    	// Polled for the outcome of the last purchase, using the values described at
    	// m_BillingResult.
    	return m_BillingResult;
    }
    public void AMC_doBilling_CheckResultReset( )
    {
    	// Clears the result to the waiting value after a caller has consumed it.
    	m_BillingResult = 0;
    }
    
	
	@Override
	protected void onPause() {	
		super.onPause();
		// Native game and music are paused on every pause; onResume decides when they restart.
		NativeGamePause();
		NativePauseMusic();
	}

    @Override
	protected void onResume() {
    	super.onResume();
    	KeyguardManager keyguardManager = (KeyguardManager)getSystemService( Context.KEYGUARD_SERVICE );
    	// While the keyguard is up, the resume is deferred: a receiver waits for
    	// ACTION_USER_PRESENT. The null check keeps repeated onResume calls while locked from
    	// registering a second receiver.
    	if( keyguardManager.inKeyguardRestrictedInputMode() ) 
    	{
    		// Resume only once the screen is unlocked
    		IntentFilter unlockReceiverfilter = new IntentFilter();
    		unlockReceiverfilter.addAction( Intent.ACTION_USER_PRESENT );
    		if( scrUnlockReceiver == null )
    		{
    			scrUnlockReceiver = new ScreenUnlockReceiver();
    			registerReceiver( scrUnlockReceiver, unlockReceiverfilter );
    		}
    	}
		else
		{
			myResume( );
		}    	
	}  
	
	/**
	 * Restarts the native game loop and music; it is used by onResume, by the unlock receiver and
	 * by the back-key dialog's decline and cancel paths.
	 */
	public void myResume( )
	{		
		NativeGameResume();
		NativeResumeMusic();
	}
	
	@Override
	public void onStart(){
    	super.onStart();
    	
    	// Paired with serverLogout in onStop, as the analytics session start is paired with
    	// onEndSession.
    	AMCon.serverLogin();
    	
        FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY" );
    	
    	System.gc();
    	
		AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
	 	
	 	// Silent mode mutes the game, normal and vibrate modes unmute it, and any other ringer
	 	// mode mutes it.
	 	if ( audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT )
	 	{
	 		NativeSetSoundMuteOn();
	 	}
	 	else if ( audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL )
	 	{
	 		NativeSetSoundMuteOff();
	 	}
	 	else if ( audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE )
	 	{
	 		NativeSetSoundMuteOff();
	 	}
	 	else
	 	{
	 		NativeSetSoundMuteOn();
	 	}
	 	
	 	km = (KeyguardManager)getSystemService( Context.KEYGUARD_SERVICE );
    }
		
	/**
	 * Ends the whole process rather than just finishing the activity, so native state does not
	 * outlive the game.
	 */
	public void doExit(){
        android.os.Process.killProcess( android.os.Process.myPid() );
        System.exit(0);
	}
    @Override
    public void onStop() {
    	super.onStop();
    	
    	AMCon.serverLogout();
    	
    	FlurryAgent.onEndSession( this );
    }  
       
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the license checker's service connection. A receiver that is still registered,
        // because the screen was never unlocked, is unregistered here.
        mChecker.onDestroy();
        if (scrUnlockReceiver != null)
        	unregisterReceiver(scrUnlockReceiver);
    }       
    
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private class ScreenUnlockReceiver extends BroadcastReceiver 
    {
    	private ScreenUnlockReceiver() 
    	{ 
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		// After the unlock, the game resumes once and the receiver unregisters itself and
    		// clears its field, so a later locked onResume can register a fresh one.
    		if ( intent.getAction().equals(Intent.ACTION_USER_PRESENT ) )
    		{
				myResume( );	
				if (scrUnlockReceiver != null)
				{
		    		unregisterReceiver(scrUnlockReceiver);
		    		scrUnlockReceiver = null;
		    	}
    		}
    	}
    }   
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////    
    
    private void runArmService() 
    {
		// Shows a modal progress dialog with a localized checking message and keeps it in pDlg;
		// any exception from showing it is only printed.
		try 
		{
			if( getLanguageCode() == LANG_KOREAN )
			{
				pDlg = ProgressDialog.show( this, "인증", "Application 인증 중 " );
			}
			else
			{
				pDlg = ProgressDialog.show( this, "Checking", "Checking certification " );
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
    }
    
    ////////////////// JNI ////////////////////////////////

    static {
    	// The libraries must be loaded when the class is initialized, before any native method
    	// below is called, including initNativeConnaction in onCreate.
    	System.loadLibrary( "cocosdenshion" );
        System.loadLibrary( "game" );
    }
    /**
     * Implemented in the loaded native library; the pause and resume calls are made in pairs by
     * the lifecycle and dialog code above, and the mute pair is chosen in onStart from the ringer
     * mode.
     */
    private native int NativeGamePause( );
    private native int NativeGameResume( );
    private native String NativeIAPBuyItem( );
    private native String NativeIAPBuyItemSetNull( );
    private native int NativeResumeMusic( );
    private native int NativePauseMusic( );
    private native int NativeGameExit( );
    private native int initNativeConnaction( );
    private native int NativeSetSoundMuteOn( );
    private native int NativeSetSoundMuteOff( );

}
