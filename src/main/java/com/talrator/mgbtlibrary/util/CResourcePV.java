package com.talrator.mgbtlibrary.util;

/**
 * 资源信号量（P/V 操作），不阻塞：P 为 tryAcquire，V 为 release
 */
public class CResourcePV {

    private int available;

    /**
     * @param count 可同时占用的资源数
     */
    public CResourcePV(int count) {
        available = count;
    }

    /**
     * Takes one unit if any is free. Returns false at once, without waiting, when none is.
     */
    public synchronized boolean tryAcquire() {
        if (available > 0) {
            available--;
            return true;
        }
        return false;
    }

    /**
     * Gives one unit back.
     */
    public synchronized void release() {
        available++;
    }
}
