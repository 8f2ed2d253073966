// Host stand-in: the data model of an open form; setting a value outside init fires property-changed on the form's plug-ins.
package standin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.mvc.base.BaseModel;

public class DataModel extends BaseModel {

    private final FormView view;
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private boolean initializing;
    private final Map<String, Integer> currentRows = new HashMap<>();

    protected DataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** A new record; a creating organisation (createorg, base data bos_org) starts as the user's organisation. */
    void createNewData() {
        dataEntity = new DynamicObject(type);
        IDataEntityProperty createOrg = type.getProperty("createorg");
        if (createOrg instanceof BasedataProp && "bos_org".equals(((BasedataProp) createOrg).getBaseEntityId())) {
            dataEntity.beginInit();
            dataEntity.set("createorg", RequestContext.get().getOrgId());
            dataEntity.endInit();
        }
    }

    void load(Object pk) {
        DynamicObject record = Store.get().find(type.getName(), pk);
        if (record == null) {
            throw new IllegalArgumentException("no record " + type.getName() + " #" + pk);
        }
        dataEntity = Store.copy(record, type);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * This stub ignores includeEntry and always returns the same record with all its entry rows,
     * whereas the platform's model uses the flag to ask for the entry rows to be loaded into the
     * record as well.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The entry holding a field, or null for a field of the record itself. */
    String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException("form " + type.getName() + " has no field " + key);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty property = type.getProperty(key);
        for (int i = 0; property == null && i < type.getProperties().size(); i++) {
            if (type.getProperties().get(i) instanceof EntryProp) {
                property = ((EntryProp) type.getProperties().get(i)).getItemType().getProperty(key);
            }
        }
        return property;
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? dataEntity : getEntryEntity(entry).get(row < 0 ? getEntryCurrentRowIndex(entry) : row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        return target(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        DynamicProperty property = (DynamicProperty) target.getDataEntityType().getProperty(key);
        Object oldValue = target.get(key);
        Object newValue = property.convert(value);
        if (same(oldValue, newValue)) {
            return;
        }
        boolean marked = target.getDataEntityState().isBizChanged(property.getOrdinal());
        target.set(key, newValue);
        if (initializing) {
            target.getDataEntityState().setBizChanged(property.getOrdinal(), marked);
            return;
        }
        if (view.renewsOn(key)) {
            return;
        }
        String entry = entryOf(key);
        int rowIndex = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        view.firePropertyChanged(new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(rowIndex, target, oldValue, newValue)}));
    }

    static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof DynamicObjectCollection && b instanceof DynamicObjectCollection) {
            // multi-select base data: the same records in the same order
            DynamicObjectCollection x = (DynamicObjectCollection) a;
            DynamicObjectCollection y = (DynamicObjectCollection) b;
            boolean same = x.size() == y.size();
            for (int i = 0; same && i < x.size(); i++) {
                same = same(x.get(i).get(0), y.get(i).get(0));
            }
            return same;
        }
        return Objects.equals(a, b);
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
        dataEntity.endInit();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    private void markEntry(String entryKey) {
        if (!initializing) {
            dataEntity.getDataEntityState().setBizChanged(type.getProperty(entryKey).getOrdinal(), true);
        }
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        row.set("seq", rows.size());
        row.getDataEntityState().clearChanged();
        markEntry(entryKey);
        currentRows.put(entryKey, rows.size() - 1);
        if (!initializing) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs((EntryProp) type.getProperty(entryKey));
            view.fire(p -> p.afterAddRow(args));
        }
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        int[] rows = batchCreateNewEntryRow(entryKey, valueSetter.getCount());
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = getEntryEntity(entryKey).get(rows[i]);
            valueSetter.getRow(i).forEach(row::set);
            row.getDataEntityState().clearChanged();
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[]{row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        for (int i = 0; i < entry.size(); i++) {
            entry.get(i).set("seq", i + 1);
        }
        markEntry(entryKey);
        currentRows.put(entryKey, entry.isEmpty() ? -1 : 0);
        if (view.getState("selected", entryKey) != null) {
            view.setState("selected", entryKey, new int[0]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        markEntry(entryKey);
        currentRows.put(entryKey, -1);
    }

    /** Makes a row the current row of its entry, as selecting it in the grid or clicking a cell of it does. */
    void focus(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryEntity(entryKey).isEmpty() ? -1 : 0);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public boolean getDataChanged() {
        return changed(dataEntity);
    }

    private static boolean changed(DynamicObject record) {
        if (record.getDataEntityState().isChanged()) {
            return true;
        }
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : record.getDynamicObjectCollection(property.getName())) {
                    if (changed(row)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setDataChanged(boolean changedFlag) {
        if (!changedFlag) {
            clear(dataEntity);
        }
    }

    private static void clear(DynamicObject record) {
        record.getDataEntityState().clearChanged();
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : record.getDynamicObjectCollection(property.getName())) {
                    clear(row);
                }
            }
        }
    }
}
