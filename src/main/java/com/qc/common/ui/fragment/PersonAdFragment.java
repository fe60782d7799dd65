/*
 * Shows the ad settings screen: a switch that turns ads on or off, rows with the time until which
 * splash, novel and video ads stay off, a fixed comic row, the coin balance and a row that plays a
 * video ad. The "user" and "ad" JSON objects come from ApiData. setValue re-reads "ad" and
 * rewrites the row texts once the rows are built, on every resume and after a successful purchase.
 * Tapping a time row asks for confirmation and then passes the cost, storage key and duration to
 * the presenter.
 */
package com.qc.common.ui.fragment;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.ApiService;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.PersonAdPresenter;
import com.qc.common.ui.view.CommonView;
import com.qc.common.util.AdUtil;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.Date;
import java.util.Locale;

import the.one.base.ui.fragment.BaseGroupListFragment;
import the.one.base.ui.presenter.BasePresenter;
import the.one.base.util.QMUIDialogUtil;
import the.one.base.util.SpUtil;
import the.one.base.util.ToastUtil;

import top.dalnetra.common.util.DateUtil;

public class PersonAdFragment extends BaseGroupListFragment implements View.OnClickListener, CommonView {
    private PersonAdPresenter adPresenter = new PersonAdPresenter();
    /**
     * Read once when the fragment is created and not refreshed here, so onClick and the VIP check
     * use this snapshot; ad, by contrast, is re-read in setValue.
     */
    private JSONObject user = (JSONObject) ApiData.getValue("user");
    private JSONObject ad = (JSONObject) ApiData.getValue("ad");

    @Override
    protected void initView(View view) {
        super.initView(view);
        QMUIQQFaceView tvTitle = mTopLayout.setTitle("广告配置");
        mTopLayout.setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        tvTitle.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();
        // 监听皮肤切换
        SkinManager.addSkinChangeListener(mRootView, isDiy -> onCommonChange(isDiy, mRootView, mTopLayout));
    }

    @Override
    public void onResume() {
        super.onResume();
        setValue();
    }

    @Override
    public BasePresenter getPresenter() {
        return adPresenter;
    }

    /**
     * Reads "money" from the ad object. Returns 0 when ad is null, so the balance row shows 0
     * without a login.
     */
    private int getMoney() {
        if (ad != null) {
            return ad.getIntValue("money");
        }
        return 0;
    }

    /**
     * The expiry in milliseconds comes from SpUtil (default 0) and is replaced by ad's value for
     * the same key when ad is present. For during "24小时" and money 1 the prefix is "【24小时/1漫币】".
     * An expiry already past, including 0 from a missing key, appends "暂无"; otherwise a newline
     * and the formatted date are appended.
     */
    private String getTimeDetail(String key, int money, String during) {
        long time = SpUtil.getInstance().getLong(key, 0);
        if (ad != null) {
            time = ad.getLongValue(key);
        }
        String desc = String.format(Locale.CHINA,
                "【%s/%d漫币】", during, money);
        if (time < System.currentTimeMillis()) {
            desc += "暂无";
        } else {
            desc += ("\n" + DateUtil.format(new Date(time)));
        }
        return desc;
    }

    @Override
    protected void addGroupListView() {
        // Turning ads off is kept only when ApiService.checkVip passes. Otherwise setChecked(true)
        // flips the box back, which runs this listener again with isChecked true, restoring the
        // tint and storing true.
        v11 = CreateSwitchItemView("是否开启广告", (Boolean) SettingEnum.AD_OPEN.value(), (buttonView, isChecked) -> {
            if (isChecked) {
                buttonView.setButtonTintList(ColorStateList.valueOf(SkinInfo.primary_color));
            } else {
                buttonView.setButtonTintList(null);
            }
            if (isChecked) {
                SettingEnum.AD_OPEN.setValue(true);
            } else {
                if (ApiService.checkVip(user)) {
                    SettingEnum.AD_OPEN.setValue(false);
                } else {
                    showFailTips("VIP功能，暂无权限！");
                    buttonView.setChecked(true);
                }
            }
        });
        addToGroup("VIP特权", v11);
        v21 = CreateDetailItemView("关闭开屏广告截至时间", "", true);
        v22 = CreateDetailItemView("关闭漫画广告截至时间", "2100-1-1 00:00:00", true);
        v23 = CreateDetailItemView("关闭小说广告截至时间", "", true);
        v24 = CreateDetailItemView("关闭影视广告截至时间", "", true);
        addToGroup("用户特权", v21, v22, v23, v24);
        v31 = CreateDetailItemView("漫币剩余数量", "", false);
        v32 = CreateDetailItemView("观看视频广告", "观看30秒广告可得1漫币", true);
        addToGroup("赚取漫币", v31, v32);

        // The listener runs only on changes, so the starting tint has to be set here.
        changeSwitchSkin(v11.getSwitch());
        // setValue writes to v21, v23, v24 and v31, so it must run only after this method has
        // created them.
        setValue();
    }

    private void changeSwitchSkin(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setButtonTintList(ColorStateList.valueOf(SkinInfo.primary_color));
        } else {
            checkBox.setButtonTintList(null);
        }
    }

    public void setValue() {
        ad = (JSONObject) ApiData.getValue("ad");
        // v22 is not touched here and keeps the fixed text given in addGroupListView.
        v21.setDetailText(getTimeDetail("adSplashTime", 1, "24小时"));
        v23.setDetailText(getTimeDetail("adNovelTime", 5, "24小时"));
        v24.setDetailText(getTimeDetail("adVideoTime", 5, "2小时"));
        v31.setDetailText(getMoney() + "漫币");
    }

    @Override
    public void onClick(View view) {
        // Both objects must be present for any row action, including the video-ad row; otherwise
        // only a not-logged-in tip is shown.
        if (user == null || ad == null) {
            showFailTips("暂未登录！");
            return;
        }
        if (view == v21 || view == v23 || view == v24) {
            String msg = "";
            if (view == v21) {
                msg = "是否消耗1漫币延长24小时？";
            } else if (view == v23) {
                msg = "是否消耗5漫币延长24小时？";
            } else if (view == v24) {
                msg = "是否消耗5漫币延长2小时？";
            }
            // The prompt and the buyTime arguments are picked by the same row check and must
            // change together: v21 costs 1 coin for 86,400,000 ms (24×60×60×1000), v23 costs 5 for
            // the same span, and v24 costs 5 for 7,200,000 ms.
            QMUIDialogUtil.showPositiveDialog(_mActivity, "提示", msg, "取消", (dialog, index) -> dialog.dismiss(), "确认", (dialog, index) -> {
                dialog.dismiss();
                if (view == v21) {
                    adPresenter.buyTime(1, "adSplashTime", 24 * 60 * 60 * 1000L);
                } else if (view == v23) {
                    adPresenter.buyTime(5, "adNovelTime", 24 * 60 * 60 * 1000L);
                } else if (view == v24) {
                    adPresenter.buyTime(5, "adVideoTime", 2 * 60 * 60 * 1000L);
                }
            });
        } else if (view == v32) {
            ToastUtil.show("正在加载中...");
            AdUtil.showVideoAd(_mActivity);
        }
    }

    @Override
    public void loadComplete(String msg) {
        if (msg != null) {
            showFailTips(msg);
            return;
        }
        setValue();
        showSuccessTips("请求成功！");
    }
}
