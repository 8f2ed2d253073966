/*
 * Fills a read-only detail form for one attendance file and the HR data linked to it. The
 * "customvariables" custom parameter supplies a file id and a fallback position-relation id. When
 * the file loads, its own position relation wins and its usable status goes into the page cache
 * under "usablestatus". The position-relation record gives the attendance person and
 * management-scope ids. hideFlexByPermission then hides or fills each section by data permission.
 * After that, initData fills HR reference fields and builds one embedded fertility card per
 * record, each inside a panel created at runtime.
 */
package kd.wtc.wtp.formplugin.web.attendperson;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.constants.AttFileConstants;

/**
 * 人员档案集合信息明细编辑界面插件
 *
 */
public class AttendPersonDetailEdit extends HRDynamicFormBasePlugin{

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The custom parameter is cast without a check; when it is absent the whole method does
        // nothing and no fields are bound.
        Map<String, Object> customParams = (Map<String, Object>)formShowParameter.getCustomParam("customvariables");
        if (customParams != null) {
            Object filePk = customParams.get("attfileid");
            //默认使用前台传过来的岗位信息，能查到档案时使用档案上的岗位信息
            Object depEmpJobIdObj = customParams.get("empposorgrel");

            // Reads only the listed fields of the file; a null result leaves the passed-in
            // position relation in use and puts nothing in the page cache.
            DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("empposorgrel,empposorgrel.id, usablestatus, managingscope, employee, enddate", filePk);
            if (fileDy != null) {
                depEmpJobIdObj = fileDy.get("empposorgrel.id");
                getPageCache().put("usablestatus", fileDy.getString("usablestatus"));
            }
            // Runs only when some position-relation id is known, either from the file or from the
            // caller; otherwise the form stays empty.
            if (depEmpJobIdObj != null) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_depempjob");
                DynamicObject depempjobDy = serviceHelper.loadSingle(depEmpJobIdObj);
                //考勤人员ID
                long personId = depempjobDy.getLong("attperson.id");
                //管理范围ID
                long managescopeId = depempjobDy.getLong("cmpemp.id");
                //根据权限控制分区显示，并初始化信息
                hideFlexByPermission(depEmpJobIdObj, personId,managescopeId);
                // Runs after the permission pass, so the person, position and scope fields set
                // there are already in the model when the HR reference fields are filled.
                initData(personId,fileDy);
            }
        }
    }

    private void initData(long personId, DynamicObject fileDy) {
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        //查询员工关系是否停薪留职、 停薪留职期限
        List<Map<String, Object>> employeeDataMapList = hrpimService.listBatchEmployeeAttachs(Lists.newArrayList(WTCDynamicObjectUtils.getBaseDataId(fileDy, "employee")),
            null, "hrpi_empentrel");
        // Collects extra conditions for the current-person query; it stays empty unless some
        // employee-relation row carries the stop status id.
        Map<String, Object> extraConditions = Maps.newHashMapWithExpectedSize(2);
        if (WTCCollections.isNotEmpty(employeeDataMapList)) {
            for (Map<String, Object> hrPiEmpEntrElMap : employeeDataMapList) {
                // Null rows are skipped; if several rows match, each writes the same two keys, so
                // the result is the same as a single match.
                if (hrPiEmpEntrElMap != null && AttFileConstants.LABRELSTATUSPRD_STOP_ID.equals(hrPiEmpEntrElMap.get("labrelstatusprd_id"))) {
                    // 员工关系”为“停薪留职”
                    extraConditions.put("labrelstatusprd_stop", Boolean.TRUE);
                    // 停薪留职的期限为 档案的结束日期
                    extraConditions.put("enddate", fileDy.getDate("enddate"));
                }
            }
        }
        //人员档案集合数据
        long empPosorgrel = WTCDynamicObjectUtils.getBaseDataId(fileDy, "empposorgrel");
        this.getModel().setValue("empposorgrelhr", empPosorgrel);
        // Queries one person id, so at most one model is expected, and the first is the only one
        // read.
        AttendPersonCurrResult currentAttPerson = AttendPersonServiceImpl.getInstance().getCurrentAttPersonByEmpRelCustom(Collections.singletonList(personId),null, extraConditions);
        List<AttendPersonCurrModel> models = currentAttPerson.getAttendPersonCurrModels();
        if (CollectionUtils.isNotEmpty(models)) {
            AttendPersonCurrModel currModel = models.get(0);
            //人员全局属性（最新版本）
            PerTsProp perTsProp = currModel.getPerTsProp();
            if (perTsProp != null) {
                this.getModel().setValue("pertsprophr", perTsProp.getBid());
            }
            // 员工雇佣信息（最新版本）
            EmpEntRel empEntRel = currModel.getEmpEntRel();
            if (empEntRel != null) {
                this.getModel().setValue("empentrelhr", empEntRel.getBid());
            }
            // 合同工作地（最新版本）
            ContrWorkLoc contrWorkLoc = currModel.getContrWorkLoc();
            if (contrWorkLoc != null) {
                this.getModel().setValue("contrworklochr", contrWorkLoc.getBid());
            }
            // 试用期信息（最新版本）
            TrialPeriod trialPeriod = currModel.getTrialPeriod();
            if (trialPeriod != null) {
                this.getModel().setValue("trialperiodhr", trialPeriod.getBid());
            }
            // 管理范围（开始日期最晚的一条）
            List<CmpEmp> cmpEmpList = currModel.getCmpEmpList();
            if (CollectionUtils.isNotEmpty(cmpEmpList)) {
                // Picks the scope with the latest start date after dropping null entries; for two
                // scopes starting in the second and fifth month of the same year, the fifth-month
                // one wins.
                CmpEmp cmpEmp = cmpEmpList.stream().filter(Objects::nonNull)
                    .max(Comparator.comparing(CmpEmp::getStartDate)).orElse(null);
                if (cmpEmp != null) {
                    this.getModel().setValue("managescopehr", cmpEmp.getBid());
                }
            }
        }
        // 生育信息
        initFertilityInfoData(personId, hrpimService);
    }

    /**
     * 动态获取生育经历信息
     *
     * @param personId 考勤人员ID
     * @param hrpimService 人事数据服务
     */
    private void initFertilityInfoData(long personId, HRPIMServiceImpl hrpimService) {
        // Fertility records are fetched per person, then grouped below so that only rows for this
        // person id are kept.
        List<Map<String, Object>> fertilityInfo = hrpimService.listBatchPersonAttachs(Collections.singletonList(personId), null, "hrpi_fertilityinfo");
        // 按人员分组
        Map<Long, List<Map<String, Object>>> allFertilityInfoToMap =  fertilityInfo.stream().filter(x -> x.get("person_id") != null).collect(Collectors.groupingBy(x -> (Long) x.get("person_id")));
        List<Map<String, Object>> maps = allFertilityInfoToMap.get(personId);
        // With no records, one empty map stands in, so a single blank card is still shown.
        if (maps == null) {
            maps = Collections.singletonList(Maps.newHashMapWithExpectedSize(1));
        } else {
            //按生日降序，生日为空的排在最后
            maps.sort(Comparator.comparing(map -> map.get("birthday") == null ? WTCDateUtils.getMinEndDate() : (Date) map.get("birthday"), Comparator.reverseOrder()));
        }

        //根据查询的数量，来动态创建flex
        Container mainFlex = this.getControl("fs_baseinfo2");
        //存放创建动态flex的集合
        List<Map<String, Object>> flexList = Lists.newArrayListWithCapacity(10);
        //FlexPanelAp 为动态集合信息的固定信息
        for (int i = 0; i < maps.size(); i++) {
            // The panel key "cardcontentflex" + i must equal the target key set below, or the
            // child form has no container to open in.
            FlexPanelAp container = createFlexPanelAp(i);
            flexList.add(container.createControl());
            //在FlexPanelAp中显示生育信息页面
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wtp_attendpersonfertility");
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("cardcontentflex" + i);
            // Each card gets its record as a JSON string plus a one-based position, so the third
            // record arrives with index 3.
            parameter.setCustomParam("fertilitydata", JSON.toJSONString(maps.get(i)));
            parameter.setCustomParam("index", i + 1);
            this.getView().showForm(parameter);
        }
        // The panels are added only after the loop, in one call, even though each showForm above
        // already targets its key.
        mainFlex.addControls(flexList);
    }


    /**
     * 创建FlexPanelAp
     *
     * @param num 序号
     * @return FlexPanelAp
     */
    private FlexPanelAp createFlexPanelAp(int num) {
        // Lays out each card as a centered row that does not shrink.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("cardcontentflex" + num);
        flexPanelAp.setDirection("row");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setShrink(0);
        return flexPanelAp;
    }


    /**
     * 根据权限，初始化人员信息页面字段初始化信息
     *
     * @param depEmpJobIdObj 岗位信息ID
     * @param personId 考勤人员ID
     * @param managescopeId 管理范围ID
     */
    private void hideFlexByPermission(Object depEmpJobIdObj, long personId, long managescopeId) {
        String appId = this.getView().getFormShowParameter().getAppId();
        // Without the permission check on the person, all five person sections are hidden;
        // otherwise the person id goes into the "attendperson" field.
        boolean hasPersonPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId, "wtp_attendperson", "47150e89000000ac",
            new QFilter[] {new QFilter("id", "=", personId)}, null);
        if (!hasPersonPerm) {
            //没有人员查看权限，隐藏相关
            this.getView().setVisible(false,"fs_baseinfo1","fs_baseinfo11","fs_baseinfo12","fs_baseinfo","fs_baseinfo2");
        } else {
            getModel().setValue("attendperson", personId);
        }
        // The same check applied to the position relation controls only its own section and the
        // "depempjob" field.
        boolean hasPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId, "wtp_depempjob", "47150e89000000ac",
            new QFilter[] {new QFilter("id", "=", depEmpJobIdObj)}, null);
        if (!hasPerm) {
            this.getView().setVisible(false, "fs_baseinfo1211");
        } else {
            getModel().setValue("depempjob", depEmpJobIdObj);
        }
        // The management scope is checked by the id read from the position relation, which may be
        // 0 when the relation has none.
        boolean mHasPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId, "wtp_managescope", "47150e89000000ac",
            new QFilter[] {new QFilter("id", "=", managescopeId)}, null);
        if (!mHasPerm) {
            this.getView().setVisible(false, "fs_baseinfo121");
        } else {
            getModel().setValue("managescope", managescopeId);
        }

        // Returns 0 when the person has no other-info record, so the check below then filters on
        // id 0.
        long pkId = this.getPersonOtherInfoPkId(personId);
        boolean hasOtherInfoPerm = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(appId, "wtp_attperotherinfo", "47150e89000000ac",
                new QFilter[] {new QFilter("id", "=", pkId)}, null);
        if (!hasOtherInfoPerm) {
            //没有人员其他信息查看权限，隐藏人员其他信息分区
            this.getView().setVisible(false, "attperotherinfoflex");
        } else {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attperotherinfo");
            QFilter qFilter = new QFilter("person", "=", personId);
            //首次生效时间
            DynamicObject attPersonOtherInfoDy = helper.queryOriginalOne("qtfirsteffectdate", qFilter);
            if (attPersonOtherInfoDy != null) {
                getModel().setValue("qtfirsteffectdate", attPersonOtherInfoDy.get("qtfirsteffectdate"));
            }
        }
    }

    /**
     * 获取人员其他信息的数据
     *
     * @param personId 考勤人员ID
     * @return 人员其他信息ID，不存在时为0
     */
    private long getPersonOtherInfoPkId(long personId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attperotherinfo");
        // Takes the first record found for the person; the id stays 0 when there is none.
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne("id", new QFilter[] {new QFilter("person", "=", personId)});
        if (dynamicObject == null) {
            return 0;
        }
        return dynamicObject.getLong("id");
    }

}
