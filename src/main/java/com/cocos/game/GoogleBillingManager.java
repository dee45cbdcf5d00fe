/*
 * Wraps one Google Play BillingClient in a lazily created singleton. createClient builds the
 * client on the application context, sends purchase updates to the current GoogleBillingListener,
 * and starts the connection. When setup reports OK, UpdateHistory queries in-app purchases and
 * purchase history, and sends the JSON of each history record to script through ScriptBridge.
 * isReady, getBillingClient and endConn act on the client that createClient built, and
 * UpdateHistory needs a connected client to get results.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

public class GoogleBillingManager {

    // 单例模式
    private static GoogleBillingManager instance;
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    private BillingClient billingClient;

    /**
     * Null until setBillingListener is called; purchase updates that arrive while it is null are
     * dropped.
     */
    private GoogleBillingListener billingListener;

    private GoogleBillingManager() {
        // 私有构造函数，防止外部实例化
    }

    // 提供获取单例的方法
    public static GoogleBillingManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (GoogleBillingManager.class) {
                if (instance == null) {
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;
    }

    private void startConn() {
        // A client that is already connected needs no second startConnection call.
        if (isReady()) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; nothing here starts the connection again.
                Log.e("TAG", "连接失败，可以尝试调用 startConnection 重新建立连接");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // History is fetched only after a successful setup, because the queries need a
                    // connected client.
                    UpdateHistory();
                }
            }
        });
    }

    public void UpdateHistory() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        billingResult.getResponseCode();
                    }
                }
        );
        billingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List list) {
                        // On any response code other than OK, the records are ignored and nothing
                        // is sent to script.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (int i = 0; i < list.size(); i++) {
                                // Each record becomes its own "Purchase.Result.PurchaseHistory"
                                // event carrying the record's original JSON string, so three
                                // records produce three events.
                                scriptBridge.dispatchOnThread("Purchase.Result.PurchaseHistory", ((PurchaseHistoryRecord) list.get(i)).getOriginalJson());
                            }
                        }
                    }
                }
        );
    }

    public void createClient(Context context) {
        // A null context returns before anything is built, so any client from an earlier call
        // stays in place.
        if (context == null) {
            return;
        }
        // Building on the application context keeps the client from holding a reference to the
        // calling Activity.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List list) {
                        // The field is read when the callback runs, so a listener set after
                        // createClient still receives later updates.
                        if (billingListener != null) {
                            billingListener.onPurchasesUpdated(billingResult, list);
                        }
                    }
                })
                .build();
        startConn();
    }

    public void endConn() {
        if (billingClient != null) {
            // Does nothing when createClient never built a client.
            billingClient.endConnection();
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public boolean isReady() {
        // False before createClient has run, and also while the connection is not yet established.
        return billingClient != null && billingClient.isReady();
    }

    // 用于外部设置回调监听器
    public void setBillingListener(GoogleBillingListener listener) {
        this.billingListener = listener;
    }

}
