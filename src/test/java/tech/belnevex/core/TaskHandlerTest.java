package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskHandlerTest {

    @Test
    public void delayedTasksRunOnTimeUnlessRemoved() {
        final List<String> ran = new ArrayList<>();
        Runnable a = () -> ran.add("a");
        Runnable b = () -> ran.add("b");
        TaskHandler handler = new TaskHandler();
        handler.postDelayed(a, 300);
        handler.postDelayed(b, 300);
        handler.post(b);
        handler.removeCallbacks(b);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(299));
        assertEquals("[]", ran.toString());
        looper.idleFor(Duration.ofMillis(1));
        // only the latest posting of b was removed
        assertEquals("[a, b]", ran.toString());

        handler.postDelayed(a, 100);
        handler.removeCallbacksAndMessages(null);
        looper.idleFor(Duration.ofMillis(200));
        assertEquals("[a, b]", ran.toString());
    }
}
