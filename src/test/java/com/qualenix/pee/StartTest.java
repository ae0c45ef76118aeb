package com.qualenix.pee;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the launcher activity shows the loading screen, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityLoadsThenShowsMainMenu() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualenix.pee");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.adViewBanner1));
        assertNull(activity.findViewById(R.id.imageButtonMainPlay));

        // The ads stand-in has no interstitial, so its failed load moves the app to the main menu.
        controller.start().resume().visible();
        shadowOf(getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.adViewBanner2));
        assertTrue(activity.findViewById(R.id.imageButtonMainPlay).isShown());
    }
}
