package top.dalnetra.common.self;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks in the background, SIZE at a time, and keeps them by tag so that clear(tag) can drop
 * those not yet started.
 */
public class ThreadPool {

    static final int SIZE = 3;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(SIZE, r -> {
        Thread thread = new Thread(r, "ThreadPool");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<String, List<Future<?>>> TASK_MAP = new HashMap<>();

    public static synchronized void run(RunnableTask task) {
        String tag = task.getTag();
        Future<?>[] future = new Future<?>[1];
        future[0] = EXECUTOR.submit(() -> {
            try {
                task.run();
            } finally {
                remove(tag, future);
            }
        });
        List<Future<?>> list = TASK_MAP.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            TASK_MAP.put(tag, list);
        }
        list.add(future[0]);
    }

    /**
     * Drops the tag's tasks that have not started; running ones go on to their end.
     */
    public static synchronized void clear(String tag) {
        List<Future<?>> list = TASK_MAP.remove(tag);
        if (list != null) {
            for (Future<?> future : list) {
                future.cancel(false);
            }
        }
    }

    /**
     * Called by the task when it ends; the lock makes sure run() has stored its future by then.
     */
    private static synchronized void remove(String tag, Future<?>[] future) {
        List<Future<?>> list = TASK_MAP.get(tag);
        if (list != null) {
            list.remove(future[0]);
            if (list.isEmpty()) {
                TASK_MAP.remove(tag);
            }
        }
    }
}
