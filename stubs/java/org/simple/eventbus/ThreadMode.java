package org.simple.eventbus;

/**
 * Stand-in for AndroidEventBus' ThreadMode, written for this project: how a @Subscriber method is
 * called. Every delivery runs on the main thread.
 */
public enum ThreadMode {
    /** Called at once when posted on the main thread, else through the main looper. */
    MAIN,
    /** Never called inside post(): always queued on the main looper and called after it. */
    ASYNC
}
