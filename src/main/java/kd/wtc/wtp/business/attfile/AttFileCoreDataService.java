/*
 * The core data of attendance files: what a file takes from the position relations (hrpi_empposorgrel) of its
 * employee, and linking a file to them.
 */
package kd.wtc.wtp.business.attfile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.common.model.file.FileSaveDto;

public class AttFileCoreDataService {

    private static final AttFileCoreDataService INSTANCE = new AttFileCoreDataService();

    public static AttFileCoreDataService getInstance() {
        return INSTANCE;
    }

    /**
     * The core data of the position relations with these ids, by the id of their department employment; of two
     * relations of one employment the first is kept.
     */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIds) {
        DynamicObject[] relations = new HRBaseServiceHelper("hrpi_empposorgrel").query("id,person,employee,depemp,adminorg,position",
                new QFilter("id", "in", empPosOrgRelIds).toArray());
        Map<Long, FileSaveDto> dtoMap = new LinkedHashMap<>(relations.length);
        for (DynamicObject relation : relations) {
            FileSaveDto dto = new FileSaveDto();
            dto.setEmpPosOrgRelId(relation.getLong("id"));
            dto.setPersonId(WTCDynamicObjectUtils.getBaseDataId(relation, "person"));
            dto.setEmployeeId(WTCDynamicObjectUtils.getBaseDataId(relation, "employee"));
            dto.setDepempId(WTCDynamicObjectUtils.getBaseDataId(relation, "depemp"));
            dto.setAdminOrgId(WTCDynamicObjectUtils.getBaseDataId(relation, "adminorg"));
            dto.setPositionId(WTCDynamicObjectUtils.getBaseDataId(relation, "position"));
            dtoMap.putIfAbsent(dto.getDepempId(), dto);
        }
        return dtoMap;
    }

    /** Links the file to the department employment and position relation of the core data, and sets the other values given (or none). */
    public void updateFileEmpDataByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject fileDy, Map<String, Object> otherValues) {
        fileDy.set("depemp", fileSaveDto.getDepempId());
        fileDy.set("empposorgrel", fileSaveDto.getEmpPosOrgRelId());
        if (otherValues != null) {
            otherValues.forEach(fileDy::set);
        }
    }
}
