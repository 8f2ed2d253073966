/*
 * The employment data an attendance file is saved with: the file (id, boid), the person, employee and department
 * employment, the position relation (hrpi_empposorgrel), the administrative organisation and position of the employment and its dates. Kept as JSON between
 * requests.
 */
package kd.wtc.wtp.common.model.file;

import java.util.Date;

/**
 * A plain mutable bean with an implicit no-argument constructor and a getter and setter for every
 * field, which is what a JSON round trip needs to rebuild it. Every id is a boxed Long, so a field
 * that was never set stays null and is not mistaken for 0.
 */
public class FileSaveDto {

    /**
     * Id of the attendance file record being saved.
     */
    private Long id;
    /**
     * The file's boid, kept alongside id.
     */
    private Long boId;
    private Long personId;
    private Long employeeId;
    /**
     * The department employment, next to the person and the employee.
     */
    private Long depempId;
    /**
     * Id of the position relation record in hrpi_empposorgrel that the employment comes from.
     */
    private Long empPosOrgRelId;
    /**
     * Administrative organisation of that employment.
     */
    private Long adminOrgId;
    /**
     * Position of that employment.
     */
    private Long positionId;
    /**
     * Start and end dates of the employment; no order between them is checked here.
     */
    private Date empStartDate;
    private Date empEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Date getEmpStartDate() {
        return empStartDate;
    }

    public void setEmpStartDate(Date empStartDate) {
        this.empStartDate = empStartDate;
    }

    public Date getEmpEndDate() {
        return empEndDate;
    }

    public void setEmpEndDate(Date empEndDate) {
        this.empEndDate = empEndDate;
    }
}
