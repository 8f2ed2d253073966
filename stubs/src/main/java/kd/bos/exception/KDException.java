// Stand-in for the platform's runtime exception: an error code, its arguments and the cause.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.toString(), cause);
    }
}
