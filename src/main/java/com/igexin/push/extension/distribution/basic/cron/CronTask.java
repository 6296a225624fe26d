/*
 * Abstract base for periodic tasks: subclasses supply execute, and isExpired compares elapsed
 * milliseconds since startTime against timeout.
 */
package com.igexin.push.extension.distribution.basic.cron;

public abstract class CronTask {

    protected long startTime = 0;
    protected long timeout = 0;

    public abstract void execute();

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public boolean isExpired() {
        long curTime = System.currentTimeMillis();
        return !(curTime - startTime <= timeout);
    }
}
