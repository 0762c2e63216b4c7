/*
 * Checks under Robolectric that the manifest's application is a WallApp and that its onCreate
 * stored itself as the static context.
 */
package com.elbetor.hdwallpapers;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallAppTest {

    @Test
    public void appStartsFromManifestAsWallApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WallApp);
        // assertSame checks identity, proving onCreate stored this very instance and not just any
        // context.
        assertSame(RuntimeEnvironment.getApplication(), WallApp.getContext());
    }
}
