/*
 * Binds to the store's billing service, sends it requests as Bundles and passes each answer to
 * ResponseHandler. setContext must be called first, because binding and every request bundle use
 * the context. A purchase asked for while unbound is queued and a bind is started;
 * onServiceConnected first asks whether billing is supported, then sends the queued purchases in
 * order. A failed call or a disconnect clears mService, so later purchases queue and bind again.
 */
package co.kr.obrerex.swatandzombie;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import co.kr.obrerex.swatandzombie.Consts.ResponseCode;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

/** Talks to the Market's billing service: checks that billing is supported and requests purchases. */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";

    private Context mContext;
    private IMarketBillingService mService;
    // Purchases asked for before the service was connected.
    private final LinkedList<RequestPurchase> mPendingRequests = new LinkedList<RequestPurchase>();

    /**
     * An inner class, so run uses the enclosing service's mService and context; it is only run
     * while mService is set.
     */
    public class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        void run() throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = mService.sendBillingRequest(request);
            // The answer's int code is mapped by ordinal, with any unknown value becoming
            // RESULT_ERROR. It is passed along with this request so the observer can tell which
            // purchase it answers.
            ResponseHandler.responseCodeReceived(this,
                    ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
        }
    }

    /** The request that restores earlier purchases; this game doesn't send it. */
    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    // Binds to the Market's billing service; once connected, billing support is reported.
    public boolean checkBillingSupported() {
        try {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
            // Returns only whether the bind started; whether billing is supported is reported
            // later, through onServiceConnected.
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to bind the billing service", e);
            return false;
        }
    }

    public void requestPurchase(String productId, String developerPayload) {
        RequestPurchase request = new RequestPurchase(productId, developerPayload);
        if (mService != null) {
            send(request);
        } else {
            mPendingRequests.add(request);
            checkBillingSupported();
        }
    }

    private void send(RequestPurchase request) {
        try {
            request.run();
        } catch (RemoteException e) {
            Log.e(TAG, "billing request failed", e);
            // Clearing the connection also ends the queue-draining loop in onServiceConnected and
            // leaves the remaining purchases queued.
            mService = null;
        }
    }

    private Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString(Consts.BILLING_REQUEST_METHOD, method);
        request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
        request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
        return request;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        try {
            Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            ResponseHandler.checkBillingSupportedResponse(
                    response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE) == ResponseCode.RESULT_OK.ordinal());
        } catch (RemoteException e) {
            // A failed check reports nothing but keeps mService, so the queued purchases are still
            // sent.
            Log.e(TAG, "billing check failed", e);
        }
        // Sends in the order the purchases were asked for, and stops early if a send fails,
        // leaving the rest for the next connection.
        while (mService != null && !mPendingRequests.isEmpty()) {
            send(mPendingRequests.removeFirst());
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }
}
