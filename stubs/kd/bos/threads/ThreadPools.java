/* Stand-in for the platform's thread pools: runs the task at once on the caller's thread. */
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        task.run();
    }
}
