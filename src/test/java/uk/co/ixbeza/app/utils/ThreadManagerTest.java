/*
 * Checks that ThreadManager returns one shared pool until closeOffThreadPool shuts it down, after
 * which a new pool is made.
 */
package uk.co.ixbeza.app.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadManagerTest {
    @Test
    public void poolIsSharedUntilClosed() {
        ThreadPoolExecutor pool = ThreadManager.getThreadPoolInstance();
        // assertSame compares references, not equality.
        assertSame(pool, ThreadManager.getThreadPoolInstance());
        ThreadManager.closeOffThreadPool();
        assertTrue(pool.isShutdown());
        assertNotSame(pool, ThreadManager.getThreadPoolInstance());
    }
}
