// Stand-in for the attendance base app's model of one person's current HR records.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.List;

public class AttendPersonCurrModel {

    private final PerTsProp perTsProp;
    private final EmpEntRel empEntRel;
    private final ContrWorkLoc contrWorkLoc;
    private final TrialPeriod trialPeriod;
    private final List<CmpEmp> cmpEmpList;

    public AttendPersonCurrModel(PerTsProp perTsProp, EmpEntRel empEntRel, ContrWorkLoc contrWorkLoc, TrialPeriod trialPeriod, List<CmpEmp> cmpEmpList) {
        this.perTsProp = perTsProp;
        this.empEntRel = empEntRel;
        this.contrWorkLoc = contrWorkLoc;
        this.trialPeriod = trialPeriod;
        this.cmpEmpList = cmpEmpList;
    }

    public PerTsProp getPerTsProp() {
        return perTsProp;
    }

    public EmpEntRel getEmpEntRel() {
        return empEntRel;
    }

    public ContrWorkLoc getContrWorkLoc() {
        return contrWorkLoc;
    }

    public TrialPeriod getTrialPeriod() {
        return trialPeriod;
    }

    public List<CmpEmp> getCmpEmpList() {
        return cmpEmpList;
    }
}
