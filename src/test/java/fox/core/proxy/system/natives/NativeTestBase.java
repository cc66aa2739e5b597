/*
 * Gives the natives' Robolectric tests a shared base: before each test `app` holds the Robolectric
 * application, and `page` is a callback that records every reply as a status, message and data
 * triple.
 */
package fox.core.proxy.system.natives;

import android.app.Application;

import fox.core.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The natives' tests: the application, and the page's callback recording each reply. */
@RunWith(RobolectricTestRunner.class)
public abstract class NativeTestBase {

    /**
     * Keeps replies in arrival order. Data goes through String.valueOf, so a null data is stored
     * as the text "null".
     */
    static class Calls implements ICallback {
        final List<String[]> runs = new ArrayList<>();

        @Override
        public void run(String status, String msg, Object data) {
            runs.add(new String[]{status, msg, String.valueOf(data)});
        }

        /**
         * Throws IndexOutOfBoundsException if no reply has been recorded yet.
         */
        String[] last() {
            return runs.get(runs.size() - 1);
        }
    }

    protected Application app;
    protected final Calls page = new Calls();

    @Before
    public void getApp() {
        app = RuntimeEnvironment.getApplication();
    }
}
