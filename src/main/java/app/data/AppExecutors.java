/*
 * Offers a fixed pool of three threads; any further tasks wait in its queue.
 */
package app.data;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The one background executor the view models share for disk and network work. */
public class AppExecutors {
    public final Executor ioExecutor = Executors.newFixedThreadPool(3);
}
