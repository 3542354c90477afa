/*
 * Robolectric tests that start the SWATandZombie activity and check what it shows and sends.
 * Before each test, a local HTTP server on the configured port records every request URI in a
 * queue, which request and playLog read back in arrival order. A MarketBillingService object is
 * bound for the billing action and records every billing Bundle. buy and click drive the game and
 * then run the work posted to the main looper.
 */
package co.kr.obrerex.swatandzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Permission;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SWATandZombieTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's thread fills this queue and the test thread reads it. remove throws if nothing
     * has arrived, so a missing request fails the test instead of waiting.
     */
    private final LinkedBlockingQueue<URI> received = new LinkedBlockingQueue<URI>();
    /**
     * JUnit builds a new test object for each test, so this service and its recorded requests
     * start fresh every time.
     */
    private final MarketBillingService market = new MarketBillingService(app);
    private HttpServer server;

    // Stands up the Appsmoa Center server on the port of the app's setting.
    @Before
    public void startServer() throws Exception {
        // The setting must name an explicit port, because getPort gives -1 otherwise and
        // InetSocketAddress rejects that.
        int port = new URL(app.getString(R.string.amc_server_url)).getPort();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI());
            // Status 200 with length -1 means an empty body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // Does the host's part: the Play Store's billing service is the stand-in; then starts the game.
    private ActivityController<SWATandZombie> start() {
        // Uses the same action and package as BillingService.checkBillingSupported, so that
        // bindService gets market's binder and asInterface finds the local interface that Stub's
        // constructor attached.
        Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), market);
        // setup runs create, start, post-create and resume, then makes the activity visible.
        return Robolectric.buildActivity(SWATandZombie.class).setup();
    }

    // The values of the next request that the server took, which must be the given call.
    private Map<String, String> request(String call) throws Exception {
        URI uri = received.remove();
        assertEquals("/" + call, uri.getPath());
        Map<String, String> values = new HashMap<String, String>();
        // The raw query is split before decoding, so an encoded & or = stays inside its value.
        // URLDecoder turns + back into a space, so INFO=stage+1 reads as "stage 1".
        for (String pair : uri.getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return values;
    }

    private String playLog() throws Exception {
        Map<String, String> log = request("serverPlayLog");
        return log.get("MODE") + "/" + log.get("LEVEL") + "/" + log.get("PLAYTIME") + "/"
                + log.get("SCORE") + "/" + log.get("STATE") + "/" + log.get("INFO");
    }

    // The game's purchase of an item, as its native code asks for it; gives the billing result.
    private static int buy(SWATandZombie activity, String itemId) {
        activity.AMC_doBilling_NonStatic(itemId);
        // Runs the work posted to the main looper, such as ResponseHandler's callbacks and the
        // service's purchase broadcast, before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tests expect 1 for a paid purchase, -1 for an unpaid one, and 0 when no request was
        // made or billing is unavailable.
        return activity.AMC_doBilling_CheckResult();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheGameAndTheLicenceRefusalWhoseExitCloses() {
        SWATandZombie activity = start().get();

        assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
        assertEquals(SWATandZombie.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        TextView textField = activity.findViewById(R.id.textField);
        textField.requestFocus();
        // With the text field focused, the key event reaches it and types "a".
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("a", textField.getText().toString());
        // The shown LicenseChecker always calls dontAllow, so launch ends with the refusal dialog.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Authentication failed.", shadowOf(refusal).getMessage().toString());
        assertEquals("Exit", refusal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(refusal, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanDeviceIsAskedInKorean() {
        SWATandZombie activity = start().get();
        // The ko-rKR qualifier selects the Korean resources, both for this message and for the
        // exit dialog's title.
        assertEquals("인증되지 않았습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("게임을 종료합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sessionLogsInWithTheEncryptedAccountAndLogsOutOnStop() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        // The login's UserID must carry this account's name, encrypted and hex-encoded.
        shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
        ActivityController<SWATandZombie> controller = start();

        Map<String, String> login = request("serverLogin");
        Cipher blowfish = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        // Decrypts with the same cipher settings that SecurityUtil.encryptBlowfish uses.
        blowfish.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_BLOWFISH_KEY".getBytes("UTF-8"), "Blowfish"));
        byte[] email = blowfish.doFinal(HexFormat.of().parseHex(login.get("UserID")));
        assertEquals("player@example.com", new String(email, "UTF-8"));
        assertEquals("And:" + Build.VERSION.RELEASE, login.get("Device_OS"));
        assertEquals(Build.MODEL, login.get("Device_Model"));
        assertEquals("eng", login.get("Device_Lang"));
        // One log entry for the session start here, and a second for its end after stop.
        assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").size());

        controller.pause().stop();
        // The logout is expected to carry the same UserID, because Blowfish in ECB mode gives the
        // same bytes for the same text and key.
        assertEquals(login.get("UserID"), request("serverLogout").get("UserID"));
        assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").size());
    }

    @Test
    public void withoutAnAccountTheUserIdIsTheSimCountryAndPhoneNumber() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("kr");
        shadowOf(phone).setLine1Number("01012345678");
        start();

        Map<String, String> login = request("serverLogin");
        // Without an account, the UserID is the SIM country, an underscore and the line number.
        assertEquals("kr_01012345678", login.get("UserID"));
        assertEquals("kr", login.get("Device_Country"));
    }

    @Test
    public void resumeWaitsForTheUnlockWhileTheKeyguardIsUp() {
        // The keyguard reports restricted input mode, and the test expects the activity to wait
        // for the unlock broadcast and to drop that receiver once the broadcast is handled.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        start();
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        assertTrue(shadowOf(app).hasReceiverForIntent(unlock));

        app.sendBroadcast(unlock);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app).hasReceiverForIntent(unlock));
    }

    @Test
    public void backKeyAsksToExitAndOkLogsOutAndEndsTheProcess() throws Exception {
        SWATandZombie activity = start().get();
        request("serverLogin");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        activity.dispatchKeyEvent(back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit SWAT and Zombie ?", shadowOf(ask).getMessage().toString());
        // The negative button is expected to close the question only.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());

        activity.dispatchKeyEvent(back);
        SecurityManager host = System.getSecurityManager();
        // checkExit throws, so the app's System.exit raises an exception instead of ending the
        // test JVM. The empty checkPermission allows everything else, including putting the old
        // manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException exited) {
            // The exception carries the exit status, so this checks for exit(0).
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(host);
        }
        // Robolectric records a killProcess of the app's own pid instead of killing the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The login was already taken at the start, so the next request is the logout sent on OK.
        assertEquals("/serverLogout", received.remove().getPath());
    }

    @Test
    public void playLogsReachTheServer() throws Exception {
        SWATandZombie activity = start().get();
        request("serverLogin");

        // The static and the instance play-log calls each return 1 and send one request.
        assertEquals(1, SWATandZombie.AMC_doPlayLog(1, 2, 30, 400, "CLEAR", "stage 1"));
        assertEquals("1/2/30/400/CLEAR/stage 1", playLog());
        assertEquals(1, activity.AMC_doPlayLog_NonStatic(2, 5, 60, 900, "OVER", "boss"));
        assertEquals("2/5/60/900/OVER/boss", playLog());
    }

    @Test
    public void startsAndPlaysWithNeitherServerNorBilling() {
        // With the server stopped and the billing action unbindable, reports fail and are only
        // logged, and binding returns false; the game must still run, and a purchase must give 0.
        server.stop(0);
        shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        // Built directly rather than through start, so no billing service is registered for
        // binding.
        SWATandZombie activity = Robolectric.buildActivity(SWATandZombie.class).setup().get();

        assertEquals(1, SWATandZombie.AMC_doPlayLog(1, 1, 1, 1, "CLEAR", ""));
        assertEquals(0, buy(activity, "com.medealog.swatvszombies.120"));
    }

    @Test
    public void unpaidPurchaseFailsAndUnknownItemsRequestNothing() {
        SWATandZombie activity = start().get();

        assertEquals(-1, buy(activity, "com.medealog.swatvszombies.120"));
        // sent counts every bundle so far, including the support check.
        int sent = market.mRequests.size();
        // The game's item name is sent under a different ITEM_ID.
        assertEquals("co.kr.medealog.swatzombie.120", market.mRequests.get(sent - 1).getString("ITEM_ID"));
        activity.AMC_doBilling_CheckResultReset();
        // The reset puts the result back to 0.
        assertEquals(0, activity.AMC_doBilling_CheckResult());

        assertEquals(0, buy(activity, "com.medealog.swatvszombies.999"));
        // An unknown item sends no bundle at all.
        assertEquals(sent, market.mRequests.size());
    }

    @Test
    public void paidPurchaseEndsPurchased() {
        // A paying service answers RESULT_OK and posts a PURCHASED broadcast for the item, so the
        // result becomes 1 once buy has idled the looper.
        market.setPaying(true);
        SWATandZombie activity = start().get();

        assertEquals(1, buy(activity, "com.medealog.swatvszombies.Star1700"));
    }

    @Test
    public void subActivityResultShowsItsText() {
        SWATandZombie activity = start().get();
        // A result for the sub-activity request code shows its TEXT extra as a toast.
        activity.onActivityResult(SWATandZombie.SUB_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("TEXT", "Stage cleared"));
        assertEquals("Stage cleared", ShadowToast.getTextOfLatestToast());
    }
}
