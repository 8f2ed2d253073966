/*
 * The employment data of attendance files, read from the employments (hrpi_empposorgrel) of the HR person service,
 * and linking a file to them.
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
            dto.setEmpPosOrgRelId(relation.getLong("id"));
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

    /** Links the file to the department employment and position relation of the data, and sets the other values given (or none). */
    public void updateFileEmpDataByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject fileDy, Map<String, Object> otherValues) {
        fileDy.set("depemp", fileSaveDto.getDepempId());
        fileDy.set("empposorgrel", fileSaveDto.getEmpPosOrgRelId());
        if (otherValues != null) {
            otherValues.forEach(fileDy::set);
        }
    }
}
