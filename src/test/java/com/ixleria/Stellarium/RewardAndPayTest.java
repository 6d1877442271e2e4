/*
 * Drives UnityPlayerActivityImpl's reward ad and pay paths. triggerAdProcess must answer Unity
 * whether or not the ad loads. triggerVipProcess either asks for WeChat or starts it with the
 * order. A pay result from WXPayEntryActivity completes only when the server reports that order as
 * paid.
 */
package com.ixleria.Stellarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ixleria.Stellarium.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class RewardAndPayTest extends ActivityTestSupport {

    @Test
    public void triggerAdProcessReportsEveryCloseAlsoWithoutAnAdId() {
        // The ad SDK must be started, or show reports a close at once for lack of a manager.
        InitSDKUtils.initAD();
        UnityPlayerActivityImpl main = startMain();
        DataManager.getInstance().setAdId("reward-ad");
        main.triggerAdProcess();
        // idle runs whatever the load and close posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("UnityEntry.onAdProcessCompleted()"), unityMessages());

        // No reward ad id stored: the load fails, and Unity still hears back.
        DataManager.getInstance().setAdId(null);
        main.triggerAdProcess();
        shadowOf(Looper.getMainLooper()).idle();
        // Two messages in all: the close after the failed load is reported as well.
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void triggerVipProcessAsksForWeChatOrSendsItThePayOrder() {
        UnityPlayerActivityImpl main = startMain();
        // The keys are PayReq's field names, so Gson fills the request straight from this JSON,
        // extData included.
        String order = "{\"appId\":\"YOUR_WX_APPID\",\"partnerId\":\"p\",\"prepayId\":\"wx-prepay\",\"nonceStr\":\"n\","
                + "\"timeStamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s\",\"extData\":\"order-1\"}";
        main.triggerVipProcess(order);
        assertEquals(List.of("UnityEntry.showTip(请安装微信)"), unityMessages());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A package with the pay-entry meta-data is enough for the second call to find WeChat and
        // start it.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = Constants.PackageName.wx;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = Constants.PackageName.wx;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(main.getPackageManager()).installPackage(weChat);
        main.triggerVipProcess(order);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(Constants.PackageName.wx, pay.getComponent().getPackageName());
        // The started intent carries the prepay id and extData taken from the JSON order.
        assertEquals("wx-prepay", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("order-1", pay.getStringExtra("_wxapi_payreq_extdata"));
    }

    @Test
    public void paidResultIsConfirmedWithTheServerAndOnlyAPaidOrderCompletes() throws Exception {
        startServer("reward-ad", 30, "");
        // Only paid-order counts as paid. open-order reaches isPay too but stays unpaid.
        mServer.setPaid("paid-order");
        // The main screen has to exist so that its pay receiver is registered before any result
        // arrives.
        startMain();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp unpaid = new PayResp();
        unpaid.extData = "{\"orderSn\":\"open-order\",\"uid\":\"u8\"}";
        // A new PayResp passes onResp's type and error checks, so both results below are broadcast
        // and the server decides.
        entry.onResp(unpaid);
        assertTrue(entry.isFinishing());
        // The wait ends once the unpaid order has been checked with the server.
        runUntil(() -> mServer.getLastParams("isPay") != null);

        PayResp paid = new PayResp();
        paid.extData = "{\"orderSn\":\"paid-order\",\"uid\":\"u9\"}";
        entry.onResp(paid);
        runUntil(() -> unityMessages().contains("UnityEntry.onVipProcessCompleted()"));
        // Exactly one Unity message arrives, since the unpaid order sent none. The paid order's
        // uid, u9, ends up stored.
        runUntil(() -> unityMessages().size() == 1 && "u9".equals(DataManager.getInstance().getUid()));
    }
}
