/*
 * Runs as an after-stage validator for "new" attendance file imports. It removes bad rows from the
 * list in place and logs each removal as a row error against its sheet and row range. Rows without
 * a wtp_attfilebase object are left alone, and a row with no person is rejected. Among rows
 * sharing a person number only the first survives, so numbers A, B, A keep the first two rows and
 * reject the third.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 导入新增方案后置校验器。
 */
public class AttFileImportValidator extends AbstractValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        Set<String> numberSets = Sets.newHashSetWithExpectedSize(list.size());
        Iterator<ImportBillData> iterator = list.iterator();
        while (iterator.hasNext()) {
            ImportBillData billData = iterator.next();
            JSONObject fileJsonObject = billData.getData().getJSONObject("wtp_attfilebase");
            if (fileJsonObject == null) {
                continue;
            }
            JSONObject person = fileJsonObject.getJSONObject("person");
            if (person == null) {
                String tips = ResManager.loadKDString("人员不能为空。", "AttFileImportPlugin_0", "wtc-wtp-formplugin");
                importLog.writeRowLog(new ImportRowErrorLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        tips, importLog));
                // Removal goes through the iterator, so the caller's list shrinks while it is
                // walked, without a concurrent-modification error.
                iterator.remove();
                continue;
            }
            String number = person.getString("number");
            // An empty or absent person number is never checked or recorded, so several such rows
            // all pass.
            if (HRStringUtils.isNotEmpty(number)) {
                if (numberSets.contains(number)) {
                    String tips = ResManager.loadKDString("新增导入人员不能重复。", "AttFileImportPlugin_1", "wtc-wtp-formplugin");
                    importLog.writeRowLog(new ImportRowErrorLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            tips, importLog));
                    iterator.remove();
                } else {
                    numberSets.add(number);
                }
            }
        }
    }
}
