// Stand-in for the attendance base app's constants of increase/decrease configurations; the plug-ins use none.
package kd.wtc.wtbs.wtp.constants.incdec;

public interface IncDecConfigConstants {
}
