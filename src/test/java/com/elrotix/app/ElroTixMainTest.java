/*
 * Checks that recordEvent keeps a separate count per category/action key by recording one key
 * twice and another once, then reading both counts straight from the elrotix_events preferences.
 */
package com.elrotix.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElroTixMainTest {
    @Test
    public void eachEventIsCountedUnderItsOwnKey() {
        Context context = RuntimeEnvironment.getApplication();
        ElroTixMain.recordEvent(context, "screen", "open");
        ElroTixMain.recordEvent(context, "screen", "open");
        ElroTixMain.recordEvent(context, "screen", "close");

        // apply() updates the in-memory preferences at once, so the counts can be read back here
        // without waiting for the write to disk.
        SharedPreferences events = context.getSharedPreferences("elrotix_events", Context.MODE_PRIVATE);
        assertEquals(2, events.getInt("screen/open", 0));
        assertEquals(1, events.getInt("screen/close", 0));
    }
}
