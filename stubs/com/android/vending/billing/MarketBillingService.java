// Stand-in for the Play Store's billing service, a host that is not rebuilt: billing is supported,
// and every purchase is answered unpaid (RESULT_USER_CANCELED) unless a test's own call sets it
// to pay; then it answers RESULT_OK and broadcasts the item as PURCHASED to the app.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final Context mContext;
    private boolean mPaying;
    public final List<Bundle> mRequests = new ArrayList<Bundle>();

    public MarketBillingService(Context context) {
        mContext = context;
    }

    public void setPaying(boolean paying) {
        mPaying = paying;
    }

    public Bundle sendBillingRequest(Bundle request) {
        mRequests.add(request);
        Bundle response = new Bundle();
        boolean purchase = "REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"));
        response.putInt("RESPONSE_CODE", purchase && !mPaying ? RESULT_USER_CANCELED : RESULT_OK);
        if (purchase && mPaying) {
            final Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .setPackage(request.getString("PACKAGE_NAME"))
                    .putExtra("inapp_signed_data", purchased(request).toString());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    mContext.sendBroadcast(intent);
                }
            });
        }
        return response;
    }

    private static JSONObject purchased(Bundle request) {
        try {
            return new JSONObject().put("orders", new JSONArray().put(new JSONObject()
                    .put("productId", request.getString("ITEM_ID"))
                    .put("purchaseState", 0)
                    .put("purchaseTime", System.currentTimeMillis())
                    .putOpt("developerPayload", request.getString("DEVELOPER_PAYLOAD"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
