/*
 * Holds back Runnables until a release point: before open or flush they queue in a Vector,
 * afterwards execute runs them at once on the calling thread. Releasing posts each queued task to
 * the Handler's looper in the order added. One lock guards both the flag and the queue, so no task
 * slips in between the flag change and the posting.
 */
package com.talrator.gege.util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 任务阀门：开启前加入的任务先缓存，开启时投递到Handler所在线程执行；<br/>
 * 开启后加入的任务直接在调用线程执行
 */
public final class TaskValve {

    private List<Runnable> pendingTasks = new Vector<>();

    private boolean released = false;

    private final Object lock = new Object();

    private Handler handler;

    private TaskValve() {

    }

    /**
     * With a null looper it falls back to the calling thread's looper, so that thread must have
     * one.
     */
    public static TaskValve forLooper(Looper looper) {
        TaskValve valve = new TaskValve();
        if (looper != null)
            valve.handler = new Handler(looper);
        else
            valve.handler = new Handler(Looper.myLooper());
        return valve;
    }

    public static TaskValve forCurrentLooper() {
        TaskValve valve = new TaskValve();
        valve.handler = new Handler(Looper.myLooper());
        return valve;
    }

    /**
     * Queued tasks are posted but stay in the list; flush posts and also removes them.
     */
    public void open() {
        synchronized (lock) {
            released = true;
            LinkedList<Runnable> list = new LinkedList<>(pendingTasks);
            for (Runnable item : list) {
                if (item != null) {
                    handler.post(item);
                }
            }
        }
    }

    public void flush() {
        synchronized (lock) {
            released = true;
            // Iterating a copy lets items be removed from pendingTasks inside the loop.
            LinkedList<Runnable> list = new LinkedList<>(pendingTasks);
            for (Runnable item : list) {
                if (item != null) {
                    handler.post(item);
                    pendingTasks.remove(item);
                }
            }
        }
    }

    public void execute(Runnable task) {
        synchronized (lock) {

            // Once released, tasks run synchronously here rather than on the handler thread; null
            // tasks are ignored here and skipped when queued ones are posted.
            if (released) {
                if (task != null)
                    task.run();
            } else
                pendingTasks.add(task);
        }


    }


}
