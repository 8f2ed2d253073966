// Stand-in for the attendance base app's stop watch: milliseconds between start and stop.
package kd.wtc.wtbs.common.util.third.time;

public class StopWatch {

    private long start;
    private long stop;

    public static StopWatch createStarted() {
        StopWatch watch = new StopWatch();
        watch.start();
        return watch;
    }

    public void start() {
        start = System.currentTimeMillis();
        stop = 0L;
    }

    public void stop() {
        stop = System.currentTimeMillis();
    }

    public void reset() {
        start = 0L;
        stop = 0L;
    }

    /** The time between start and stop, or until now while running. */
    public long getTime() {
        return (stop == 0L ? System.currentTimeMillis() : stop) - start;
    }
}
