/*
 * Runs the edit form for a supplementary-card count limit, which works in one of two modes held in
 * limittype: "A" uses header fields shown in bycardpanel, and "B" uses the rows of entryentity
 * shown in byreasonpanel. The user edits the *bak fields (countbak, abovecountbak, enticountbak,
 * entiabovecountbak). afterBindData fills them from the stored counts, turning 0 into blank, and
 * beforeDoOperation writes them back, forcing 0 where allow-above is off or the field belongs to
 * the other mode. Attendance-item fields get defaults from CountLimitAttItemEnum or
 * SuppleReasonEnum. A value the user picked is flagged in the page cache under a key built from
 * the field name and the header or row id, and most default paths skip a flagged field. The F7
 * pickers are filtered, and single-select list pickers report back through closedCallBack keyed by
 * the field name.
 */
package kd.wtc.wtp.formplugin.web.supple;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtp.enums.supple.CountLimitAttItemEnum;
import kd.wtc.wtbs.wtp.enums.supple.SuppleReasonEnum;
import kd.wtc.wtp.constants.supple.SuppleConstants;

/**
 * <p>补卡次数限制编辑页面插件
 */
public class SuppleCountLimitEdit extends HRDataBaseEdit implements SuppleConstants, BeforeF7SelectListener {

    /**
     * Hooks this plugin into the F7 selection of the four attendance-item fields and the reason
     * field. Each control is null-checked, so a control absent from the form is skipped.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit attItem = this.getControl("attitem");
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit aboveAttItem = this.getControl("aboveattitem");
        if (aboveAttItem != null) {
            aboveAttItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit entiAttItem = this.getControl("entiattitem");
        if (entiAttItem != null) {
            entiAttItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit entiAboveAttItem = this.getControl("entiaboveattitem");
        if (entiAboveAttItem != null) {
            entiAboveAttItem.addBeforeF7SelectListener(this);
        }
        BasedataEdit reasonEdit = this.getControl("reason");
        if (reasonEdit != null) {
            reasonEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity();
        long pkId = dataEntity.getLong("id");
        // A new record has id 0. Giving it a generated id here, before binding, means
        // getMarkCacheKey later builds header keys such as attitem_ followed by a real id rather
        // than 0.
        if (pkId == 0L) {
            dataEntity.set("id", ID.genLongId());
        }
        String limitType = dataEntity.getString("limittype");
        // In mode "B" the reason and row count fields become required, and the empty second list
        // leaves every other requirement as it is. In any other mode the header count fields
        // become required.
        if ("B".equals(limitType)) {
            this.setMustInput(Lists.newArrayList("reason", "enticountsco", "enticountbak"),
                Lists.newArrayList());
        } else {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            OperationStatus status = formShowParameter.getStatus();
            // The attitem default is written only for a new record, so an opened record keeps its
            // stored attitem.
            if (OperationStatus.ADDNEW.equals(status)) {
                // 新增时，默认赋值补卡考勤项目
                model.setValue("attitem", CountLimitAttItemEnum.RC_1010_S.getId());
            }
            this.setMustInput(Lists.newArrayList("countsco", "countbak"), Lists.newArrayList());
        }

    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String limitType = dataEntity.getString("limittype");
        DynamicObjectCollection dynamicObjectCollection;
        // For "A", the above-count controls follow allowabove and the header counts are copied
        // into their bak fields. For "B", the same is done per entry row, using that row's own
        // entiallowabove.
        if ("A".equals(limitType)) {
            boolean allowAbove = isAllowAbove(dataEntity, "allowabove");
            getView().setEnable(allowAbove, "abovecountbak", "aboveattitem");
            // 如果是0就清空
            this.setAllowNullDefaultIntValue("count", "countbak");
            this.setAllowNullDefaultIntValue("abovecount", "abovecountbak");
        } else if ("B".equals(limitType)) {
            // 确定按引入补卡原因中的是否允许补正常卡和补最大的正常卡设置相应控件的开关
            dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
            // The row index i is passed along so the enable and value changes land on the same
            // grid row as the data object being read.
            for (int i = 0; i < dynamicObjectCollection.size(); i++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                boolean allowAbove = isAllowAbove(dynamicObject, "entiallowabove");
                // 设置补最大的正常卡上限和对应的考勤项目是否可用
                this.setEntryEnable(allowAbove, i, Lists.newArrayList("entiabovecountbak", "entiaboveattitem"));
                this.setEntryAllowNullDefaultIntValue(dynamicObject, i, "enticount", "enticountbak");
                this.setEntryAllowNullDefaultIntValue(dynamicObject, i, "entiabovecount", "entiabovecountbak");
            }
        }

        // 根据不同的输入方式显示不同的面板
        getView().setVisible("A".equals(limitType), "bycardpanel");
        // When limittype is neither "A" nor "B", both panels stay hidden.
        getView().setVisible("B".equals(limitType), "byreasonpanel");

        // The setValue calls above would otherwise leave the form marked as changed as soon as it
        // opens, so the dirty flag is reset after binding.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        String limitType = dataEntity.getString("limittype");
        // This runs before every operation, not only save, and rebuilds the stored counts from the
        // bak fields the user edits. Example in "A": countbak 4, allowabove "0" and abovecountbak
        // 2 give count 4 and abovecount 0.
        if ("A".equals(limitType)) {
            // 控件上是countbak，以countbak为准写回count
            dataEntity.set("count", getModel().getValue("countbak"));
            boolean allowAbove = isAllowAbove(dataEntity, "allowabove");
            if (!allowAbove) {
                // 如果不允许补正常卡的数量，设为0
                dataEntity.set("abovecount", 0);
            } else {
                // 同理count
                dataEntity.set("abovecount", getModel().getValue("abovecountbak"));
            }
        } else if ("B".equals(limitType)) {
            // 根据不同维度清理数据
            dataEntity.set("count", 0);
            dataEntity.set("abovecount", 0);
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
            // Each row's enticount is taken from enticountbak. entiabovecount copies
            // entiabovecountbak only when that row allows above, and is 0 otherwise. Example: a
            // row with entiallowabove "1" and entiabovecountbak 1 stores entiabovecount 1.
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                dynamicObject.set("enticount", dynamicObject.get("enticountbak"));
                boolean isAllowAboveByReason = isAllowAbove(dynamicObject, "entiallowabove");
                if (!isAllowAboveByReason) {
                    dynamicObject.set("entiabovecount", 0);
                } else {
                    dynamicObject.set("entiabovecount", dynamicObject.get("entiabovecountbak"));
                }
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // All entryentity rows are deleted only after a successful operation in mode "A". The
        // dirty flag is then reset so the deletion is not seen as an unsaved change.
        if (operationResult != null && operationResult.isSuccess()) {
            // 成功后,如果是按卡的类型，清空分录数据
            IDataModel model = this.getModel();
            DynamicObject dataEntity = model.getDataEntity();
            String limitType = dataEntity.getString("limittype");
            if ("A".equals(limitType)) {
                model.deleteEntryData("entryentity");
                model.setDataChanged(false);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The action id is the property key that beforeF7Select placed in the CloseCallBack, so it
        // names the field to fill.
        if ("attitem".equals(actionId) || "aboveattitem".equals(actionId) || "entiattitem".equals(actionId)
            || "entiaboveattitem".equals(actionId)) {
            // 处理"考勤项目、补最大的正常卡对应的考勤项目"的回调,直接把选择项的id放到model中
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
                // Only the first selected row is used, and beforeF7Select sets the list to single
                // select.
                if (WTCCollections.isNotEmpty(listSelectedRows)) {
                    Object primaryKeyValue = listSelectedRows.get(0).getPrimaryKeyValue();
                    // 分录字段设置到当前行
                    if (!"attitem".equals(actionId) && !"aboveattitem".equals(actionId)) {
                        // Entry fields are written to the current row of entryentity, while header
                        // fields take no row index.
                        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                        this.getModel().setValue(actionId, primaryKeyValue, entryCurrentRowIndex);
                    } else {
                        this.getModel().setValue(actionId, primaryKeyValue);
                    }

                    // The picked value is flagged as the user's choice, so later default logic in
                    // propertyChanged, allowAboveChanged, reasonChanged and setDefaultItemValue
                    // leaves it in place while it is set.
                    this.markCustomSet(actionId);
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propKey = beforeF7SelectEvent.getProperty().getName();
        if ("attitem".equals(propKey) || "aboveattitem".equals(propKey) || "entiattitem".equals(propKey)
            || "entiaboveattitem".equals(propKey)) {
            // Every attendance-item lookup is limited to records whose datatype is "0".
            beforeF7SelectEvent.addCustomQFilter(new QFilter("datatype", "=", "0"));
            String sourceMethod = beforeF7SelectEvent.getSourceMethod();
            // When the source method is getLookUpList, only the filter above applies. Otherwise
            // the list form is made single-select and reports back through closedCallBack with the
            // property key as its action id.
            if (!"getLookUpList".equals(sourceMethod)) {
                beforeF7SelectEvent.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, propKey));
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                listShowParameter.setMultiSelect(false);
            }
        } else if ("reason".equals(propKey)) {
            DynamicObjectCollection dynamicObjectCollection =
                getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Reason ids from every row, the current one included, are excluded from the picker,
            // so a reason already used in a row is not offered again. When the collection is
            // empty, no filter is added.
            List<Long> selectReasonIds = dynamicObjectCollection.stream()
                .map(item -> WTCDynamicObjectUtils.getBaseDataId(item, "reason")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(selectReasonIds)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", selectReasonIds));
            }
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setMultiSelect(false);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first change is read. Its row index matters for the entry fields and is ignored
        // for header fields.
        if (changeSet == null || changeSet.length == 0) {
            return;
        }
        ChangeData changeData = args.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        if ("limittype".equals(name)) {
            // 更换输入方式的时候,切换显示cardpanel和reasonpanel
            boolean isLimitByCard = "A".equals(newValue);

            // Here any value other than "A" shows byreasonpanel, whereas afterBindData shows it
            // only for "B".
            getView().setVisible(isLimitByCard, "bycardpanel");
            getView().setVisible(!isLimitByCard, "byreasonpanel");

            // 补正常卡的考勤项目字段取默认值
            Object attItem = this.getModel().getValue("attitem");
            // The RC_1010_S default is written only when switching to "A" with attitem empty and
            // not flagged as user-set. The flag is cleared afterwards so the value still counts as
            // a default.
            if (isLimitByCard && attItem == null && !isCustomMarkSet("attitem")) {
                this.getModel().setValue("attitem", CountLimitAttItemEnum.RC_1010_S.getId());
                this.removeCustomMarkSet("attitem");
            }
            // allowAboveChanged is rerun with the stored allowabove so the header above-count
            // controls and their default fit the new mode.
            boolean allowAbove = isAllowAbove(this.getModel().getDataEntity(), "allowabove");
            this.allowAboveChanged(allowAbove);

            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // For "B", the reason and row count fields become required and the header ones
            // optional, and at least one entry row is ensured. Header bak values of 0 are blanked,
            // e.g. countbak 0 becomes null. The (int) cast needs the stored value to be an
            // Integer.
            if (!isLimitByCard) {
                this.setMustInput(Lists.newArrayList("reason", "enticountsco", "enticountbak"),
                    Lists.newArrayList("countsco", "countbak"));
                // 按引入补卡原因的方式，至少会有一行分录数据
                if (this.getModel().getEntryRowCount("entryentity") == 0) {
                    this.getModel().createNewEntryRow("entryentity");
                }

                Object aboveCount = dataEntity.get("abovecountbak");
                if (aboveCount != null && (int) aboveCount == 0) {
                    this.getModel().setValue("abovecountbak", null);
                }
                Object count = dataEntity.get("countbak");
                if (count != null && (int) count == 0) {
                    this.getModel().setValue("countbak", null);
                }
            } else {
                // For "A", the requirements flip and each row's bak counts of 0 are blanked using
                // that row's index, mirroring the header clean-up in the other branch.
                this.setMustInput(Lists.newArrayList("countsco", "countbak"),
                    Lists.newArrayList("reason", "enticountsco", "enticountbak"));
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
                for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                    DynamicObject entryDy = dynamicObjectCollection.get(index);
                    Object entryAboveCount = entryDy.get("entiabovecountbak");
                    if (entryAboveCount != null && (int) entryAboveCount == 0) {
                        this.getModel().setValue("entiabovecountbak", null, index);
                    }
                    Object entryCount = entryDy.get("enticountbak");
                    if (entryCount != null && (int) entryCount == 0) {
                        this.getModel().setValue("enticountbak", null, index);
                    }
                }
            }
        } else if ("allowabove".equals(name)) {
            // allowabove arrives as a string, and only "1" enables the above fields.
            boolean allowAbove = "1".equals(newValue);
            this.allowAboveChanged(allowAbove);

        } else if ("entiallowabove".equals(name)) {
            boolean allowAbove = "1".equals(newValue);
            // When a row's entiallowabove turns off, only that row's above count and item are
            // cleared. When it turns on, entiaboveattitem takes the SuppleReasonEnum default for
            // the row's reason, overwriting any earlier value, and its flag is removed. If the
            // reason is empty or not in the enum, the item is left unchanged.
            if (!allowAbove) {
                // 清空补最大的正常卡数量以及对应的考勤项目
                this.getModel().setValue("entiabovecountbak", null, rowIndex);
                this.getModel().setValue("entiaboveattitem", null, rowIndex);
            } else {
                // 对补最大的正常卡对应的考勤项目自动设值
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
                DynamicObject rowDyn = dynamicObjectCollection.get(rowIndex);
                DynamicObject reason = rowDyn.getDynamicObject("reason");
                if (reason != null) {
                    long reasonId = reason.getLong("id");
                    SuppleReasonEnum suppleReasonEnum = SuppleReasonEnum.of(reasonId);
                    if (suppleReasonEnum != null) {
                        this.getModel().setValue("entiaboveattitem", suppleReasonEnum.getAboveAttItem(), rowIndex);
                        this.removeCustomMarkSet("entiaboveattitem");
                    }
                }
            }
            // 根据是否允许设置补最大的正常卡是否可用
            this.setEntryEnable(allowAbove, rowIndex,
                Lists.newArrayList("entiabovecountbak", "entiaboveattitem"));

        } else if ("reason".equals(name)) {
            // 如果是按原因输入的方式，当选择补卡分录的原因时，根据逻辑，为信息【补原因对应的正常卡对应考勤项目】配置默认值
            // 如果是按原因输入的方式，当选择补卡分录的原因时，根据逻辑，为信息【补最大的正常卡对应考勤项目】配置默认值
            this.reasonChanged(args);
        }
    }

    @Override
    public void beforeSetItemValue(BeforeSetItemValueEventArgs args) {
        super.beforeSetItemValue(args);
        String name = args.getProperty().getName();
        // For the four attendance-item fields, a non-null incoming value is written straight to
        // the model, in the current entry row for entry fields. After that, every property passing
        // through here, not only these four, is flagged as user-set.
        if ("attitem".equals(name) || "aboveattitem".equals(name) || "entiattitem".equals(name)
            || "entiaboveattitem".equals(name)) {
            Object value = args.getValue();
            if (value != null) {
                if (!"attitem".equals(name) && !"aboveattitem".equals(name)) {
                    int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                    this.getModel().setValue(name, value, entryCurrentRowIndex);
                } else {
                    this.getModel().setValue(name, value);
                }
            }
        }

        // 标记为用户自己设置的值
        this.markCustomSet(name);
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs args) {
        super.afterAddRow(args);
        EntryProp entryProp = args.getEntryProp();
        if (entryProp != null) {
            String name = entryProp.getName();
            // After a row is added, every row, not just the new one, gets an id if it has 0, and
            // has its above controls re-enabled from its own entiallowabove, because setEnable
            // works per row index. The ids matter because the per-row flags in getMarkCacheKey are
            // built from them.
            if ("entryentity".equals(name)) {
                DynamicObjectCollection dynamicObjectCollection =
                    getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                for (int rowIndex = 0; rowIndex < dynamicObjectCollection.size(); rowIndex++) {
                    DynamicObject dyn = dynamicObjectCollection.get(rowIndex);
                    // 赋值分录id
                    long entryId = dyn.getLong("id");
                    if (entryId == 0L) {
                        dyn.set("id", ID.genLongId());
                    }
                    boolean isAllowAbove = isAllowAbove(dyn, "entiallowabove");
                    this.setEntryEnable(isAllowAbove, rowIndex,
                        Lists.newArrayList("entiabovecountbak", "entiaboveattitem"));

                }
            }
        }
    }

    /**
     * <p>【是否允许补最大的正常卡】切换，动态控制控件enable和显示
     *
     * @param isAllowAbove
     */
    private void allowAboveChanged(boolean isAllowAbove) {
        getView().setEnable(isAllowAbove, "abovecountbak", "aboveattitem");
        // When enabled, aboveattitem gets the RC_1020_S default if it is empty or not
        // user-flagged, so only a flagged, non-empty choice survives. When disabled, the item and
        // above count are cleared and bycardpanel is redrawn.
        if (isAllowAbove) {
            Object aboveAttItem = this.getModel().getValue("aboveattitem");
            if (aboveAttItem == null || !isCustomMarkSet("aboveattitem")) {
                this.getModel().setValue("aboveattitem", CountLimitAttItemEnum.RC_1020_S.getId());
                this.removeCustomMarkSet("aboveattitem");
            }
        } else {
            this.getModel().setValue("aboveattitem", null);
            this.getModel().setValue("abovecountbak", null);
            getView().updateView("bycardpanel");
        }
    }

