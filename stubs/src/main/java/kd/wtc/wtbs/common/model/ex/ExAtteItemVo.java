// Stand-in for the attendance base app's attendance item of an exception configuration, with the attribution it
// belongs to; handed to the attendance item lookup as a parameter.
package kd.wtc.wtbs.common.model.ex;

public class ExAtteItemVo {

    private final long attItemId;
    private final long exAttributeId;

    public ExAtteItemVo(long attItemId, long exAttributeId) {
        this.attItemId = attItemId;
        this.exAttributeId = exAttributeId;
    }
}
