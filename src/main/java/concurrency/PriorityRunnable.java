package concurrency;

import android.os.Process;

public final class PriorityRunnable implements Runnable {
  public final Runnable target;

  // The priority argument is not used; run() always applies the default priority.
  public PriorityRunnable(Runnable target, int priority) {
    this.target = target;
  }

  @Override
  public final void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    target.run();
  }
}