    /**
     * <p>标记为自定义配置的不同输入方式控件的分录键值
     *
     * @param name
     */
    private void markCustomSet(String name) {
        // The flag is the value "1" stored under a key from getMarkCacheKey, so it is scoped to
        // the header id or to the current row's id.
        String key = getMarkCacheKey(name);
        this.getPageCache().put(key, "1");
    }

    /**
     * <p>是否为自定义配置的不同输入方式控件的分录键值
     *
     * @param name
     * @return boolean
     */
    private boolean isCustomMarkSet(String name) {
        String key = getMarkCacheKey(name);
        if (HRStringUtils.isNotEmpty(key)) {
            IPageCache pageCache = this.getPageCache();
            // Only a stored "1" counts, so an absent key reads as not flagged.
            return "1".equals(pageCache.get(key));
        } else {
            // 没有标识

            return true;
        }
    }

    /**
     * <p>删除自定义配置的不同输入方式控件的分录键值缓存信息
     *
     * @param name
     */
    private void removeCustomMarkSet(String name) {
        String key = getMarkCacheKey(name);
        if (HRStringUtils.isNotEmpty(key)) {
            IPageCache pageCache = this.getPageCache();
            // After removal, isCustomMarkSet returns false for this field and record or row until
            // markCustomSet runs again.
            pageCache.remove(key);
        }
    }

