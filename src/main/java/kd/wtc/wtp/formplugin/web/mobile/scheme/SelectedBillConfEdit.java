/*
 * Backs the edit page of an application configuration stored in "wtp_selectedbillcnf". On save it
 * checks the number's format, whether the number is unique, the per-workspace count limit and
 * whether each configured page identifier resolves to known entity metadata. Each check that fails
 * cancels the save with a tip. After a save of a non-preset configuration it keeps a
 * "wtbd_billtype" record with the same id in step with the exception-handling flag. Turning an
 * option off or on clears the fields that belong to it.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtp.constants.SelectedBillConfConstants;

/**
 *  业务单据库编辑页
 */
public class SelectedBillConfEdit extends HRDataBaseEdit implements SelectedBillConfConstants {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) (args.getSource());
        String operateKey = operate.getOperateKey();
        if ("save".equals(operateKey)) {
            // 校验编码合法性
            String number = this.getModel().getDataEntity().getString("number");
            String workspace = this.getModel().getDataEntity().getString("workspace");
            if (HRStringUtils.isNotEmpty(number)) {
                // Accepts 1 to 5 ASCII letters or digits: "AB12" passes, while "ABC123" (six
                // characters) and "A-1" fail. An empty number skips the format, uniqueness and
                // count checks altogether.
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{1,5}$");
                Matcher matcher = pattern.matcher(number);
                boolean matched = matcher.matches();
                if (!matched) {
                    getView().showTipNotification(ResManager.loadKDString("编码长度应小于等于5字符，且只能为数字或者字母。", "MobileSelectedBillEdit_1", "wtc-wtp-formplugin"));
                    // The rejected number is cleared and the field refreshed, so the user has to
                    // enter a new one.
                    this.getModel().setValue("number", null);
                    this.getView().updateView("number");
                    args.setCancel(true);
                    return;
                }

                // 校验编码是否已存在
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_selectedbillcnf");
                QFilter qFilter = null;
                // For an existing record the query excludes its own id, so the record's unchanged
                // number does not count as a duplicate. A new record has a null or zero key, so
                // every record is queried.
                Object id = this.getModel().getDataEntity().getPkValue();
                if (id != null && ((Long) id).longValue() != 0) {
                    qFilter = new QFilter("id", "!=", id);
                }

                // A single query of all other configurations serves both the duplicate check and
                // the per-workspace count.
                DynamicObject[] existBillConfDys = serviceHelper.query("id,number,workspace", qFilter != null ? new QFilter[]{qFilter} : new QFilter[0]);
                List<String> allBills = Arrays.stream(existBillConfDys).map(conf -> conf.getString("number")).collect(Collectors.toList());
                // The comparison ignores case, so "ab1" clashes with an existing "AB1".
                boolean existNumber = allBills.stream().anyMatch(bill -> bill.equalsIgnoreCase(number));
                if (existNumber) {
                    getView().showTipNotification(ResManager.loadKDString("编码已存在，请修改。", "MobileSelectedBillEdit_3", "wtc-wtp-formplugin"));
                    args.setCancel(true);
                    return;
                }

                // 校验同一工作台下的新增数量上限
                List<String> selectBills = Arrays.stream(existBillConfDys).filter(dy -> WTCStringUtils.equals(dy.getString("workspace"), workspace)).map(conf -> conf.getString("number")).collect(Collectors.toList());
                selectBills.add(number);
                if (selectBills.size() > 20) {
                    getView().showTipNotification(ResManager.loadKDString("新增应用应小于等于20个。", "MobileSelectedBillEdit_2", "wtc-wtp-formplugin"));
                    this.getModel().setValue("number", null);
                    this.getView().updateView("number");
                    args.setCancel(true);
                }
            }

            // 校验PC端业务单据-验权页面标识是否存在
            String pcjumpPage = this.getModel().getDataEntity().getString("pcjumppage");
            if (WTCStringUtils.isNotEmpty(pcjumpPage) && !checkEntityIdExist(pcjumpPage)) {
                String errMsg = MessageFormat.format(ResManager.loadKDString("验权页面标识[{0}]不存在。", "MobileSelectedBillEdit_4", "wtc-wtp-formplugin"), pcjumpPage);
                getView().showTipNotification(errMsg);
                args.setCancel(true);
                return;
            }

            // 校验PC端为他人申请-代填申请验权页面标识是否存在
            boolean isShowChoices = this.getModel().getDataEntity().getBoolean("isshowchoices");
            // The on-behalf application page is checked only when "isshowchoices" is on, and an
            // empty value is allowed.
            if (isShowChoices) {
                String pcotherPage = this.getModel().getDataEntity().getString("pcotherpage");
                if (WTCStringUtils.isNotEmpty(pcotherPage) && !checkEntityIdExist(pcotherPage)) {
                    String errMsg = MessageFormat.format(ResManager.loadKDString("为他人申请验权页面标识[{0}]不存在。", "MobileSelectedBillEdit_5", "wtc-wtp-formplugin"), pcotherPage);
                    getView().showTipNotification(errMsg);
                    args.setCancel(true);
                    return;
                }
            }

            // 校验是否支持快速发起-快速发起跳转页面标识是否存在
            boolean isSupportQuick = this.getModel().getDataEntity().getBoolean("issupportquick");
            // When quick start is on, the page is required, because checkEntityIdExist returns
            // false for an empty value and so an empty page also cancels the save.
            if (isSupportQuick) {
                String quickPage = this.getModel().getDataEntity().getString("quickpage");
                if (!checkEntityIdExist(quickPage)) {
                    String errMsg = MessageFormat.format(ResManager.loadKDString("快速发起跳转页面标识[{0}]不存在。", "MobileSelectedBillEdit_6", "wtc-wtp-formplugin"), quickPage);
                    getView().showTipNotification(errMsg);
                    args.setCancel(true);
                    return;
                }
            }

            // 校验是否支持异常处理-pc端异常处理跳转页面标识是否存在
            boolean isSupportEx = this.getModel().getDataEntity().getBoolean("issupportex");
            // As with quick start, an empty PC exception page also fails the check when exception
            // handling is on.
            if (isSupportEx) {
                String pcexPage = this.getModel().getDataEntity().getString("expagepc");
                if (!checkEntityIdExist(pcexPage)) {
                    String errMsg = MessageFormat.format(ResManager.loadKDString("PC端异常处理跳转页面标识[{0}]不存在。", "MobileSelectedBillEdit_8", "wtc-wtp-formplugin"), pcexPage);
                    getView().showTipNotification(errMsg);
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) (args.getSource());
        String operateKey = operate.getOperateKey();

        if ("save".equals(operateKey) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // 非系统预置应用, 按是否支持异常处理同步业务单据类型
            String number = this.getModel().getDataEntity().getString("number");
            if (SYSPRESET_BILL_NUMBERS.contains(number)) {
                return;
            }
            Object id = this.getModel().getDataEntity().getPkValue();
            boolean isSupportEx = this.getModel().getDataEntity().getBoolean("issupportex");
            updateBillType(id, isSupportEx);
        }
    }

    /**
     * 更新业务单据过滤类型
     * @param id
     * @param isSupportEx
     */
    private void updateBillType(Object id, boolean isSupportEx) {
        // (1)若选定为出勤异常处理应用, 则同步至业务单据过滤类型
        if (isSupportEx) {
            String number = this.getModel().getDataEntity().getString("number");
            String name = this.getModel().getDataEntity().getString("name");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_billtype");
            DynamicObject billTypeDy = serviceHelper.loadDynamicObject(new QFilter("id", "=", id));
            if (null != billTypeDy) {
                // 应用编码和应用名称修改后, 同步更新到对应的业务单据过滤类型中
                billTypeDy.set("number", number);
                billTypeDy.set("name", name);
                billTypeDy.set("enable", "1");
                serviceHelper.updateOne(billTypeDy);
            } else {
                billTypeDy = serviceHelper.generateEmptyDynamicObject();
                billTypeDy.set("id", id);
                billTypeDy.set("number", number);
                billTypeDy.set("name", name);
                billTypeDy.set("issyspreset", Boolean.FALSE);
                billTypeDy.set("enable", "1");
                billTypeDy.set("status", "C");
                serviceHelper.saveOne(billTypeDy);
            }
        }else {
            // (2)未选定处理应用, 业务单据过滤类型中存在则删除
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_billtype");
            DynamicObject billTypeDy = serviceHelper.loadDynamicObject(new QFilter("id", "=", id));
            if (null != billTypeDy) {
                serviceHelper.deleteByFilter(new QFilter[]{new QFilter("id", "=", id)});
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        if ("issupportquick".equals(propertyName)) {// 清空快速发起跳转页面相关带出字段
            this.getModel().setValue("quickimg", null);
            this.getModel().setValue("quickname", null);
            this.getModel().setValue("quickpage", null);
            this.getModel().setValue("quicktype", null);
        }else if ("issupportex".equals(propertyName)) {// 清空移动端-异常处理-异常申诉跳转页面标识、PC端异常处理跳转页面标识
            this.getModel().setValue("expage", null);
            this.getModel().setValue("expagepc", null);
        }else if ("isshowchoices".equals(propertyName)) {
            this.getModel().setValue("otherpage", null);
            this.getModel().setValue("otherauthapp", null);
            this.getModel().setValue("pcotherpage", null);
        }else if ("isauth".equals(propertyName)) {
            this.getModel().setValue("pcjumppage", null);
            this.getModel().setValue("authapp", null);
            this.getModel().setValue("pcotherpage", null);
            this.getModel().setValue("otherauthapp", null);
        }
    }

    /**
     * 检查实体ID是否存在
     * @param entityId
     * @return
     */
    private boolean checkEntityIdExist(String entityId) {
        if (WTCStringUtils.isEmpty(entityId)) {
            return false;
        }
        try {
            MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(entityId);
            return mainEntity != null;
        } catch (Exception e) {
            return false;
        }
    }


}
