/*
 * Adapts the HR import flow for attendance files: change imports get the full handling here, while
 * a "new" import only gets a duplicate-person validator and a cleared number. Every hook first
 * reads the import type from the context, and a missing context counts as an empty type, so the
 * change branch runs by default. Before validation, change rows have their operation and schedule
 * org reset. Before the save operation, each attendance file is matched to the employment record
 * whose date range covers its start date, then relinked or cleared, and flagged when its
 * affiliated admin org differs from its admin org. Rows left without a relation are reported
 * through the wtp_attfilebase operation option.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * @description: 考勤档案导入-变更插件Plugin
 */
public class AttFileImportUpdatePlugin extends HRDataBaseList implements HRImportPlugin {

    @Override
    public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
        //设置起始页的导入方案不显示新增的方案
        List<QFilter> qFilters = args.getqFilterList();
        if (WTCCollections.isEmpty(qFilters)) {
            qFilters = Lists.newLinkedList();
        }
        // This filter is always appended, so templates whose import type is "new" never appear on
        // the start page. An absent or empty list is first replaced by a fresh one so the add has
        // a list to go into.
        qFilters.add(new QFilter("importtype", "!=", "new"));
        args.setqFilterList(qFilters);
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // A missing context yields an empty type, which counts as a change import and registers
        // nothing here.
        String importType = args.getContext() != null ? args.getContext().getImporttype() : "";
        if ("new".equals(importType)) {
            // Only "new" imports register AttFileImportValidator, under the
            // CONTROLLED_BD_PERM_VALIDATOR key.
            args.setValidator(ValidatorEnum.CONTROLLED_BD_PERM_VALIDATOR, new AttFileImportValidator());
        }
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        String importType = args.getContext() != null ? args.getContext().getImporttype() : "";
        if (!"new".equals(importType)) {
            // Only change imports pass their parsed rows through resetImportOpAndScheduleOrgID
            // before validation; "new" rows are validated as parsed.
            AttFileHelper.resetImportOpAndScheduleOrgID(args.getBillDatas());
        }
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        String importType = args.getContext() != null ? args.getContext().getImporttype() : "";
        if (!"new".equals(importType)) {
            Map<String, String> submitOPs = args.getSubmitOPs();
            // The attendance file entity is submitted with file_modify. The whole map then goes to
            // resetSubmitOPs with an empty suffix, the same unsuffixed form used for export
            // headers and entity filtering in this plugin.
            submitOPs.put("wtp_attfilebase", "file_modify");
            AttFileHelper.resetSubmitOPs(submitOPs, "");

            //查询员工任职信息及重置数据中员工任职经历为空值
            Object[] dynamicObjects = args.getDynamicObjects();
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                // queryList collects the employment lookup parameters built from each file row.
                // numberEntityMap indexes the file rows by person number, so lookup results keyed
                // by that number can be tied back to a row's start date. A later row with the same
                // person number replaces an earlier one.
                List<Map<String, Object>> queryList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
                Map<String, DynamicObject> numberEntityMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);

                for (Object dynamicObject : dynamicObjects) {
                    if (dynamicObject instanceof DynamicObject) {
                        DynamicObject dy = (DynamicObject) dynamicObject;
                        if ("wtp_attfilebase".equals(dy.getDataEntityType().getName())) {
                            //已选人员，已选任职
                            AttFileHelper.getDepQueryParamList(queryList, dy);

                            //已选人员，查询字段，生效日期
                            if (dy.get("person") instanceof DynamicObject) {
                                numberEntityMap.put(dy.getDynamicObject("person").getString("number"), dy);
                            }
                        }
                    }
                }
                // With no lookup parameters, or no employment records found, the method returns
                // here, so no relation is cleared and no ismanaged flag is set for this batch.
                if (WTCCollections.isEmpty(queryList)) {
                    return;
                }

                Map<String, List<DynamicObject>> numberDepEmpMap = HRPIMServiceImpl.getInstance().listDepEmpInfo(queryList);
                if (WTCCollections.isEmpty(numberDepEmpMap)) {
                    return;
                }

