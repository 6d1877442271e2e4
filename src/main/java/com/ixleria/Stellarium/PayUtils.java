/*
 * Turns a JSON pay order into a WeChat PayReq with Gson. It then sends the request through a
 * WeChat API object registered under the app's WeChat ID.
 */
package com.ixleria.Stellarium;

import android.app.Activity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtils {

    /**
     * The JSON from Unity is the WeChat pay order, in PayReq's fields; its extData carries the
     * orderSn and uid that WXPayEntryActivity hands back.
     */
    public static void pay(Activity activity, String json) {
        // Gson matches the JSON keys to PayReq's field names, so a misspelled key leaves its field
        // null.
        PayReq req = new Gson().fromJson(json, PayReq.class);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, false);
        // Registration comes before sendReq, under the same ID the API object was created with.
        api.registerApp(Constants.WX_APP_ID);
        api.sendReq(req);
    }
}
