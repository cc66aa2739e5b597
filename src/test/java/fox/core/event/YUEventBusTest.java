/*
 * Checks which YUEventBus listeners a post reaches, and that a PUSH_MESSAGE registration is
 * announced on the greenrobot default EventBus. listener() builds an EventObject whose callback
 * appends "id:status:data" to replies, so each test reads replies to see who got a post. The
 * second test registers this instance on the default bus, and onEvent collects every String posted
 * there while it is registered.
 */
package fox.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YUEventBusTest {

    /**
     * JUnit creates a new test instance for each test method, so both lists start empty in every
     * test.
     */
    private final List<String> replies = new ArrayList<>();
    private final List<String> posted = new ArrayList<>();

    private EventObject listener(YUEventType type, String callbackid) {
        EventObject eventObject = new EventObject();
        eventObject.setEventName(type.getEventName());
        eventObject.setCallbackid(callbackid);
        // The msg argument is dropped, so assertions only see the callback id, the first argument
        // and the third argument.
        eventObject.setCallback((status, msg, data) -> replies.add(callbackid + ":" + status + ":" + data));
        return eventObject;
    }

    @Subscribe
    public void onEvent(String name) {
        posted.add(name);
    }

    @Test
    public void postReachesOnlyListenersOfThatEventName() {
        YUEventBus bus = new YUEventBus();
        assertTrue(bus.addEventListener(listener(YUEventType.FOREG_ROUND, "cb1")));
        assertTrue(bus.addEventListener(listener(YUEventType.FOREG_ROUND, "cb2")));
        assertTrue(bus.addEventListener(listener(YUEventType.BACK_GROUND, "cb3")));
        assertTrue(bus.discover(YUEventType.FOREG_ROUND));
        assertFalse(bus.discover(YUEventType.LOCATION_CHANGE));

        bus.postEvent(YUEventType.FOREG_ROUND, (object, callback) -> callback.run("1", "OK", object.getEventName()));
        // Delivery order between listeners of the same name is not asserted, so sorting makes the
        // string comparison independent of it.
        replies.sort(null);
        assertEquals("[cb1:1:foreground, cb2:1:foreground]", replies.toString());

        // re-registering an id replaces it; removing it stops delivery
        replies.clear();
        // cb1 now listens to BACK_GROUND only, and cb2 is removed next, so the FOREG_ROUND post
        // reaches nobody and the BACK_GROUND post reaches cb1 and cb3, which gives 2.
        bus.addEventListener(listener(YUEventType.BACK_GROUND, "cb1"));
        assertTrue(bus.removeEventListener("cb2"));
        bus.postEvent(YUEventType.FOREG_ROUND, (object, callback) -> callback.run("1", "OK", ""));
        assertTrue(replies.isEmpty());
        bus.postEvent(YUEventType.BACK_GROUND, (object, callback) -> callback.run("1", "OK", ""));
        assertEquals(2, replies.size());
    }

    @Test
    public void registeringForPushMessagesAnnouncesItOnEventBus() {
        EventBus.getDefault().register(this);
        try {
            new YUEventBus().addEventListener(listener(YUEventType.PUSH_MESSAGE, "push1"));
        } finally {
            // The default bus outlives the test, so unregistering in finally keeps it from holding
            // this instance even when addEventListener throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals("[" + YUEventType.PUSH_MESSAGE.getEventName() + "]", posted.toString());
    }
}
