// Stand-in for the HR layer's formula result item: one item a formula may compute.
package kd.hr.hbp.business.service.formula.entity.item;

public class ResultItem {

    private final Long id;
    private final String name;

    public ResultItem(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "#" + id + " " + name;
    }
}
