/*
 * Callbacks that a subclass implements to learn billing results. ResponseHandler posts each call
 * to mHandler, so the callbacks run later on that Handler's thread rather than inside the billing
 * call.
 */
package co.kr.obrerex.swatandzombie;

import android.app.Activity;
import android.os.Handler;

import co.kr.obrerex.swatandzombie.BillingService.RequestPurchase;
import co.kr.obrerex.swatandzombie.BillingService.RestoreTransactions;
import co.kr.obrerex.swatandzombie.Consts.PurchaseState;
import co.kr.obrerex.swatandzombie.Consts.ResponseCode;

/** Takes the billing results; ResponseHandler calls it on its Handler's thread. */
public abstract class PurchaseObserver {
    /**
     * Read by ResponseHandler in this package; it must be set for posting to work.
     */
    final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    /**
     * ResponseHandler always passes a quantity of 1.
     */
    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
