package tech.belnevex.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps an Android Handler so the message queue reaches posted Runnables and the Callback only
 * through weak references. Each posted Runnable is held strongly by a node in the list rooted at
 * head until it runs or is removed, so the list keeps it alive, not the queue.
 */
public class TaskHandler {

    private final Handler.Callback callback;
    /**
     * One lock is shared by head and every node, so all list edits are serialized on it. It must
     * be reentrant, because removeRunnable holds it while unlink takes it again.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel with a null runnable. It is never unlinked, and its next is always the most
     * recently posted node.
     */
    final QueueNode head = new QueueNode(lock, null);

    /**
     * Static, so a queued message holds no reference to the TaskHandler. The Callback is reached
     * only weakly, and messages are dropped when no callback was given or it has been collected.
     */
    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler() {
            callbackRef = null;
        }

        CallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        CallbackHandler(Looper looper, WeakReference<Handler.Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {

            if (callbackRef == null) {
                return;
            }

            Handler.Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }

    }

    private final CallbackHandler handler;

    /**
     * This wrapper is what the Handler actually queues. Its weak references let a pending message
     * outlive the Runnable and node without keeping them reachable.
     */
    static class WeakRunnable implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<QueueNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef, WeakReference<QueueNode> queueNodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = queueNodeRef;
        }

        @Override
        public void run() {
            // The runnable is read into a local before unlinking, since the node's link was what
            // kept it strongly reachable.
            Runnable runnable = runnableRef.get();
            QueueNode node = nodeRef.get();
            // 先unlink，再执行逻辑
            if (node != null) {
                // Because the node is unlinked first, a removeCallbacks call made from inside the
                // runnable finds no node and makes no Handler call.
                node.unlink();
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Doubly linked list node. The strong runnable field pins the Runnable while it is posted, and
     * handle refers back to this node only weakly.
     */
    static class QueueNode {
        QueueNode next;
        QueueNode prev;

        final Runnable runnable;
        final WeakRunnable handle;

        Lock lock;

        public QueueNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.handle = new WeakRunnable(new WeakReference<Runnable>(runnable),
                    new WeakReference<QueueNode>(this));
        }

        /**
         * On a node that is already unlinked, this changes nothing and returns the same handle.
         */
        public WeakRunnable unlink() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }

            return handle;
        }

        /**
         * Links node directly after this one. Called on head, this keeps the list ordered newest
         * first.
         */
        public void insertAfter(QueueNode node) {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = node;
                }
                node.next = next;
                next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Matches by identity and scans from the newest node. If one Runnable was posted several
         * times, only its latest posting is unlinked and returned. Returns null when none is
         * pending.
         */
        public WeakRunnable removeRunnable(Runnable runnable) {
            lock.lock();
            try {
                QueueNode node = next;
                while (node != null) {
                    if (node.runnable == runnable) {
                        return node.unlink();
                    }
                    node = node.next;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * Null is rejected before a node is created, so nothing is linked for it.
     */
    private WeakRunnable wrapRunnable(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        final QueueNode node = new QueueNode(lock, r);

        // 头部插入队列
        head.insertAfter(node);

        // The Handler gets the weak wrapper, while the node keeps the strong reference.
        return node.handle;
    }

    /**
     * 调用handler.removeCallbacks(runnable, token);删除runnable
     */
    public final void removeCallbacks(Runnable r, Object token) {
        // The Handler only knows the wrapper, so it has to be found through the list. When no node
        // matches, nothing is removed from the Handler.
        WeakRunnable runnable = head.removeRunnable(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable, token);
        }
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run immediately.
     */
    public final boolean post(Runnable r) {

        return handler.post(wrapRunnable(r));
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run after the specified amount of time elapses.
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run at a specific time given by uptimeMillis.
     */
    public final boolean postAtTime(Runnable r, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), uptimeMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrapRunnable(r));
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run at a specific time given by uptimeMillis.
     * @see tech.belnevex.core.TaskHandler#postAtTime(Runnable, long)
     */
    public final boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), token, uptimeMillis);
    }

    /**
     * Sends a Message containing only the what value, to be delivered after the specified amount of time elapses.
     */
    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Sends a Message containing only the what value.
     */
    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    /**
     * Sends a Message containing only the what value, to be delivered at a specific time.
     */
    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * Enqueue a message into the message queue after all pending messages before (current time + delayMillis).
     * You will receive it in callback, in the thread attached to this handler.
     */
    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }


    public final Looper getLooper() {
        return handler.getLooper();
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what, Object object) {
        return handler.hasMessages(what, object);
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public final void removeMessages(int what, Object object) {
        handler.removeMessages(what, object);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacks(Runnable runnable) {
        // Same lookup as the token variant: only the latest pending posting of runnable is
        // cancelled.
        WeakRunnable r = head.removeRunnable(runnable);
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    /**
     * Constructor associates this handler with the Looper for the current thread and takes a callback interface
     * in which you can handle messages. If this thread does not have a looper, this handler won't be able to receive messages so an exception is thrown.
     */
    public TaskHandler(Handler.Callback callback) {
        this.callback = callback;
        // This field keeps the Callback strongly reachable for as long as this TaskHandler lives,
        // since CallbackHandler holds it only weakly.
        this.handler = new CallbackHandler(new WeakReference<Handler.Callback>(this.callback));
    }

    /**
     * Constructor associates this handler with the Looper for the current thread. If this thread does not have a looper, this handler won't be able to receive messages so an exception is thrown.
     */
    public TaskHandler() {
        this.callback = null;
        // With no callback, handleMessage returns at once, so sent messages are dropped.
        this.handler = new CallbackHandler();
    }

    /**
     * Constructor uses the provided Looper instead of the default one.
     */
    public TaskHandler(Looper looper) {
        this.callback = null;
        this.handler = new CallbackHandler(looper);
    }

    /**
     * Constructor uses the provided Looper instead of the default one and takes a callback interface
     * in which you can handle messages.
     */
    public TaskHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(looper, new WeakReference<Handler.Callback>(this.callback));
    }
}
