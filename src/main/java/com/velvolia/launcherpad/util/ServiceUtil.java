package com.velvolia.launcherpad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in a market; throws when no market can show it.
 */
public class ServiceUtil {

    private static final String GP_PACKAGE = "com.android.vending";

    /**
     * Google Play.
     */
    public static void openMarket(Context context, String pkg) {
        Intent intent = marketIntent(pkg);
        intent.setPackage(GP_PACKAGE);
        context.startActivity(intent);
    }

    /**
     * Whichever Chinese market is installed: any store that handles market links.
     */
    public static void openCNMarket(Context context, String pkg) {
        context.startActivity(marketIntent(pkg));
    }

    private static Intent marketIntent(String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
