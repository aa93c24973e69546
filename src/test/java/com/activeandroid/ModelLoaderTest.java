/*
 * Checks that a ModelLoader over a Select delivers its result when loading starts, and delivers it
 * again on its own after a matching model is saved.
 */
package com.activeandroid;

import android.os.Looper;

import com.activeandroid.ModelTest.Note;
import com.activeandroid.ModelTest.Owner;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelLoaderTest {

    private final List<List<Note>> results = new ArrayList<>();

    /**
     * Polls at most 500 times, 10 ms apart, and runs the main looper each time so queued
     * deliveries reach the listener. The exact count is asserted afterwards, so an extra delivery
     * also fails the test.
     */
    private void waitForResults(int n) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, results.size());
    }

    @Test
    public void deliversAgainAfterSave() throws Exception {
        // The Owner and Note models from ModelTest are registered here; the Note table is empty,
        // so the first delivery is an empty list.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), Owner.class, Note.class);
        ModelLoader<Note> loader = new ModelLoader<>(RuntimeEnvironment.getApplication(), new Select().from(Note.class));
        loader.registerListener(0, (l, data) -> results.add(data));
        loader.startLoading();
        waitForResults(1);
        assertEquals(0, results.get(0).size());

        ModelTest.note("new", 1).save();
        // Nothing calls the loader again: saving the note alone must cause the second delivery.
        waitForResults(2);
        assertEquals("new", results.get(1).get(0).title);
        // Resets the loader once the checks are done.
        loader.reset();
    }
}
