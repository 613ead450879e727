/*
 * Bridges Google Play in-app billing to the script side through IabHelper and reports every
 * outcome as a JSON event via LuaCall.sendGooglePlayBillingEvent. The single shared instance needs
 * onCreate for the Activity, then init, which builds the helper and starts setup; query, purchase
 * and consume run only after the setup listener reports success. The listeners write the latest
 * purchase and inventory into fields, which consume later reads to find the purchase to spend.
 * uninit disposes the helper and clears that state, so a second init or onDestroy starts from
 * nothing.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Intent;

import com.torbenix.ejoysdk.gpb.util.IabHelper;
import com.torbenix.ejoysdk.gpb.util.IabResult;
import com.torbenix.ejoysdk.gpb.util.Inventory;
import com.torbenix.ejoysdk.gpb.util.Purchase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling {

  /// 事件类型定义 ///

  private static final int EVENT_TYPE_INIT_SUCCESS = 0;
  /**
   * Event codes travel as the cbid argument of sendGooglePlayBillingEvent, so the receiver tells
   * the events apart by this number; init, query, purchase and consume each have a success and a
   * failure code.
   */
  private static final int EVENT_TYPE_INIT_FAIL = 1;

  private static final int EVENT_TYPE_QUERY_SUCCESS = 2;
  private static final int EVENT_TYPE_QUERY_FAIL = 3;

  private static final int EVENT_TYPE_PURCHASE_SUCCESS = 4;
  private static final int EVENT_TYPE_PURCHASE_FAIL = 5;
  private static final int EVENT_TYPE_CONSUME_SUCCESS = 6;
  private static final int EVENT_TYPE_CONSUME_FAIL = 7;

  /// 错误类型定义 ///

  private static final int ERROR_UNKNOWN = 1;
  /**
   * Error codes go in the "code" field of failure payloads, the same field that otherwise carries
   * IabResult.getResponse(), so both kinds of number share it.
   */
  private static final int ERROR_IN_PROGRESS = 2;
  private static final int ERROR_NOT_EXIST = 3;

  /**
   * Created lazily by getInstance and shared by every GPB_* dispatch in LuaCall.
   */
  private static GooglePlayBilling instance = null;
  private static final String TAG = "GooglePlayBilling";
  /**
   * Set by onCreate; init builds the helper with it and purchase launches the flow from it, so
   * onCreate has to come first.
   */
  private Activity parentActivity;
  private IabHelper iabHelper;
  /// 标志是否已经完成了 iab_helper 的初始化 ///
  private boolean iabHelpSetupped = false;

  // 最近一次的查询结果, 调用 onQueryInventoryFinished 之后
  private Inventory latestInventory = null;
  // 最近一次的购买结果, 调用 onIabPurchaseFinished 之后
  private Purchase latestPurchase = null;

  private GooglePlayBilling() {
  
  }

  public static GooglePlayBilling getInstance() {
    if (GooglePlayBilling.instance == null) {
      GooglePlayBilling.instance = new GooglePlayBilling();
    }
    return GooglePlayBilling.instance;
  }

  public void onCreate(Activity activity) {
    this.parentActivity = activity;
  }

  public void onStart() {
  }

  /**
   * Hands activity results to the helper so a running purchase flow can finish and fire
   * purchaseFinishedListener; if no helper exists, the result is ignored.
   */
  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    if (iabHelper != null) {
      if (iabHelper.handleActivityResult(requestCode, responseCode, intent)) {
        return;
      }
    }
  }

  public void onDestroy() {
    uninit();
  }

  /**
   * iab_helper 是否已经准备好（包括init执行结束）
   * @info 真正的初始化是在 init 函数的调用之后,
   *       所以应该在 onIabSetupFinished(调用后设置 iabHelpSetupped成功） 调用后访问
   */
  private boolean available() {
    // The helper exists as soon as init runs, but the flag turns true only after setup succeeds;
    // until then query, purchase and consume do nothing and send no event, and canBuy reports
    // "false".
    if ((this.iabHelper != null) && (iabHelpSetupped == true)) {
      return true;
    }
    return false;
  }
 

  /// GPB 相关的回调方法 ///

  // Callback for when a purchase has finished (success/cancel).
  IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      // A null helper means uninit has run, so late callbacks are dropped without sending events.
      if (GooglePlayBilling.this.iabHelper == null) {
        return;
      }
      // 失败
      if (result.isFailure()) {
        notifyError(EVENT_TYPE_PURCHASE_FAIL, result.getResponse(), result.getMessage());
        // Clearing this stops a later consume from matching an older purchase.
        GooglePlayBilling.this.latestPurchase = null;
        return;
      }
      // 成功
      GooglePlayBilling.this.latestPurchase = purchase;
      JSONObject purchaseInfo = getPurchaseInfo(purchase);
      LuaCall.sendGooglePlayBillingEvent(EVENT_TYPE_PURCHASE_SUCCESS, purchaseInfo, null);
    }
  };

  // Callback for when the inventory query has finished
  IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      if (GooglePlayBilling.this.iabHelper == null) {
        return;
      }
      // 失败
      if (result.isFailure()) {
        notifyError(EVENT_TYPE_QUERY_FAIL, result.getResponse(), result.getMessage());
        GooglePlayBilling.this.latestInventory = null;
      }
      // 成功
      else {
        GooglePlayBilling.this.latestInventory = inventory;
        JSONObject productDetails = new JSONObject();
        // Only "inapp" items are listed; each owned SKU maps to its purchase info, e.g.
        // {"sku_a":{"appId":...,"productId":"sku_a",...}}. A JSONException ends the loop, and the
        // event is still sent with the entries added so far.
        List<String> productIDs = inventory.getAllOwnedSkus("inapp");
        try {
          for (String productID : productIDs) {
            Purchase purchase = inventory.getPurchase(productID);
            productDetails.put(productID, getPurchaseInfo(purchase));
          }
        } catch (JSONException ex) {
          ex.printStackTrace();
        }
        LuaCall.sendGooglePlayBillingEvent(EVENT_TYPE_QUERY_SUCCESS, productDetails, null);
      }
    }

  };

  IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      if (GooglePlayBilling.this.iabHelper == null) {
        return;
      }
      // 失败
      if (result.isFailure()) {
        notifyError(EVENT_TYPE_CONSUME_FAIL, result.getResponse(), result.getMessage());
      }
      // 成功
      else {
        JSONObject jsonResult = null;
        try {
          // The success payload is the purchase's own original JSON, parsed back into an object.
          jsonResult = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException ex) {
          ex.printStackTrace();
        }

        LuaCall.sendGooglePlayBillingEvent(EVENT_TYPE_CONSUME_SUCCESS, jsonResult, null);

      }
    }
  };

  // Callback for when setup process is finished
  IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
    @Override
    public void onIabSetupFinished(IabResult result) {
      // On failure the helper object stays in place but the setup flag stays false, so available()
      // keeps returning false until a later init succeeds.
      if (result.isFailure()) {
        notifyError(EVENT_TYPE_INIT_FAIL, result.getResponse(), result.getMessage());
      } else {
        GooglePlayBilling.this.iabHelpSetupped = true;
        LuaCall.sendGooglePlayBillingEvent(EVENT_TYPE_INIT_SUCCESS, new JSONObject(), null);
      }
    }
  };

  /**
   * dispose may throw while an async operation runs; the finally block clears the helper, flag and
   * cached results in either case.
   */
  private void uninit() {
    if (iabHelper != null) {
      try {
        iabHelper.dispose();
      } catch (IabHelper.IabAsyncInProgressException ex) {
        ex.printStackTrace();
      } finally {
        iabHelper = null;
        iabHelpSetupped = false;
        latestInventory = null;
        latestPurchase = null;
      }
    }
  }

  /**
   * Builds {"appId","productId","signature","signatureData"}; signatureData holds the raw purchase
   * JSON that the signature covers. Any exception leaves the object partly filled.
   */
  private JSONObject getPurchaseInfo(Purchase purchase) {
    JSONObject purchaseInfo = new JSONObject();
    try {
      purchaseInfo.put("appId", purchase.getPackageName());
      purchaseInfo.put("productId", purchase.getSku());
      purchaseInfo.put("signature", purchase.getSignature());
      purchaseInfo.put("signatureData", purchase.getOriginalJson());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return purchaseInfo;
  }

  /**
   * Payload shape is {"code":errCode,"message":errMsg}, sent under the given failure event code.
   */
  private void notifyError(int eventType, int errCode, String errMsg) {
    JSONObject errField = new JSONObject();
    try {
      errField.put("code", errCode);
      errField.put("message", errMsg);
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    LuaCall.sendGooglePlayBillingEvent(eventType, errField, null);
  }

  /**
   * Setup is asynchronous: its result arrives later through setupFinishedListener, while a
   * synchronous exception from startSetup is reported at once as INIT_FAIL with ERROR_UNKNOWN.
   */
  public void init(JSONObject params) {
    // 先释放之前的 iabHelper（第一次初始化时为 null）
    uninit();

    // optString yields an empty string when "pubkey" is absent, and the helper is still created.
    String pub_key = params.optString("pubkey");
    iabHelper = new IabHelper(parentActivity, pub_key);

    try {
      iabHelper.startSetup(setupFinishedListener);
    } catch (Exception ex) {
      ex.printStackTrace();
      notifyError(EVENT_TYPE_INIT_FAIL, ERROR_UNKNOWN, ex.getMessage());
    }
  }

  public void query() {
    if (available()) {
      try {
        iabHelper.queryInventoryAsync(queryFinishedListener);
      } catch (IabHelper.IabAsyncInProgressException ex) {
        // The helper allows one async operation at a time; overlapping calls are reported as
        // ERROR_IN_PROGRESS rather than queued.
        notifyError(EVENT_TYPE_QUERY_FAIL, ERROR_IN_PROGRESS, "Another async operation in progress");
      } catch (Exception ex) {
        notifyError(EVENT_TYPE_QUERY_FAIL, ERROR_UNKNOWN, ex.getMessage());
        ex.printStackTrace();
      }
    }
  }

  public void purchase(JSONObject data) {
    if (available()) {
      // A missing "product_id" or "payload" becomes an empty string.
      String productID = data.optString("product_id");
      String payLoad = data.optString("payload");

      try {
        iabHelper.launchPurchaseFlow(parentActivity, productID, 9101, purchaseFinishedListener, payLoad);
      } catch (IabHelper.IabAsyncInProgressException ex) {
        notifyError(EVENT_TYPE_PURCHASE_FAIL, ERROR_IN_PROGRESS, "Another async operation in progress");
      } catch (Exception ex) {
        notifyError(EVENT_TYPE_PURCHASE_FAIL, ERROR_UNKNOWN, ex.getMessage());
        ex.printStackTrace();
      }
    }
  }

  public void consume(JSONObject data) {
    if (available()) {
      String productID = data.optString("product_id");

      // 先去找最近一次的购买结果
      Purchase purchase = null;
      // The latest purchase is checked first, then the last queried inventory; a SKU that appears
      // in neither fails with ERROR_NOT_EXIST.
      if ((GooglePlayBilling.this.latestPurchase != null) && GooglePlayBilling.this.latestPurchase.getSku().equals(productID)) {
        purchase = GooglePlayBilling.this.latestPurchase;
      }
      // 再去找库存中的数据
      if (purchase == null && GooglePlayBilling.this.latestInventory != null) {
        purchase = GooglePlayBilling.this.latestInventory.getPurchase(productID);
      }
      // 没有找到, 报错 返回
      if (purchase == null) {
        notifyError(EVENT_TYPE_CONSUME_FAIL, ERROR_NOT_EXIST, "product_id not exits");
        return;
      }

      // 执行消耗
      try {
        iabHelper.consumeAsync(purchase, consumeFinishedListener);
      } catch (IabHelper.IabAsyncInProgressException ex) {
        notifyError(EVENT_TYPE_CONSUME_FAIL, ERROR_IN_PROGRESS, "Another async operation in progress");
      } catch (Exception ex) {
        notifyError(EVENT_TYPE_CONSUME_FAIL, ERROR_UNKNOWN, ex.getMessage());
        ex.printStackTrace();
      }
    }
  }

  public JSONObject canBuy() {
    JSONObject canBuyResult = new JSONObject();
    try {
      // The value is the string "true" or "false", not a JSON boolean.
      canBuyResult.put("canBuy", String.valueOf(available()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return canBuyResult;
  }

}
