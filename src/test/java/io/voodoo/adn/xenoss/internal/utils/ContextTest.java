/*
 * Robolectric tests for two helpers in ContextKt: pixel-to-dp conversion at a fixed density, and
 * opening a URI through tryStartCustomTabs, checked both when the start succeeds and when no
 * activity can handle it.
 */
package io.voodoo.adn.xenoss.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ContextTest {
    private final Uri uri = Uri.parse("https://example.com/privacy");

    @Test
    @Config(qualifiers = "xhdpi")
    public void pxToDpTruncatesAtTheContextsDensity() {
        // xhdpi sets density 2.0, so 301 px is 150.5 dp, which the helper must cut down to 150.
        assertEquals(150, ContextKt.pxToDp(RuntimeEnvironment.getApplication(), 301));
    }

    @Test
    public void customTabsStartAViewIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ContextKt.tryStartCustomTabs(activity, uri));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
    }

    @Test
    public void withNoActivityToStartItFallsBackAndReturnsFalse() {
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no installed activity resolves, so this start must fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ContextKt.tryStartCustomTabs(activity, uri));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
