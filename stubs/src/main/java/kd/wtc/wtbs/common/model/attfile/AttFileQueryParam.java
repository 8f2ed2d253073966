// Stand-in for the attendance base app's attendance file query parameters: the fields usually read.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileQueryParam {

    public static final String usuallyProperties = "id,boid,number,name";
}
