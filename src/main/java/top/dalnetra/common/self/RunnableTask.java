package top.dalnetra.common.self;

/**
 * A background task of ThreadPool, grouped under its tag: running() is the work, runEnd() follows
 * it.
 */
public abstract class RunnableTask implements Runnable {

    private final String tag;

    public RunnableTask(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public abstract void running();

    public void runEnd() {
    }

    @Override
    public void run() {
        try {
            running();
        } finally {
            runEnd();
        }
    }
}
