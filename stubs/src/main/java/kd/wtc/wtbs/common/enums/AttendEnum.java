// Stand-in for the attendance base app's attendance tags (wtbd_atttag): the id of the tag of persons who left.
package kd.wtc.wtbs.common.enums;

public enum AttendEnum {

    LEAVE(1030L);

    private final Long id;

    AttendEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
