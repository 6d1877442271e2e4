/*
 * handleIntent in onCreate decodes the launching intent and calls onReq or onResp on this
 * activity. onResp forwards only a successful pay result and always finishes, so the screen never
 * stays open. Whether the order is really paid is settled later against the server, as
 * RewardAndPayTest shows.
 */
package com.ixleria.Stellarium.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixleria.Stellarium.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands the pay result back here. A successful payment is broadcast, within this app, to
 * UnityPlayerActivityImpl's PayBroadcastReceiver with the order's extData.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat ID must match the one PayUtils registered with.
        WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, and pay results with any error code such as a cancel, broadcast
        // nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("action_wx_pay_success");
            // setPackage limits the broadcast to receivers in this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("ext_data", ((PayResp) resp).extData);
            sendBroadcast(intent);
        }
        // Runs on every response, so the activity also closes after a failed payment.
        finish();
    }
}
