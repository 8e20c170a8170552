/*
 * Runnable that builds a charge event payload from the order id, product, amount, currency and
 * payment method and passes it to TapDB.r.g with 1 and the name "charge". Any Exception is logged
 * and does not leave run.
 */
package unnamed;

import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;

public final class ChargeReportTask implements Runnable {

    public final JSONObject extras;

    public final String orderId;

    public final String product;

    public final long amount;

    public final String currency;

    public final String payment;

    public ChargeReportTask(String orderId, String product, long amount, String currency, String payment, JSONObject jsonObject) {
        this.extras = jsonObject;
        this.orderId = orderId;
        this.product = product;
        this.amount = amount;
        this.currency = currency;
        this.payment = payment;
    }

    @Override
    public final void run() {
        try {
            JSONObject jsonObject = this.extras;
            // Without extras a fresh object is used; otherwise the five keys go into the given
            // object itself, and no copy is made here.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            CommonUtils3.putSafe(jsonObject, "order_id", this.orderId);
            CommonUtils3.putSafe(jsonObject, "product", this.product);
            CommonUtils3.putSafe(jsonObject, "amount", this.amount);
            CommonUtils3.putSafe(jsonObject, "currency_type", this.currency);
            CommonUtils3.putSafe(jsonObject, "payment", this.payment);
            TapDB.r.g(1, "charge", jsonObject);
        } catch (Exception e) {
            CommonUtils3.logException(e);
        }
    }
}
