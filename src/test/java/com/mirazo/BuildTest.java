package com.mirazo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void resourcePackageIsOurs() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.mirazo", app.getPackageName());
        assertEquals(34, app.getApplicationInfo().targetSdkVersion);
        assertEquals(app.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
    }
}
