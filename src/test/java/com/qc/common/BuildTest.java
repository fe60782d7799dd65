package com.qc.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.qc.mycomic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {

    @Test
    public void loadsAppResource() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("MyComic", app.getString(R.string.app_name));
    }
}
