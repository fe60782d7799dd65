package com.qc.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.ui.activity.LauncherActivity;
import com.qc.common.util.DBUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonCacheFragmentTest {

    private static QMUICommonListItemView row(View view, String title) {
        if (view instanceof QMUICommonListItemView && title.equals(((QMUICommonListItemView) view).getText().toString())) {
            return (QMUICommonListItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QMUICommonListItemView row = row(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void cacheRowsSwitchAndClearTheRequestCache() {
        AppCompatActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        PersonCacheFragment fragment = new PersonCacheFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        View root = fragment.getView();

        QMUICommonListItemView switchRow = row(root, "章节地址缓存");
        assertEquals("开启", switchRow.getDetailText().toString());
        switchRow.performClick();
        assertEquals(false, SettingEnum.IS_CACHE.value());
        assertEquals(false, Data.isCache);
        assertEquals("关闭", switchRow.getDetailText().toString());
        switchRow.performClick();
        assertEquals(true, Data.isCache);

        DBUtil.saveCache("GET http://localhost/rank", "[]");
        assertNotNull(DBUtil.findCache("GET http://localhost/rank"));
        QMUICommonListItemView clearRow = row(root, "清除章节地址缓存");
        clearRow.performClick();
        assertNull(DBUtil.findCache("GET http://localhost/rank"));
        assertEquals(DBUtil.getDbSize(activity), clearRow.getDetailText().toString());
    }
}
