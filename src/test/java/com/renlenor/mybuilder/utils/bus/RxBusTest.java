/*
 * Checks that an RxBus listener receives only events of its own type that are published after it
 * subscribes.
 */
package com.renlenor.mybuilder.utils.bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    @Test
    public void listenersGetLaterEventsOfTheirTypeOnly() {
        // This event is published before anyone listens, so it must not be replayed.
        RxBus.INSTANCE.publish(new RxEvent.EventVideoProgress(10));
        TestObserver<RxEvent.EventVideoProgress> progress = RxBus.INSTANCE.listen(RxEvent.EventVideoProgress.class).test();
        RxBus.INSTANCE.publish(new RxEvent.EventVideoTranscodeProgress(50));
        RxBus.INSTANCE.publish(new RxEvent.EventVideoProgress(60));
        RxBus.INSTANCE.publish(new RxEvent.EventVideoAddFinish("uuid", "7"));
        // Of the three later events, only the progress event of 60 passes the type filter, and the
        // comparison needs RxEvent to compare by value.
        progress.assertValues(new RxEvent.EventVideoProgress(60));
    }
}
