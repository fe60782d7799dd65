/*
 * Checks that ThreadPool.clear removes the queued tasks of one tag while tasks already running
 * still finish. Busy tasks first block all SIZE workers, so the chapter task and the other tasks
 * can only wait in the queue. After clear and release the queue drains, and latches record what
 * ran.
 */
package top.dalnetra.common.self;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ThreadPoolTest {

    @Test
    public void clearDropsTheTagsTasksNotYetStarted() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // started counts the busy tasks that began; ended counts their runEnd callbacks, which
        // must still fire after their tag is cleared.
        CountDownLatch started = new CountDownLatch(ThreadPool.SIZE);
        CountDownLatch ended = new CountDownLatch(ThreadPool.SIZE);
        for (int i = 0; i < ThreadPool.SIZE; i++) {
            ThreadPool.run(new RunnableTask("busy") {
                @Override
                public void running() {
                    started.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }

                @Override
                public void runEnd() {
                    ended.countDown();
                }
            });
        }
        // Every worker is now held inside a busy task, so anything submitted next waits in the
        // queue.
        assertTrue(started.await(60, TimeUnit.SECONDS));
        AtomicBoolean ran = new AtomicBoolean();
        ThreadPool.run(new RunnableTask("chapter") {
            @Override
            public void running() {
                ran.set(true);
            }
        });
        // SIZE later tasks that run only all together: had "chapter" stayed, it would have ended first
        CountDownLatch last = new CountDownLatch(ThreadPool.SIZE);
        for (int i = 0; i < ThreadPool.SIZE; i++) {
            ThreadPool.run(new RunnableTask("other") {
                @Override
                public void running() {
                    last.countDown();
                    try {
                        // Each other task waits until all SIZE of them have started, so they
                        // finish only when they hold every worker at once.
                        last.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            });
        }
        ThreadPool.clear("chapter");
        // Clearing busy after those tasks started does not stop them; they still reach runEnd.
        ThreadPool.clear("busy");
        release.countDown();
        assertTrue(last.await(60, TimeUnit.SECONDS));
        // chapter never ran, so clear removed it from the queue.
        assertFalse(ran.get());
        assertTrue(ended.await(60, TimeUnit.SECONDS));
    }
}
