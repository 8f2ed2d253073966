/*
 * The employment data of attendance files, read from the employments (hrpi_empposorgrel) of the HR person service.
 */
package kd.wtc.wtp.business.attfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtp.common.model.file.FileSaveDto;

public class AttFileCoreDataService {

    private static final AttFileCoreDataService INSTANCE = new AttFileCoreDataService();

    public static AttFileCoreDataService getInstance() {
        return INSTANCE;
    }

    /**
     * 根据任职ID生成档案保存数据，按人员组织ID（depemp）分组
     */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIds) {
        List<DynamicObject> relations = HRPIMServiceImpl.getInstance().listInfoById(empPosOrgRelIds, "hrpi_empposorgrel");
        Map<Long, FileSaveDto> dtoMap = new HashMap<>(relations.size());
        for (DynamicObject relation : relations) {
            FileSaveDto dto = new FileSaveDto();
            dto.setPersonId(WTCDynamicObjectUtils.getBaseDataId(relation, "person"));
            dto.setEmployeeId(WTCDynamicObjectUtils.getBaseDataId(relation, "employee"));
            dto.setDepempId(WTCDynamicObjectUtils.getBaseDataId(relation, "depemp"));
            dto.setAdminOrgId(WTCDynamicObjectUtils.getBaseDataId(relation, "adminorg"));
            dto.setPositionId(WTCDynamicObjectUtils.getBaseDataId(relation, "position"));
            dto.setEmpStartDate(relation.getDate("startdate"));
            dto.setEmpEndDate(relation.getDate("enddate"));
            dtoMap.put(dto.getDepempId(), dto);
        }
        return dtoMap;
    }
}
