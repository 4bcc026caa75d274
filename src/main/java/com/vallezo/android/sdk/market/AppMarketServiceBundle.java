package com.vallezo.android.sdk.market;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.vallezo.android.sdk.utils.ResManager;

public class AppMarketServiceBundle {

    public static final ComponentName MARKET_SERVICE = new ComponentName("com.vallezo.android.appmarket",
            "com.vallezo.android.appmarket.MarketService");

    /**
     * Starts the app market's service with the data as the intent's extras and hands the bundle on.
     */
    public static AppMarketServiceBundle startMarketService(AppMarketServiceBundle bundle, Bundle data, AppMarketServiceBundle source) {
        ResManager.getAppContext().startService(new Intent().setComponent(MARKET_SERVICE).putExtras(data));
        return bundle;
    }
}
