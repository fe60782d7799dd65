/*
 * buyTime changes a copy of the cached ad data and sends it with Api.updateAd. On success, the
 * response data is merged into ApiData and AdUtil.syncAd applies it. Both outcomes end in
 * complete, which calls loadComplete on the main thread only while the view is attached: null
 * means success, otherwise it carries the error message.
 */
package com.qc.common.ui.presenter;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;
import com.qc.common.ui.view.CommonView;
import com.qc.common.util.AdUtil;

/**
 * Buys ad-free time with coins. The server decides whether the coins cover it.
 */
public class PersonAdPresenter extends MyPresenter<CommonView> {

    public void buyTime(int coins, String key, long time) {
        // The cached ad object is cloned, so it only changes through the server's response and a
        // failed request leaves it as it was.
        JSONObject ad = (JSONObject) ApiData.<JSONObject>getValue("ad").clone();
        ad.put("money", ad.getLongValue("money") - coins);
        // Time is added to the later of the stored end and now: an end already past counts from
        // now, while an end 1000 ms ahead with time 3600000 becomes that end plus 3600000.
        ad.put(key, Math.max(ad.getLongValue(key), System.currentTimeMillis()) + time);
        Api.updateAd(ad, new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                complete(errorMsg);
            }

            @Override
            public void onResponse(JsonData jsonData) {
                ApiData.addDataMap(jsonData.getData());
                AdUtil.syncAd();
                complete(null);
            }
        });
    }

    private void complete(String errorMsg) {
        mainThread(() -> {
            if (isViewAttached()) {
                getView().loadComplete(errorMsg);
            }
        });
    }
}
