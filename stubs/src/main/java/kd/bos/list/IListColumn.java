// Stand-in for the platform's list column: the field it shows and whether it stays fixed when the list scrolls.
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);
}
