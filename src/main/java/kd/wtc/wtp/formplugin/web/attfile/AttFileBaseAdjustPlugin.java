/*
 * Drives a dialog that either revises one attendance-file version (opened with a
 * selectattfileversionid) or re-targets a file to another administrative org (opened without one).
 * beforeBindData loads the version and caches attfileid, attfilevid and empPosOrgRelBoId in the
 * page cache. It also builds a FileSaveDto and stores it as JSON under fileCoreDataVo;
 * propertyChanged, afterF7Select, the pre-operation checks and afterDoOperation all read these
 * values later, so binding must happen first. The F7 handlers constrain org and position choices.
 * Before the OK operation the plugin checks permission by cache_type and passes variables to the
 * operation. After success it confirms, saves or refreshes, and on close it releases the mutex
 * held on the primary key.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataOtClassify;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案修订、调整操作插件
 */
public class AttFileBaseAdjustPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Written to only by checkAuth, to record each permission outcome.
     */
    private static final Log LOG = LogFactory.getLog(AttFileBaseAdjustPlugin.class);
    /**
     * Key of the org basedata field; beforeF7Select compares the property name against it to pick
     * the org filter branch.
     */
    private static final String FLAG_ORG = "org";// 修订人员行政组织标识
    /**
     * Serves both as the OK button control key and as the operation key tested in
     * beforeDoOperation and afterDoOperation.
     */
    public static final String BTN_OK = "btnok";

    /**
     * Hooks F7 events for org, position and depempf7, and the click of the OK button. org and
     * depempf7 are used without a null check, so the form must contain them. depempf7 gets only an
     * after-select listener here; its before-select listener is added when a position click is
     * redirected to it.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //修订人员行政组织标识注册事件监听器
        BasedataEdit fieldEdit = this.getView().getControl(FLAG_ORG);
        fieldEdit.addBeforeF7SelectListener(this);
        // 注册调整面板确认按钮控件
        Button button = this.getView().getControl(BTN_OK);
        button.addClickListener(this);
        //职位信息
        BasedataEdit positionBaseDataEdit = this.getView().getControl("position");
        // The position control can be absent from the layout, so its listener is registered
        // conditionally.
        if (!HRObjectUtils.isEmpty(positionBaseDataEdit)) {
            positionBaseDataEdit.addBeforeF7SelectListener(this);
        }
        //人员行政组织
        BasedataEdit depEmpBaseDataEdit = this.getView().getControl("depempf7");
        depEmpBaseDataEdit.addAfterF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取表单打开时传递的参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // With no custom params nothing is loaded and no visibility is toggled, leaving the layout
        // defaults.
        if (customParams != null) {
            Object selectAttFileVersionId = customParams.get("selectattfileversionid");
            if (selectAttFileVersionId != null) {
                // Loads the selected version with the fields needed for defaults, cached ids, the
                // DTO and the earliest-file test below.
                DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile(
                        "org, person, employee,empposorgrel, position, position.bsed,startdate, bsed, bsled, id, boid,depemp", selectAttFileVersionId);
                if (fileDy != null) {
                    this.getModel().setValue("person", fileDy.get("person"));
                    this.getModel().setValue("employee", fileDy.get("employee"));
                    this.getModel().setValue("startdate", fileDy.getDate("bsed"));
                    this.getModel().setValue("enddate", fileDy.getDate("bsled"));
                    // The boid and version id go into the page cache before genFileSaveDto runs,
                    // because that method reads both back to stamp the DTO.
                    this.getPageCache().put("attfileid", String.valueOf(fileDy.getLong("boid")));
                    this.getPageCache().put("attfilevid", String.valueOf(fileDy.getLong("id")));
                    //任职ID
                    long empPosOrgRelBoId = WTCDynamicObjectUtils.getBaseDataId(fileDy, "empposorgrel");
                    this.getPageCache().put("empPosOrgRelBoId", String.valueOf(empPosOrgRelBoId));

                    // Builds and caches the DTO for the file's current relation and
                    // person-organization record, and also pre-fills position.
                    genFileSaveDto(WTCDynamicObjectUtils.getBaseDataId(fileDy, "empposorgrel"), WTCDynamicObjectUtils.getBaseDataId(fileDy, "depemp"));

                    //只有该员工最早的档案，且开始日期与生效日期一致时，才允许调整生效日期
                    Date startDate = fileDy.getDate("startdate");
                    Date bSed = fileDy.getDate("bsed");

                    // Queries every file of the same employee with no permission check and any
                    // attendance status, so the minimum start date is taken over all of them.
                    AttFileQueryParam param = new AttFileQueryParam();
                    param.setAuthCheck(false);
                    param.setAttStatus(null);
                    param.setEmpPersonSetIds(new HashSet<>(Collections.singletonList(WTCDynamicObjectUtils.getBaseDataId(fileDy, "employee"))));

                    List<DynamicObject> list = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
                    Date minStartDate = null;
                    if (WTCCollections.isNotEmpty(list)) {
                        // Example: the employee has files starting on days D1 and D2 with D1
                        // earlier. minStartDate becomes D1, so only a version whose file starts on
                        // D1 can keep the revise selector enabled.
                        minStartDate = list.stream().filter(dy -> dy.getDate("startdate") != null).map(dy -> dy.getDate("startdate"))
                                .min(Date::compareTo).orElse(null);
                    }
                    // Effective-date adjustment stays available only when this file has the
                    // employee's earliest start date and that start date equals the version's
                    // effective date. Otherwise the revise selector is disabled and the bsed field
                    // hidden.
                    if (startDate == null || minStartDate == null || minStartDate.compareTo(startDate) != 0) {
                        this.getView().setEnable(Boolean.FALSE, "revise");
                        this.getView().setVisible(Boolean.FALSE, "bsed");
                    } else if (bSed == null || startDate.compareTo(bSed) != 0) {
                        this.getView().setEnable(Boolean.FALSE, "revise");
                        this.getView().setVisible(Boolean.FALSE, "bsed");
                    }
                }

            }

            // Without a version id the dialog is an org revision: org and its tip panel are shown,
            // while position, the admin-org tip panel and the revise selector are hidden; with a
            // version id it is the reverse.
            boolean isReviseOrg = selectAttFileVersionId == null;
            this.getView().setVisible(isReviseOrg, FLAG_ORG, "orgtipsflex");
            this.getView().setVisible(!isReviseOrg, "position", "adminorgtipsflex", "revise");
        }
    }

    /**
     * 获取员工任职记录开始日期
     */
    private Date getEmpPosOrgRelStartDate(Long empPosOrgRelBoId) {
        List<DynamicObject> empDys = HRPIMServiceImpl.getInstance().listInfoById(Collections.singletonList(empPosOrgRelBoId),
                "hrpi_empposorgrel");
        if (WTCCollections.isEmpty(empDys)) {
            return null;
        }
        DynamicObject empPosOrgRel = WTCCollectionIndexUtil.getEleFromList(empDys, 0).orElse(null);
        return empPosOrgRel != null ? empPosOrgRel.getDate("startdate") : null;
    }


    /**
     * Only the revise property is handled, and only its value "2" changes the form. It reads
     * empPosOrgRelBoId from the page cache, so it depends on beforeBindData having run in revision
     * mode.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        //修订类型为生效日期调整时，默认生效日期为开始日期，并按任职开始日期限制可选范围
        if ("revise".equalsIgnoreCase(name)) {
            String revise = this.getModel().getDataEntity().getString("revise");
            if ("2".equals(revise)) {
                //员工任职信息ID
                long empPosOrgRelBoId = Long.parseLong(this.getPageCache().get("empPosOrgRelBoId"));
                Date positionBSed = getEmpPosOrgRelStartDate(empPosOrgRelBoId);
                Date startDate = this.getModel().getDataEntity().getDate("startdate");
                // bsed is first reset to the file's start date before its allowed range is set.
                this.getModel().setValue("bsed", startDate);
                // If the file starts after the relation, bsed may move back to the relation's
                // start. Example: relation starts at P and file at S with S after P, giving min P
                // and max S. With no relation date, min and max are both S. If S is not after P
                // the field is locked at S.
                if (startDate == null || positionBSed == null || startDate.compareTo(positionBSed) > 0) {
                    DateEdit dateEdit = this.getView().getControl("bsed");
                    if (startDate != null) {
                        dateEdit.setMaxDate(startDate);
                        dateEdit.setMinDate(positionBSed != null ? WTCDateUtils.getMinDate(startDate, positionBSed) : startDate);
                    }
                } else {
                    this.getView().setEnable(Boolean.FALSE, "bsed");
                }
            }
        }
    }

    /**
     * Applies list filters for three fields. cache_boid must be a Long custom param, because it is
     * cast directly.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // 获取表单打开参数
        Long boId = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
        String name = evt.getProperty().getName();
        // 修订人员行政组织控制标识
        if (FLAG_ORG.equals(name)) {
            // 屏蔽档案当前的行政组织
            Set<Long> filterIdSet = Sets.newHashSetWithExpectedSize(16);
            AttFileQueryServiceImpl instance = AttFileQueryServiceImpl.getInstance();
            DynamicObject dy = instance.queryOneAttFile("org.id", boId);
            if (null != dy) {
                Long orgId = dy.getLong("org.id");
                filterIdSet.add(orgId);
            }
            // 有权限的组织
            List<Long> allPermOrgs = WTCOrgUtils.getAllPermOrgs("wtp_attfilebase", "wtam");
            // The filter excludes the current org and keeps only orgs the user may use for
            // wtp_attfilebase in app wtam. It is added only when the file and its org were found;
            // otherwise the list is unfiltered.
            if (!CollectionUtils.isEmpty(filterIdSet)) {
                QFilter filter = new QFilter("id", "not in", filterIdSet);
                filter.and(new QFilter("id", "in", allPermOrgs));
                evt.addCustomQFilter(filter);
            }
        } else if (HRStringUtils.equals("position", name) && "click".equals(evt.getSourceMethod())) {
            if (evt.isCancel()) {
                return;
            }
            evt.setCancel(true);
            BasedataEdit depempF7BaseDataEdit = this.getView().getControl("depempf7");
            depempF7BaseDataEdit.addBeforeF7SelectListener(this);
            depempF7BaseDataEdit.click();
        } else if (HRStringUtils.equals("depempf7", name) && "click".equals(evt.getSourceMethod())) {
            DynamicObject dataEntity = this.getView().getModel().getDataEntity();
            long personId = dataEntity.getLong("person.id");
            if (personId == 0) {
                return;
            }
            // The record must belong to the bound person, and also to the bound employee when one
            // is set.
            QFilter personEqual = new QFilter("person", "=", personId);
            //是否要根据员工过滤
            if (dataEntity.getLong("employee.id") != 0) {
                QFilter employeeEqual = new QFilter("employee", "=", dataEntity.getLong("employee.id"));
                personEqual.and(employeeEqual);
            }

            //过滤主属行政组织下的行政组织（过滤兼职）
            personEqual.and(new QFilter("otclassify", "=", PreDataOtClassify.OTCLASSIFY_ADMINORG));

            //按人员组织的数据规则过滤
            QFilter dataRuleForBdProp = HRAuthService.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                    "wtam", "wtp_attfilebase", "depemp", "47150e89000000ac", null);

            personEqual.and(dataRuleForBdProp);

            //根据任职起止日期和档案起止日期限制
            QFilter dateQFilter = new QFilter("hrpi_empposorgrel.startdate", "<=", this.getModel().getDataEntity().getDate("startdate"));
            dateQFilter.and(new QFilter("hrpi_empposorgrel.enddate", ">=", this.getModel().getDataEntity().getDate("enddate")));
            personEqual.and(dateQFilter);

            evt.addCustomQFilter(personEqual);
        }
    }

    /**
     * Runs after a depempf7 pick and rebuilds the cached DTO for the chosen record, following the
     * same steps as genFileSaveDto. It needs the ids cached by beforeBindData in revision mode.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        //兼职过滤
        long personId = this.getModel().getDataEntity().getLong("person.id");
        long employeeId = this.getModel().getDataEntity().getLong("employee.id");
        ListSelectedRow listSelectedRow = afterF7SelectEvent.getListSelectedRow();
        // The selected primary key is the person-organization id; it is compared with each
        // relation's depemp.id.
        Object depEmpId = listSelectedRow.getPrimaryKeyValue();

        HRPIMServiceImpl instance = HRPIMServiceImpl.getInstance();
        // Spanning the minimum to maximum end date lists the person's relations across their whole
        // history.
        List<DynamicObject> allEmpPosOrgRelDys = instance.listIntersectBusinessInfo("hrpi_empposorgrel",
                "id,person,depemp,startdate,enddate,isprimary",
                WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(),
                Collections.singletonList(personId), Collections.singletonList(employeeId), null);

        // Keeps primary relations on the chosen record; the first match becomes the relation whose
        // DTO is built.
        List<DynamicObject> primaryEmpPosOrgRelDys = allEmpPosOrgRelDys.stream()
                .filter(dy -> dy.getBoolean("isprimary") && (long) depEmpId == dy.getLong("depemp.id")).collect(Collectors.toList());

        //根据最新任职ID加载主档案信息
        if (WTCCollections.isNotEmpty(primaryEmpPosOrgRelDys)) {
            Map<Long, FileSaveDto> dtoMap = AttFileCoreDataService.getInstance()
                    .getFileSaveDtoMapByEmpIds(Collections.singletonList((Long) primaryEmpPosOrgRelDys.get(0).getPkValue()));
            if (WTCCollections.isNotEmpty(dtoMap)) {
                // The DTO map is keyed by person-organization id, so a pick with no matching entry
                // leaves the previously cached DTO and position unchanged.
                FileSaveDto fileSaveDto = dtoMap.get(depEmpId);
                if (fileSaveDto != null) {
                    Map<String, String> map = getPageCache().getAll();
                    // Stamps the version id and boid from the page cache onto the DTO before it is
                    // serialized.
                    fileSaveDto.setId(Long.valueOf(map.get("attfilevid")));
                    fileSaveDto.setBoId(Long.valueOf(map.get("attfileid")));
                    //PageCache
                    IPageCache pageCache = this.getPageCache();
                    pageCache.put("fileCoreDataVo", SerializationUtils.toJsonString(fileSaveDto));
                    this.getModel().setValue("position", fileSaveDto.getPositionId());
                }
            }
        }
    }

    /**
     * 根据最新任职ID和人员组织生成FileSaveDto
     *
     * @param empPosOrgRelId 任职ID
     * @param depEmpId       人员组织ID
     */
    private void genFileSaveDto(Long empPosOrgRelId, Long depEmpId) {
        Map<Long, FileSaveDto> dtoMap = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(Collections.singletonList(empPosOrgRelId));
        if (WTCCollections.isNotEmpty(dtoMap)) {
            FileSaveDto fileSaveDto = dtoMap.get(depEmpId);
            if (fileSaveDto != null) {
                // Reads the attfilevid and attfileid values that beforeBindData put in the page
                // cache just before this call.
                Map<String, String> map = getPageCache().getAll();
                fileSaveDto.setId(Long.valueOf(map.get("attfilevid")));
                fileSaveDto.setBoId(Long.valueOf(map.get("attfileid")));
                //PageCache
                IPageCache pageCache = this.getPageCache();
                // This JSON is read back by checkAdminOrgBsedBeforeFileVersionBsed and passed on
                // to the operation as a variable.
                pageCache.put("fileCoreDataVo", SerializationUtils.toJsonString(fileSaveDto));
                this.getModel().setValue("position", fileSaveDto.getPositionId());
            }
        }
    }


    /**
     * Releases the revisefile mutex for wtp_attfilebase keyed by primaryKey, but only when both
     * operation and primaryKey were passed in. Without them no lock is released.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);

        //获取操作和主键值
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String operation = (String) customParams.get("operation");
        String primaryKey = (String) customParams.get("primaryKey");
        if (WTCStringUtils.isNotEmpty(operation) && WTCStringUtils.isNotEmpty(primaryKey)) {
            //释放资源
            WTCMutexHelper.release("wtp_attfilebase", "revisefile", primaryKey);
        }

    }

    /**
     * Runs for every operation, but only the OK key is permission-checked; a failed check cancels
     * and skips everything below. Cancelling stops the operation, so afterDoOperation sees no
     * success.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        if (BTN_OK.equals(key) && !checkAuth()) {
            args.setCancel(true);
            return;
        }
        //缓存考勤档案调整获取boid
        Long boId = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
        // 存储共享变量
        Map<String, String> map = new HashMap<>(16);
        // The variable is keyed and valued by the boid string; a missing cache_boid yields the
        // string "null" for both.
        map.put(String.valueOf(boId), String.valueOf(boId));
        formOperate.getOption().getVariables().putAll(map);
        //获取是否存在考勤管理档案版本，存在则是调整更新传递行政人事档案变更开始日期
        Object selectAttFileVersionId = this.getView().getFormShowParameter().getCustomParam("selectattfileversionid");
        //存储共享变量
        formOperate.getOption().setVariableValue("op_org_variables", String.valueOf(boId));
        //行政人事档案修订的逻辑
        if (selectAttFileVersionId != null) {
            // In revision mode, "2" means effective-date adjustment and requires bsed; any other
            // value is sent as "1" and goes through the position and date checks.
            String reviseType = this.getModel().getDataEntity().getString("revise");

            if ("2".equals(reviseType)) {//生效日期的调整
                Date date = this.getModel().getDataEntity().getDate("bsed");

                if (date == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "AttFileBaseAdjustPlugin_2", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                    return;
                }
                formOperate.getOption().setVariableValue("revise", "2");
            } else {
                formOperate.getOption().setVariableValue("revise", "1");

                //考勤档案在行政档案生效日期之前校验.
                checkAdminOrgBsedBeforeFileVersionBsed(args, formOperate);
            }

        }


    }

    /**
     * 考勤档案在行政档案生效日期之前校验.
     *
     * @param args
     * @param formOperate
     */
    private void checkAdminOrgBsedBeforeFileVersionBsed(BeforeDoOperationEventArgs args, FormOperate formOperate) {
        if (this.getModel().getDataEntity().get("position") == null) {
            this.getView().showErrorNotification(AttFileKDString.getPositionEmptyTips());
            args.setCancel(true);
            return;
        }
        //校验考勤档案生效日期，正常(修订)调整情况下主档案生效日期
        Object selectAttFileVersionId = this.getView().getFormShowParameter().getCustomParam("selectattfileversionid");
        // The caller enters only in revision mode, so the version id is present here; isReviseOrg
        // is sent as "false" to mark this as a version revision.
        if (selectAttFileVersionId != null) {
            formOperate.getOption().setVariableValue("isReviseOrg", "false");
            formOperate.getOption().setVariableValue("selectattfileversionid", String.valueOf(selectAttFileVersionId));

            DynamicObject existsFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("bsed, bsled", selectAttFileVersionId);
            if (existsFileDy != null) {
                Date bsed = existsFileDy.getDate("bsed");
                String fileCoreDataVoStr = this.getPageCache().get("fileCoreDataVo");
                // When no DTO was cached the date checks are skipped, but the operation continues.
                if (HRStringUtils.isNotEmpty(fileCoreDataVoStr)) {
                    FileSaveDto fileSaveDto = SerializationUtils.fromJsonString(fileCoreDataVoStr, FileSaveDto.class);

                    //1、校验1：行政档案选择生效日期不能晚于考勤档案生效日期(在修订的情况下)
                    Date adminOrgBsed = fileSaveDto.getEmpStartDate();
                    // Example: the version starts on F and the chosen relation on R later than F.
                    // The operation is cancelled with a tip showing F.
                    if (bsed != null && adminOrgBsed != null && adminOrgBsed.compareTo(bsed) > 0) {
                        this.getView().showTipNotification(AttFileKDString.getAdminOrgReviseStartDateTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed)));
                        args.setCancel(true);
                        return;
                    }

                    //2、校验2：行政档案选择失效日期不能早于考勤档案失效日期(在修订的情况下)
                    Date bsled = existsFileDy.getDate("bsled");
                    Date empEndDate = fileSaveDto.getEmpEndDate();
                    // Example: the version ends on L and the relation ends before L. The operation
                    // is cancelled with a tip showing L.
                    if (bsled != null &&  empEndDate != null && empEndDate.compareTo(bsled) < 0) {
                        this.getView().showTipNotification(AttFileKDString.getAdminOrgReviseEndDateDateTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsled)));
                        args.setCancel(true);
                        return;
                    }
                }
            }
            // Passes on whatever is in the cache, possibly null, even when the checks above were
            // skipped.
            formOperate.getOption().setVariableValue("fileCoreDataVo", this.getPageCache().get("fileCoreDataVo"));
        }
    }


    /**
     * Acts only on a successful OK operation, with three outcomes. A date adjustment on a file
     * with schedule data opens a confirmation dialog. A date adjustment without schedule data
     * saves directly. Anything else reopens the file header and refreshes.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case BTN_OK: {
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    // selectattfileversionid and cache_boid must be Long custom params, as they
                    // are cast directly.
                    Long fileVid = (Long) this.getView().getFormShowParameter().getCustomParam("selectattfileversionid");
                    Long fileBoId = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
                    Date bSed = this.getModel().getDataEntity().getDate("bsed");
                    String reviseType = this.getModel().getDataEntity().getString("revise");
                    //修订且调整生效日期的情况才会走到这个分支内
                    if (fileVid != null && "2".equals(reviseType)) {
                        //如果没有考勤业务数据,直接走保存机制
                        if (AttFileHelper.existScheduleData(Collections.singleton(fileBoId))) {
                            //获取员工任职信息ID
                            long empPosOrgRelBoId = Long.parseLong(this.getPageCache().get("empPosOrgRelBoId"));
                            //获取员工任职信息生效日期
                            getEmpPosOrgRelStartDate(empPosOrgRelBoId);

                            Date startDate = this.getModel().getDataEntity().getDate("startdate");
                            // If bsed still equals the file's start date there is nothing to
                            // confirm, so the dialog just closes.
                            if (bSed != null && startDate != null && bSed.compareTo(startDate) == 0) {
                                this.getView().close();
                                return;
                            }

                            FormShowParameter showParameter = new FormShowParameter();
                            showParameter.setFormId("wtp_adjustattconfirmdlg");
                            showParameter.getOpenStyle().setShowType(ShowType.Modal);

                            Map<String, Object> map = new HashMap<>(16);
                            map.put("selectattfileversionid", fileVid);
                            map.put("cache_boid", fileBoId);
                            map.put("bsed", this.getModel().getDataEntity().getDate("bsed"));
                            showParameter.setCustomParams(map);
                            showParameter.setCustomParam("revise", "2");

                            //校验行政档案变更的生效日期校验,返回消息内容、弹窗的高度都记录在map中
                            verifyReviseBSed(fileBoId, this.getModel().getDataEntity().getDate("bsed"), map);

                            String high = (String) map.get("high");
                            //有高度时设置弹窗尺寸
                            if (WTCStringUtils.isNotEmpty(high)) {
                                StyleCss styleCss = new StyleCss();
                                styleCss.setWidth("630px");
                                styleCss.setHeight(high);
                                showParameter.getOpenStyle().setInlineStyleCss(styleCss);
                            }

                            // The callback action id is "2", matching the revise type passed to
                            // the dialog.
                            showParameter.setCloseCallBack(new CloseCallBack(this, "2"));
                            this.getView().showForm(showParameter);
                        } else {
                            //修订的情况,如果没有数据走这分支去保存机制.
                            this.getView().showLoading(null);
                            // Saves the version with the new effective date, passing false as the
                            // last argument.
                            AttFileHelper.saveReviseInfo(fileVid, bSed, false);
                            this.getView().getParentView().showSuccessNotification
                                    (ResManager.loadKDString("更新成功。", "AttFileBaseAdjustPlugin_1", "wtc-wtp-formplugin"));

                            this.getView().getParentView().updateView();
                            this.getView().hideLoading();
                            this.getView().close();
                        }
                    } else {
                        AttFileServiceImpl attFileService = AttFileServiceImpl.getInstance();
                        // 获取考勤档案ID参数
                        Long attFileIdLong = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
                        //获取master表数据信息
                        HRBaseServiceHelper fileService = new HRBaseServiceHelper("wtp_attfilebase");
                        // Reads the master record's relation id so the file header can be reopened
                        // on it.
                        DynamicObject file = fileService.queryOriginalOne("empposorgrel.id", attFileIdLong);
                        //版本页面
                        IFormView view = this.getView().getParentView().getParentView().getParentView();
                        if (null != file) {
                            // The header is reopened only when the master record is found; the
                            // notification and refresh happen either way.
                            attFileService.openFileHeader(view, file.getLong("empposorgrel.id"), attFileIdLong, "personheader");
                        }
                        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("更新成功。", "AttFileBaseAdjustPlugin_1", "wtc-wtp-formplugin"));
                        //刷新列表页面
                        this.getView().sendFormAction(view);
                        this.getView().getParentView().updateView();
                        this.getView().close();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 用于行政人事档案变更的生效日期校验
     *
     * @param fileBoId  考勤档案主键ID
     * @param startDate 生效日期
     * @param param     返回消息内容、弹窗的高度都记录在map中
     */
    private void verifyReviseBSed(Long fileBoId, Date startDate, Map<String, Object> param) {
        Map<Long, Date> startDateMap = new HashMap<>(16);
        startDateMap.put(fileBoId, startDate);
        //局部校验考勤档案生效日期是否符合范围
        Map<Long, Map<AttFileScheduleEnum, String>> result = AttFileHelper.attFileTimeHisScheduleReviseVerify(startDateMap, null);
        if (result != null) {
            Map<AttFileScheduleEnum, String> map = result.get(fileBoId);
            if (WTCCollections.isEmpty(map)) {
                //校验通过时使用默认高度
                param.put("high", "250px");
                return;
            }
            // Example: two messages produce two tips entries and no high, so the caller keeps the
            // default popup size.
            List<String> list = new ArrayList<>(2);
            for (Map.Entry<AttFileScheduleEnum, String> entry : map.entrySet()) {
                AttFileScheduleEnum scheduleEnum = entry.getKey();
                String msg = entry.getValue();
                list.add(scheduleEnum.getScheduleName() + ":" + msg);
            }
            param.put("tips", SerializationUtils.toJsonString(list));
            //只有一条提示时调整弹窗高度
            if (map.size() == 1) {
                param.put("high", "383px");
            }
        }
    }

    /**
     * 权限判断
     */
    private boolean checkAuth() {
        String cacheType = (String) this.getView().getFormShowParameter().getCustomParam("cache_type");
        String appId = getView().getFormShowParameter().getAppId();
        boolean flag = true;
        switch (cacheType) {
            case "revisefile":
                // Under revisefile the check runs only with a version id, and a missing id lets
                // the operation through.
                Object selectAttFileVersionId = this.getView().getFormShowParameter().getCustomParam("selectattfileversionid");
                //修订
                if (selectAttFileVersionId != null) {
                    QFilter[] qFilters = new QFilter[1];
                    qFilters[0] = new QFilter("id", "=", selectAttFileVersionId);
                    // Checks the revise permission together with the data rule against the
                    // selected version id.
                    boolean hasPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId,
                            "wtp_attfilebase", "0NXNH9TN69JH", qFilters, null);
                    LOG.info("修订是否有权限:{}", hasPerm);
                    if (!hasPerm) {
                        this.getView().showErrorNotification(ResManager.loadKDString
                                ("无“考勤档案”的“修订”权限，请联系管理员。",
                                        "AttFileBaseAdjustPlugin_7", "wtc-wtp-formplugin"));
                        flag = false;
                    }
                }
                break;
            case "adjust":
                Long boId = (Long) this.getView().getFormShowParameter().getCustomParam("cache_boid");
                // Under adjust, all versions of the boid are loaded with no status filter and no
                // permission check, so every version is tested.
                AttFileQueryParam attFileQueryParam = new AttFileQueryParam(true);
                attFileQueryParam.setSetBoIds(Collections.singleton(boId));
                attFileQueryParam.setProperties("id");
                attFileQueryParam.setAuthCheck(false);
                attFileQueryParam.setAttStatus(null);

                List<DynamicObject> dyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
                Object[] toArray = dyList.stream().map(d -> d.get("id")).toArray();
                Map<Object, Boolean> authCheckBatch = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId,
                        "wtp_attfilebase", "0A3J+YT5CUD4", toArray, new HashMap<>());
                LOG.info("调整是否有权限:{}", authCheckBatch);
                if (authCheckBatch != null) {
                    // One denied version refuses the whole adjustment. Example: three versions
                    // with one denied gives false. A null result map lets it pass.
                    if (authCheckBatch.containsValue(Boolean.FALSE)) {
                        this.getView().showErrorNotification(ResManager.loadKDString
                                ("无“考勤档案”的“调整”权限，请联系管理员。",
                                        "AttFileBaseAdjustPlugin_8", "wtc-wtp-formplugin"));
                        flag = false;
                    }
                }
                break;
            default:
                flag = false;
        }
        return flag;
    }
}
