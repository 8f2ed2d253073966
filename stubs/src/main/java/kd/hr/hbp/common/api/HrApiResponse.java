// Stand-in for the HR layer's answer of a service call: its data.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private final T data;

    private HrApiResponse(T data) {
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(data);
    }

    public T getData() {
        return data;
    }
}
