// Stand-in for the platform's list view type: the record of the row the user's focus is on.
package kd.bos.list;

public interface IListView {

    Object getFocusRowPkId();
}