    /**
     * <p>获取标记key
     *
     * @param name
     * @return java.lang.String
     */
    private String getMarkCacheKey(String name) {
        String cacheName = "";
        // Example: header id 123 gives "aboveattitem_123", and an entry field whose current row
        // has id 456 gives "entiattitem_456". Entry keys always follow the current row of
        // entryentity, never a row index passed by the caller.
        if ("attitem".equals(name) || "aboveattitem".equals(name)) {
            cacheName = String.valueOf(this.getModel().getDataEntity().getLong("id"));
        } else if ("entiattitem".equals(name) || "entiaboveattitem".equals(name)) {
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObjectCollection dynamicObjectCollection =
                getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // If the current row index is not below the row count, cacheName stays empty, giving
            // e.g. "entiattitem_". Any name outside the four item fields also gets an empty
            // suffix.
            if (dynamicObjectCollection.size() > entryCurrentRowIndex) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(entryCurrentRowIndex);
                cacheName = String.valueOf(dynamicObject.getLong("id"));
            }
        }
        return name + "_" + cacheName;
    }

    /**
     * 设置分录行的enable
     *
     * @param enable
     * @param index
     * @param controlKeys
     */
    private void setEntryEnable(Boolean enable, int index, List<String> controlKeys) {
        // setEnable with a row index changes only that row's cells of the listed controls.
        this.getView().setEnable(enable, index, controlKeys.toArray(new String[]{}));
    }

    /**
     * <p>按不同原因输入的情况，改变补卡原因的值需要作出的改变
     *
     * @param args
     * <p>
     * 1.补卡原因变更时需要给补原因对应的正常卡对应考勤项目设置默认值，如果补卡原因为空则清空考勤项目
     */
    private void reasonChanged(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        if (changeSet == null || changeSet.length == 0) {
            return;
        }
        ChangeData changeData = changeSet[0];
        Object newValue = changeData.getNewValue();
        DynamicObject reason = (DynamicObject) newValue;
        int rowIndex = changeData.getRowIndex();
        // A reason found in SuppleReasonEnum sets entiattitem when that field is empty or
        // unflagged. It sets entiaboveattitem as well, but only if the row allows above. A reason
        // missing from the enum, or a cleared reason, goes to setDefaultItemValue instead.
        if (reason != null) {
            long reasonId = reason.getLong("id");
            SuppleReasonEnum suppleReasonEnum = SuppleReasonEnum.of(reasonId);
            if (suppleReasonEnum != null) {
                // The current item values are read without a row index, while the writes below go
                // to the changed row.
                Object attItem = this.getModel().getValue("entiattitem");
                boolean customerSelect = isCustomMarkSet("entiattitem");
                if (attItem == null || !customerSelect) {
                    this.getModel().setValue("entiattitem", suppleReasonEnum.getAttitem(), rowIndex);
                    this.removeCustomMarkSet("entiattitem");
                }
                IDataModel model = this.getModel();
                DynamicObject dataEntity = model.getDataEntity(true);
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
                DynamicObject rowDyn = dynamicObjectCollection.get(rowIndex);
                boolean isAllowAbove = isAllowAbove(rowDyn, "entiallowabove");
                Object aboveAttItem = this.getModel().getValue("entiaboveattitem");
                customerSelect = isCustomMarkSet("entiaboveattitem");
                if (isAllowAbove && (aboveAttItem == null || !customerSelect)) {
                    this.getModel().setValue("entiaboveattitem", suppleReasonEnum.getAboveAttItem(), rowIndex);
                    this.removeCustomMarkSet("entiaboveattitem");
                }
            } else {
                // 如果是标准值中没有的原因，分录的考勤项目字段设置为空
                setDefaultItemValue(rowIndex);
            }
        } else {
            // 当前补卡原因为空，对应的考勤项目都清空
            setDefaultItemValue(rowIndex);
        }
    }

    /**
     * <p>清空补原因对应的正常卡对应考勤项目、补最大的正常卡对应考勤项目
     *
     * @param rowIndex
     */
    private void setDefaultItemValue(int rowIndex) {
        // Only unflagged item fields are cleared, so a user's pick survives a reason change.
        // Removing the flag after clearing keeps the field open to later defaults.
        boolean customerSelect = isCustomMarkSet("entiattitem");
        if (!customerSelect) {
            this.getModel().setValue("entiattitem", null, rowIndex);
            this.removeCustomMarkSet("entiattitem");
        }
        customerSelect = isCustomMarkSet("entiaboveattitem");
        if (!customerSelect) {
            this.getModel().setValue("entiaboveattitem", null, rowIndex);
            this.removeCustomMarkSet("entiaboveattitem");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent args) {
        super.beforeClosed(args);
    }

    /**
     * <p>将int属性值带到目标字段，值为0时目标字段置为空
     *
     * @param fromProp
     * @param toProp
     */
    private void setAllowNullDefaultIntValue(String fromProp, String toProp) {
        // Example: abovecount 0 sets abovecountbak to null, which shows blank, while abovecount 2
        // sets it to 2.
        int value = getModel().getDataEntity().getInt(fromProp);
        if (0 == value) {
            getModel().setValue(toProp, null);
        } else {
            getModel().setValue(toProp, value);
        }
    }

    /**
     * <p>将分录行的int属性值带到目标字段，值为0时目标字段置为空
     *
     * @param fromProp
     * @param toProp
     */
    private void setEntryAllowNullDefaultIntValue(DynamicObject rowDyn, int rowIndex, String fromProp, String toProp) {
        // Works like setAllowNullDefaultIntValue but reads from the given row object and writes at
        // rowIndex, so the caller must pass a matching row and index.
        int value = rowDyn.getInt(fromProp);
        if (0 == value) {
            getModel().setValue(toProp, null, rowIndex);
        } else {
            getModel().setValue(toProp, value, rowIndex);
        }
    }

    /**
     * <p>设置必填字段
     *
     * @param mustInputKeys
     * @param notMustInputKeys
     */
    private void setMustInput(List<String> mustInputKeys, List<String> notMustInputKeys) {
        // Keys whose control is missing or is not a FieldEdit are skipped. An empty list changes
        // nothing, which beforeBindData relies on when it passes an empty second list.
        if (WTCCollections.isNotEmpty(mustInputKeys)) {
            for (String key : mustInputKeys) {
                Control control = this.getControl(key);
                if (control instanceof FieldEdit) {
                    ((FieldEdit) control).setMustInput(true);
                }
            }
        }
        if (WTCCollections.isNotEmpty(notMustInputKeys)) {
            for (String key : notMustInputKeys) {
                Control control = this.getControl(key);
                if (control instanceof FieldEdit) {
                    ((FieldEdit) control).setMustInput(false);
                }
            }
        }
    }

    /**
     * <p>是否允许补最大卡值的正常卡
     *
     * @param dyn
     * @param propKey
     * @return boolean
     */
    private boolean isAllowAbove(DynamicObject dyn, String propKey) {
        // Only the string "1" means allowed, so "0", an empty value or any other value gives
        // false.
        String allowAboveValue = dyn.getString(propKey);
        return "1".equals(allowAboveValue);
    }
}
