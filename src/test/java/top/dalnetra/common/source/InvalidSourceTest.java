package top.dalnetra.common.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.source.comic.Copy;
import top.dalnetra.common.source.comic.XinXin;
import top.dalnetra.common.source.novel.QuanShu;
import top.dalnetra.common.source.novel.QuanXiaoShuo;

public class InvalidSourceTest {

    @Test
    public void theyReportThemselvesInvalid() {
        for (Source source : Arrays.asList(new Copy(), new XinXin(), new QuanShu(), new QuanXiaoShuo())) {
            assertFalse(source.getClass().getSimpleName(), source.isValid());
        }
    }

    @Test
    public void xinXinImagesComeFromItsPackedScript() {
        String page = "<script>eval(function(p,a,c,k,e,d){return p}('0 1=\\'2.jpg|3.jpg\\';0 4=5;',6,6,"
                + "'var|msg|a|b|img_s|7'.split('|'),0,{}))</script>";
        List<Content> list = new XinXin().getContentList(page, 0, new HashMap<>());
        assertEquals(2, list.size());
        assertEquals("https://hws.gdbyhtl.net/h7/a.jpg", list.get(0).getUrl());
        assertEquals("https://hws.gdbyhtl.net/h7/b.jpg", list.get(1).getUrl());
    }
}
