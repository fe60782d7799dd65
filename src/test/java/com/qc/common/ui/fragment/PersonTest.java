/*
 * Drives PersonFragment's rows and dialogs, then checks settings, stored data and which screen
 * opened. setUp clears the in-memory user so that each test starts logged out. tearDown restores
 * the comic content code, reinitialises the sources and publishes an empty 1.0.0, so later tests
 * see no newer version. opens() clicks a row, reads the fragment now in R.id.fragment_container
 * and pops it straight back, which lets several rows be checked on the same fragment. The
 * dark-skin test stacks screens with add() and runs readableRowTexts() on each.
 */
package com.qc.common.ui.fragment;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.confirmDialog;
import static com.qc.common.ApiTestUtil.dialog;
import static com.qc.common.ApiTestUtil.find;
import static com.qc.common.ApiTestUtil.login;
import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.skin;
import static com.qc.common.ApiTestUtil.text;
import static com.qc.common.ApiTestUtil.toast;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qc.common.ApiTestUtil;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;
import com.qc.common.util.DBUtil;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.SourceUtil;
import com.qc.mycomic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.dalnetra.common.en.CSourceEnum;
import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.builder.ChapterInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    /** Clicks the row and returns the screen it opened, then goes back. */
    private static Class<?> opens(PersonFragment fragment, String row) {
        click(fragment.getView(), row);
        FragmentActivity activity = fragment.requireActivity();
        Class<?> shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
        // The immediate pop returns to PersonFragment before this method returns, so the next
        // click lands on its view.
        activity.getSupportFragmentManager().popBackStackImmediate();
        return shown;
    }

    /** A fresh install has no login; ApiData keeps an earlier test's user in this JVM. */
    @Before
    public void setUp() {
        ApiData.setValue("user", null);
    }

    @After
    public void tearDown() {
        Data.setContentCode(Data.COMIC_CODE);
        SourceUtil.init();
        ApiTestUtil.call("publish", "1.0.0", new byte[0], "", true);
    }

    @Test
    public void rowsOpenTheirScreens() {
        PersonFragment fragment = open(new PersonFragment());
        assertEquals(LoginFragment.class, opens(fragment, "登录/注册"));
        assertEquals(PersonAdFragment.class, opens(fragment, "广告配置"));
        assertEquals(PersonCacheFragment.class, opens(fragment, "缓存设置"));
        assertEquals(DownloadListFragment.class, opens(fragment, "下载管理"));
        login("p" + System.nanoTime());
        assertEquals(PersonInfoFragment.class, opens(open(new PersonFragment()), "个人信息"));
    }

    @Test
    public void backupUploadRestoreAndCdKey() throws Exception {
        login("p" + System.nanoTime());
        // The favourite exists at backup time; saving it as history afterwards lets the restore
        // show that the backed-up favourite state comes back.
        DBUtil.save(new Pages().entity("K", CSourceEnum.YAN_SHI.getId(), "/k", null), DBUtil.STATUS_FAV);
        PersonFragment fragment = open(new PersonFragment());
        click(fragment.getView(), "备份数据");
        toast("备份成功！");
        DBUtil.save(DBUtil.findEntity("K"), DBUtil.STATUS_HIS);
        click(fragment.getView(), "还原数据");
        click(dialog(), "确定");
        toast("还原数据成功！");
        assertEquals("K", DBUtil.findEntityList(DBUtil.STATUS_FAV).get(0).getTitle());
        click(fragment.getView(), "激活码");
        // The key is entered through the confirm dialog, and the resulting toast reports it as
        // invalid.
        confirmDialog("VIP-KEY");
        toast("激活码无效！");
    }

    @Test
    public void skinsRefuseVipAndTakeCustomBackground() throws Exception {
        PersonFragment fragment = open(new PersonFragment());
        click(fragment.getView(), "切换皮肤");
        // setUp left the user logged out, so the VIP skin is refused and the skin index stays at
        // SKIN_BLUE.
        click(dialog(), "浅色·薰衣草【VIP专属】");
        assertEquals("VIP皮肤，暂无权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(SkinManager.SKIN_BLUE, (int) SettingEnum.SKIN_INDEX.value());
        click(fragment.getView(), "切换皮肤");
        click(dialog(), "深色·经典蓝");
        assertEquals(SkinManager.SKIN_BLUE_DARK, (int) SettingEnum.SKIN_INDEX.value());

        // A real 4x4 PNG is written so the picker result can be decoded; with the dark skin
        // active, the saved background is expected as bg_dark.jpg.
        File picture = new File(Data.getAppPath(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(fragment.getView(), "选择背景图片");
        Activity activity = fragment.requireActivity();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(new File(Data.getAppPath(), "bg_dark.jpg").isFile());
        assertTrue((Boolean) SettingEnum.IS_SKIN_DIY_OPEN.value());
        assertNotNull(SkinInfo.person_drawable);
        assertSame(SkinInfo.person_drawable, fragment.getView().getBackground());
        // an unchecked location loses the picture; the switch turns it off everywhere
        click(fragment.getView(), "背景显示位置");
        click(dialog(), "个人页背景");
        click(dialog(), "确定");
        // Unchecking the person-page entry leaves splash, home and rank in SKIN_LOCATION_ARR.
        assertArrayEquals(new int[]{SkinManager.LOCATION_SPLASH, SkinManager.LOCATION_HOME, SkinManager.LOCATION_RANK}, SettingEnum.SKIN_LOCATION_ARR.value());
        waitFor(() -> SkinInfo.person_drawable == null && SkinInfo.home_drawable != null);
        // The switch clicked is the first CompoundButton that find() meets in the person view;
        // turning it off also clears the home drawable.
        find(fragment.getView(), v -> v instanceof CompoundButton).performClick();
        assertFalse((Boolean) SettingEnum.IS_SKIN_DIY_OPEN.value());
        waitFor(() -> SkinInfo.home_drawable == null);
    }

    @Test
    public void switchesContentAndChecksUpdate() {
        PersonFragment fragment = open(new PersonFragment());
        click(fragment.getView(), "切换内容");
        click(dialog(), "小说");
        assertEquals(Data.NOVEL_CODE, Data.getContentCode());
        assertNotNull(find(fragment.getView(), v -> v instanceof TextView && "小说".contentEquals(((TextView) v).getText())));
        click(fragment.getView(), "切换内容");
        click(dialog(), "漫画");
        assertEquals(Data.COMIC_CODE, Data.getContentCode());

        click(fragment.getView(), "检查更新");
        toast("已是最新版本！");
        // The newer version is published, IS_APP_DEV is set and Api.init is awaited through its
        // callback before the second check, which then shows the update dialog.
        ApiTestUtil.call("publish", "9.9.9", new byte[]{1, 2, 3}, "新版本", true);
        SettingEnum.IS_APP_DEV.setValue(true);
        // A one-element array lets the lambda set the flag, because locals captured by a lambda
        // must be effectively final.
        boolean[] init = new boolean[1];
        Api.init(() -> init[0] = true);
        waitFor(() -> init[0]);
        click(fragment.getView(), "检查更新");
        waitFor(() -> text(dialog(), "存在新版本【9.9.9】") != null);
    }

    /**
     * Adds the fragment over the shown one with commitNow, then idles the main looper so that work
     * posted during its creation runs before its view is returned.
     */
    private static View add(Fragment shown, Fragment fragment) {
        shown.getParentFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    /**
     * Ids of the text views that rows use on the checked screens, including QMUI's group list item
     * text.
     */
    private static final List<Integer> ROW_TEXT_IDS = Arrays.asList(R.id.tvTitle, R.id.tvDetail, R.id.tvProgress,
            com.qmuiteam.qmui.R.id.group_list_item_textView);

    /** How many row texts the screen shows, each in a colour that stands clearly apart from the skin's background. */
    private static int readableRowTexts(View root) {
        // find() is used only to walk every view: the lambda counts and asserts as it goes and
        // returns false, so the walk never stops early; the count lives in an array because a
        // lambda cannot reassign a local.
        int[] count = {0};
        find(root, v -> {
            if (ROW_TEXT_IDS.contains(v.getId()) && v.isShown()) {
                count[0]++;
                // The ratio runs from 1 for equal colours to 21 for black on white, so 4.5
                // requires the text to stand well apart from SkinInfo.bg_color.
                assertTrue(ColorUtils.calculateContrast(((TextView) v).getCurrentTextColor(), SkinInfo.bg_color) >= 4.5);
            }
            return false;
        });
        return count[0];
    }

    @Test
    public void darkSkinsKeepRowTextsReadable() throws Exception {
        Pages pages = new Pages();
        // Page 1 of the rank list has one title and page 2 is empty, so the rank adapter can
        // settle on exactly one row.
        pages.list("/category/list/1/order/hits/page/1", "R");
        pages.list("/category/list/1/order/hits/page/2");
        Entity entity = pages.entity("A", CSourceEnum.YAN_SHI.getId(), "/comic/A", null);
        // A chapter title, the favourite and the saved download info give the chapter, shelf and
        // download screens rows to show.
        entity.getInfo().getChapterInfoList().add(new ChapterInfoBuilder().buildTitle("第1话").build());
        DBUtil.save(entity, DBUtil.STATUS_FAV);
        DownloadUtil.setCacheInfo(entity.getInfo());
        // The loop steps by 2 and pairs each dark index with dark - 1, used as its light
        // counterpart in the inner loop.
        for (int dark = SkinManager.SKIN_BLUE_DARK; dark <= SkinManager.SKIN_MINT_DARK; dark += 2) {
            // started in the dark skin, and switched to it from its light one with the shelf and person screens open
            for (int first : new int[]{dark, dark - 1}) {
                skin(first);
                ShelfFragment shelf = open(new ShelfFragment());
                List<View> roots = new ArrayList<>(Arrays.asList(shelf.getView(), add(shelf, new PersonFragment())));
                skin(dark);
                RankFragment rank = new RankFragment();
                roots.add(add(shelf, rank));
                waitFor(() -> rank.getAdapter().getData().size() == 1);
                roots.add(add(shelf, new ChapterFragment(entity)));
                roots.add(add(shelf, new DownloadListFragment()));
                // DownloadInfoFragment reads the static Data.infoPath, so the path is set before
                // that screen is added.
                Data.infoPath = DownloadUtil.getInfoPath(entity.getInfo());
                roots.add(add(shelf, new DownloadInfoFragment()));
                for (View root : roots) {
                    // Each screen must show at least one row text, so a screen with no rows cannot
                    // pass the contrast check by having nothing to check.
                    assertTrue(readableRowTexts(root) > 0);
                }
            }
        }
    }
}
