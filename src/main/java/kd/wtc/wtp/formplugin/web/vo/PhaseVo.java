/*
 * One phase of a scheme, as the phase dialog returns it to the scheme: its name (plain, and in all
 * languages), its phase type, its handling flags and its steps in order. The phase type id is kept as
 * text; an empty phase type gives "0".
 */
package kd.wtc.wtp.formplugin.web.vo;

import java.util.List;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class PhaseVo {

    private String phase;
    private OrmLocaleValue phaseNameLang;
    private String phasenumber;
    private String phaseId;
    private Boolean del;
    private Boolean move;
    private Boolean edit;
    private String phaseResultDeal;
    private String noReturnHandler;
    private List<StepVo> steps;

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public OrmLocaleValue getPhaseNameLang() {
        return phaseNameLang;
    }

    public void setPhaseNameLang(OrmLocaleValue phaseNameLang) {
        this.phaseNameLang = phaseNameLang;
    }

    public String getPhasenumber() {
        return phasenumber;
    }

    public void setPhasenumber(String phasenumber) {
        this.phasenumber = phasenumber;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(Long phaseId) {
        this.phaseId = phaseId == null ? null : String.valueOf(phaseId);
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public Boolean getMove() {
        return move;
    }

    public void setMove(Boolean move) {
        this.move = move;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public String getPhaseResultDeal() {
        return phaseResultDeal;
    }

    public void setPhaseResultDeal(String phaseResultDeal) {
        this.phaseResultDeal = phaseResultDeal;
    }

    public String getNoReturnHandler() {
        return noReturnHandler;
    }

    public void setNoReturnHandler(String noReturnHandler) {
        this.noReturnHandler = noReturnHandler;
    }

    public List<StepVo> getSteps() {
        return steps;
    }

    public void setSteps(List<StepVo> steps) {
        this.steps = steps;
    }
}
