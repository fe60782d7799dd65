/*
 * Checks that the Copy, XinXin, QuanShu and QuanXiaoShuo sources each answer false from isValid,
 * using the class name as the failure message.
 */
package top.dalnetra.common.source;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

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
}
