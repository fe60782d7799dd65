/*
 * Checks DBUtil's shelf storage under Robolectric. It covers saving entities with a status,
 * listing favourites, attaching a second source's info to a saved entity, moving an entity to the
 * front, and replacing the database file from a backup. Entities are built from EntityInfo through
 * SourceUtil.getEntity, and titles() reads the favourite list in the order DBUtil returns it.
 */
package com.qc.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import the.one.base.BaseApplication;

import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.EntityInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    private static EntityInfo info(int sourceId, String title) {
        // The detail URL ends with the source id, so tests can tell which source's info is
        // current.
        return new EntityInfoBuilder(EntityInfo.class).buildSourceId(sourceId).buildTitle(title)
                .buildDetailUrl("http://localhost/" + sourceId).build();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Entity entity : DBUtil.findEntityList(DBUtil.STATUS_FAV)) {
            titles.add(entity.getTitle());
        }
        return titles;
    }

    @Test
    public void shelfEntityIsSavedFoundAndDeleted() {
        DBUtil.save(SourceUtil.getEntity(info(1, "A")), DBUtil.STATUS_FAV);
        DBUtil.save(SourceUtil.getEntity(info(1, "B")), DBUtil.STATUS_FAV);
        DBUtil.save(SourceUtil.getEntity(info(1, "C")), DBUtil.STATUS_HIS);
        // The later-saved B comes first, and C, saved as history, is left out.
        assertEquals(Arrays.asList("B", "A"), titles());

        // an info matched on another source joins the saved entity; its current info stays
        DBUtil.saveInfoData(info(2, "A"));
        Entity found = DBUtil.findEntity("A");
        assertEquals(2, found.getInfoList().size());
        // The current info is the first one in the list, and it stays the info from source 1.
        assertSame(found.getInfoList().get(0), found.getInfo());
        assertEquals("http://localhost/1", found.getInfo().getDetailUrl());

        // Moves A to the front, ahead of B, which was saved later.
        EntityUtil.first(found);
        assertEquals(Arrays.asList("A", "B"), titles());
        // Saving with STATUS_HIS takes A out of the favourite list.
        DBUtil.save(found, DBUtil.STATUS_HIS);
        assertEquals(Arrays.asList("B"), titles());
    }

    @Test
    public void restoreBringsTheDatabaseFileBack() throws Exception {
        Context app = BaseApplication.getInstance();
        DBUtil.save(SourceUtil.getEntity(info(1, "A")), DBUtil.STATUS_FAV);
        File backup = new File(app.getFilesDir(), "backup.db");
        // The backup is a byte copy of the database, taken while A is a favourite.
        try (InputStream in = new FileInputStream(DBUtil.getDbFile()); OutputStream out = new FileOutputStream(backup)) {
            FileUtil.copy(in, out);
        }
        DBUtil.save(DBUtil.findEntity("A"), DBUtil.STATUS_HIS);

        // Restoring the backup undoes moving A to history.
        assertTrue(DBUtil.replaceDb(backup));
        assertEquals(Arrays.asList("A"), titles());

        FileUtil.writeFile("no database", backup.getParent(), backup.getName());
        // A file that is not a database is refused, and the current data stays as it was.
        assertFalse(DBUtil.replaceDb(backup));
        assertEquals(Arrays.asList("A"), titles());
    }
}
