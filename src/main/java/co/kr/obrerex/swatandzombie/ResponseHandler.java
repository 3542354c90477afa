/*
 * Keeps a single static observer and relays billing results to it. Each method is called by the
 * billing service or the receiver; it reads the observer under the class lock and posts a Runnable
 * to the observer's Handler, so the callback runs later on that thread. register must have been
 * called before the first result arrives.
 */
package co.kr.obrerex.swatandzombie;

import co.kr.obrerex.swatandzombie.BillingService.RequestPurchase;
import co.kr.obrerex.swatandzombie.Consts.PurchaseState;
import co.kr.obrerex.swatandzombie.Consts.ResponseCode;

/** Hands each billing result to the registered PurchaseObserver, on the observer's Handler. */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        // A later call replaces the earlier observer, but results already posted still go to the
        // observer captured at posting time.
        sPurchaseObserver = observer;
    }

    static synchronized void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = sPurchaseObserver;
        observer.mHandler.post(new Runnable() {
            public void run() {
                observer.onBillingSupported(supported);
            }
        });
    }

    static synchronized void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        observer.mHandler.post(new Runnable() {
            public void run() {
                observer.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    static synchronized void purchaseResponse(final PurchaseState purchaseState, final String productId,
            final long purchaseTime, final String developerPayload) {
        final PurchaseObserver observer = sPurchaseObserver;
        observer.mHandler.post(new Runnable() {
            public void run() {
                // Each order counts as a quantity of 1.
                observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
            }
        });
    }
}
