// Stand-in for the platform's logger; the joined plug-ins keep one but write nothing to it.
package kd.bos.logging;

public interface Log {

    default boolean isInfoEnabled() {
        return false;
    }

    default void info(String format, Object... args) {
    }

    default void warn(String format, Object... args) {
    }

    default void error(String format, Object... args) {
    }
}
