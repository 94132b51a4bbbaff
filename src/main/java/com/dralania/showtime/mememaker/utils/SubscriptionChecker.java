/*
 * Reports through a callback whether the user has an active Google Play subscription, using the
 * shared billing client held by MyApplication. If an app update is required it answers 1 at once.
 * Otherwise it queries "subs" purchases straight away when the client is connected, or first
 * starts a connection and queries after a successful setup. Results arrive asynchronously from the
 * billing library. The two query paths carry the same logic, so a change to one must be made to
 * the other.
 */
package com.dralania.showtime.mememaker.utils;

import app.config.AppConfig;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dralania.showtime.mememaker.base.MyApplication;

import java.util.List;

public class SubscriptionChecker {


    public static void checkSubscription(ResultCallback callback) {
        // This early return is synchronous: the callback runs before checkSubscription returns,
        // unlike on the other paths.
        if(AppConfig.isUpdateRequired){
            callback.onResult(1);
            return;
        }
        // 第一步：检查 Google Play Billing 客户端连接是否成功
        if (MyApplication.billingClient.getConnectionState() == 2) {
            // Billing 客户端已连接，可以检查订阅状态
            MyApplication.billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> list) {
                    // Response code 0 is the billing library's success code; any other code
                    // reports 2.
                    if (queryResult.getResponseCode() == 0) {
                        // 检查购买列表是否为空
                        if (list.size() > 0) {
                            // 定义一个标志变量，默认为 false
                            boolean hasActiveSubscription = false;

                            // 遍历每个购买记录并检查订阅状态
                            for (Purchase purchase : list) {
                                // Purchase state 1 is the purchased state. One such purchase is
                                // enough for result 1 whatever the others hold, while a list with
                                // no purchase in that state gives 0.
                                if(purchase.getPurchaseState()==1){
                                    hasActiveSubscription=true;
                                }
                            }

                            if (hasActiveSubscription) {
                                callback.onResult(1);
                            } else {
                                callback.onResult(0);
                            }
                        } else {
                            // 用户没有任何订阅
                            callback.onResult(0);
                        }
                    } else {
                        callback.onResult(2);
                    }
                }
            });
        } else {
            // 第二步：重新连接 Billing 客户端
            MyApplication.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A failed setup reports 2 without querying.
                    if (billingResult.getResponseCode() == 0) {
                        // Billing 客户端成功重新连接，可以检查订阅状态
                        MyApplication.billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> list) {
                                if (queryResult.getResponseCode() == 0) {
                                    // 检查购买列表是否为空
                                    if (list.size() > 0) {
                                        // 定义一个标志变量，默认为 false
                                        boolean hasActiveSubscription = false;

                                        // 遍历每个购买记录并检查订阅状态
                                        for (Purchase purchase : list) {
                                            if(purchase.getPurchaseState()==1){
                                                hasActiveSubscription=true;
                                            }
                                        }

                                        if (hasActiveSubscription) {
                                            callback.onResult(1);
                                        } else {
                                            callback.onResult(0);
                                        }
                                    } else {
                                        // 用户没有任何订阅
                                        callback.onResult(0);
                                    }
                                } else {
                                    callback.onResult(2);
                                }
                            }
                        });
                    } else {
                        callback.onResult(2);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect also reports 2; nothing here retries the connection.
                    callback.onResult(2);
                }
            });
        }
    }

    /**
     * Receives 1 for an active subscription, 0 for none and 2 on a billing error.
     */
    public interface ResultCallback {
        void onResult(int result);

    }
}
