/*
 * Creates threads through the default executor thread factory. Each thread gets the same fixed
 * name and runs its task inside a PriorityRunnable, which sets the default thread priority before
 * running.
 */
package concurrency;

import android.os.Process;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

  public final ThreadFactory defaultFactory;
  public final String threadName;

  public NamedThreadFactory(String threadName) {
    defaultFactory = Executors.defaultThreadFactory();
    // A null name fails here, at construction, instead of when the first thread is made.
    Preconditions.checkNotNull(threadName, "Name must not be " +
            "null");
    this.threadName = threadName;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    Runnable wrapped = new PriorityRunnable(runnable, Process.THREAD_PRIORITY_DEFAULT);
    Thread thread = defaultFactory.newThread(wrapped);
    thread.setName(threadName);
    return thread;
  }
}