                // Keeps, for each person number, only the employment records whose start and end
                // dates both exist and enclose the file's bsed inclusively. A record running from
                // S to E keeps a file starting on S or on E, but not one starting the day before
                // S.
                Map<String, List<DynamicObject>> finalNumberDepEmpMap = new HashMap<>(numberDepEmpMap.size());
                numberDepEmpMap.forEach((key, value) -> {
                    Date fileStartDate = numberEntityMap.get(key).getDate("bsed");
                    for (DynamicObject dy : value) {
                        Date startDate = dy.getDate("startdate");
                        Date endDate = dy.getDate("enddate");
                        // 考勤档案开始时间在任职经历范围中
                        if (null != fileStartDate && null != startDate && null != endDate
                                && !fileStartDate.before(startDate) && !fileStartDate.after(endDate)) {
                            List<DynamicObject> list = finalNumberDepEmpMap.get(key);
                            if (null == list) {
                                list = new ArrayList<>(1);
                            }
                            list.add(dy);
                            finalNumberDepEmpMap.put(key, list);
                        }
                    }
                });
                // The filtered records replace the lookup result in place, so every step below
                // sees only covering records.
                numberDepEmpMap.clear();
                numberDepEmpMap.putAll(finalNumberDepEmpMap);

                // All remaining employment record ids, used to fetch their hrpi_empposorgrel rows
                // and then, through those relation ids, the stored FileSaveDto data.
                List<Long> depEmpIdList = numberDepEmpMap.values().stream()
                        .flatMap(Collection::stream)
                        .map(d -> d.getLong("id"))
                        .collect(Collectors.toList());
                QFilter qFilter = new QFilter("depemp.id", "in", depEmpIdList);
                DynamicObject[] empOrgRelArr = HRPIMServiceImpl.getInstance()
                        .listFieldsFilterInfo("id,depemp", qFilter, "hrpi_empposorgrel");
                List<Long> empOrgRelIdList = Lists.newArrayListWithExpectedSize(depEmpIdList.size());
                Arrays.stream(empOrgRelArr).forEach(item -> empOrgRelIdList.add((Long) item.get("id")));
                Map<Long, FileSaveDto> fileSaveDtoMap = AttFileCoreDataService.getInstance()
                        .getFileSaveDtoMapByEmpIds(empOrgRelIdList);

                // Indexes the stored data by the same composite key the file rows build below;
                // when two entries share a key, the first one met wins.
                Map<String, FileSaveDto> fileSaveDtoKeyMap = fileSaveDtoMap.values().stream()
                        .collect(Collectors.toMap(
                                d -> getKey(d.getPersonId(), d.getAdminOrgId(), d.getPositionId(), d.getEmployeeId()),
                                Function.identity(), (a, b) -> a));

                // Collects the ids of file rows whose relation is cleared because no stored data
                // matched their key.
                List<Long> empPosOrgRelEmptyList = new ArrayList<>();

