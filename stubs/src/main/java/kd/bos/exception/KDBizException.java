// Stand-in for the platform's business exception.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
