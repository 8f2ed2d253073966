// Stand-in for the platform's base of form data models; the host's model (standin.DataModel) extends it, through BaseModel.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Adds one entry row a row of the setter, with its values; returns the new rows' indexes. */
    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter);
}