                for (Object dynamicObject : dynamicObjects) {
                    if (dynamicObject instanceof DynamicObject) {
                        DynamicObject dy = (DynamicObject) dynamicObject;
                        if ("wtp_attfilebase".equals(dy.getDataEntityType().getName())) {
                            String key = getKey(dy.getLong("person.id"), dy.getLong("adminorg.id"),
                                    dy.getLong("position.id"), dy.getLong("employee.id"));
                            // Rows whose key is empty skip the relink-or-clear step but still
                            // reach the ismanaged check below.
                            if (WTCStringUtils.isNotEmpty(key)) {
                                if (fileSaveDtoKeyMap.get(key) != null) {
                                    // 任职主键修改
                                    FileSaveDto fileSaveDto = fileSaveDtoKeyMap.get(key);
                                    // When the matched data's depemp id differs from the row's,
                                    // the data and the row go to updateFileEmpDataByFileSaveDto;
                                    // otherwise the row is left as it is.
                                    if (fileSaveDto.getDepempId() != dy.getLong("depemp.id")) {
                                        AttFileCoreDataService.getInstance().
                                                updateFileEmpDataByFileSaveDto(fileSaveDto, dy, null);
                                    }
                                } else {
                                    // 置空处理
                                    dy.set("empposorgrel", null);
                                    // With no match, the row's empposorgrel has just been set to
                                    // null, and its own id is recorded for the failure list.
                                    empPosOrgRelEmptyList.add(WTCDynamicObjectUtils.getBaseDataId(dy, "id"));
                                }
                            }
                            // 标识任免变更
                            long affiliateAdminOrg = WTCDynamicObjectUtils.getBaseDataId(dy.getDynamicObject("affiliateadminorg"), "id");
                            long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(dy.getDynamicObject("adminorg"), "id");
                            if (affiliateAdminOrg != adminOrgId) {
                                dy.set("ismanaged", true);
                            }
                        }
                    }
                }
                // Cleared ids reach the save operation as the list's string form in the
                // importEmpPoOrgRelFailList variable, but only when a wtp_attfilebase option
                // exists. An empty list sets nothing.
                if (CollectionUtils.isNotEmpty(empPosOrgRelEmptyList)) {
                    OperateOption operateOption = args.getOperateOptions().get("wtp_attfilebase");
                    if (operateOption != null) {
                        operateOption.setVariableValue("importEmpPoOrgRelFailList",
                                empPosOrgRelEmptyList.toString());
                    }
                }
            }
        } else {
            // For "new" imports, every row's number is set to null before the save operation.
            Object[] dynamicObjects = args.getDynamicObjects();
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                for (Object dynamicObject : dynamicObjects) {
                    if (dynamicObject instanceof DynamicObject) {
                        ((DynamicObject) dynamicObject).set("number", null);
                    }
                }
            }
        }


    }

    /**
     * Builds the match key in the fixed order admin org, position, person, employee, whatever the
     * parameter order, and turns a null id into an empty part. Both the stored data and the file
     * rows go through this method, so changing the order for one side alone would make every
     * lookup miss.
     */
    String getKey(Long personId, Long adminOrgId, Long positionId, Long employeeId) {
        return WTCStringUtils.joinStr(adminOrgId == null ? "" : String.valueOf(adminOrgId),
                positionId == null ? "" : String.valueOf(positionId),
                personId == null ? "" : String.valueOf(personId),
                employeeId == null ? "" : String.valueOf(employeeId));
    }

    @Override
    public void afterLoadEntity(AfterLoadEntityEventArgs args) {
        String importType = args.getContext() != null ? args.getContext().getImporttype() : "";
        if (!"new".equals(importType)) {
            // For change imports, drops every loaded entity group whose main entity, taken from
            // its first object, is the page of a schedule type that is not time-history. Groups of
            // other entities stay.
            Iterator<DynamicObject[]> iterator = args.getListDys().iterator();
            while (iterator.hasNext()) {
                DynamicObject[] dys = iterator.next();
                if (dys != null && dys.length > 0) {
                    String mainEntityId = dys[0].getDataEntityType().getName();
                    AttFileScheduleEnum[] values = AttFileScheduleEnum.values();
                    for (AttFileScheduleEnum value : values) {
                        if (!value.isTimeHis()
                                && value.getPageId().equals(mainEntityId)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        // Referenced base data is replaced by whatever AttFileHelper.filterAuditedBaseData
        // returns, for every import type.
        args.setDatas(AttFileHelper.filterAuditedBaseData(args.getDatas()));
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        //重置导出字段
        String importType = args.getContext() != null ? args.getContext().getImporttype() : "";
        if (!"new".equals(importType)) {
            List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
            // Change imports get their export header fields reset with an empty suffix; "new"
            // imports keep the default headers.
            AttFileHelper.resetExportFields(headerWriterFormats, "");
        }
    }

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        //隐藏导入起始页立即导入选项
        String importType = args.getContext() != null ? args.getContext().getImporttype() : "";
        if (!"new".equals(importType)) {
            // Change imports cannot pick a model view or a model item on the start page.
            args.setEnableSelectModelView(false);
            args.setEnableSelectModelItem(false);
        }
    }
}
