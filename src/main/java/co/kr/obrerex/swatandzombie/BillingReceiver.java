/*
 * Parses the purchase data that a broadcast carries as JSON and forwards each entry of its orders
 * array, in array order, to ResponseHandler.purchaseResponse.
 */
package co.kr.obrerex.swatandzombie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.kr.obrerex.swatandzombie.Consts.PurchaseState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Takes the Market's purchase-state broadcast and reports each of its orders. */
public class BillingReceiver extends BroadcastReceiver {
    private static final String TAG = "BillingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject data = new JSONObject(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
            JSONArray orders = data.optJSONArray("orders");
            // A missing orders array forwards nothing. A missing productId or a non-numeric
            // purchaseState throws JSONException, which skips that order and every order after it;
            // earlier orders are already forwarded.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // An out-of-range state becomes CANCELED, a missing purchaseTime is 0 and a
                // missing payload is null.
                ResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optLong("purchaseTime"),
                        order.optString("developerPayload", null));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad purchase data", e);
        }
    }
}
