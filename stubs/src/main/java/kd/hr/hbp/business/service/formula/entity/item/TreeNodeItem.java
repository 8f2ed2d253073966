// Stand-in for the HR layer's formula tree node: one calculation item or function offered in a formula tree.
package kd.hr.hbp.business.service.formula.entity.item;

public class TreeNodeItem {

    private String id;
    private String name;

    public TreeNodeItem() {
    }

    public TreeNodeItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
