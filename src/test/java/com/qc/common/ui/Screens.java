package com.qc.common.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.qc.common.ui.activity.LauncherActivity;
import com.qc.mycomic.R;

import org.robolectric.Robolectric;

/**
 * Hosts a fragment the way the app does: in LauncherActivity's fragment container.
 */
public class Screens {

    public static <F extends Fragment> F open(F fragment) {
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}
