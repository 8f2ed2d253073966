// Stand-in for the platform's logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void warn(String message);

    void error(String message, Throwable e);

    void error(String message);
}
