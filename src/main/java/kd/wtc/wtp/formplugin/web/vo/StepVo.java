/*
 * One step of a scheme phase, as the phase dialog builds it from a stored account step and as the
 * scheme hands it over in JSON. The id is kept as text, so that JSON carries long ids unchanged;
 * getIdLong gives it as a number.
 */
package kd.wtc.wtp.formplugin.web.vo;

import java.util.Date;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The flags move and del are Boolean and may be null, whereas syspreset is a primitive that is
 * false until it is set.
 */
public class StepVo {

    /**
     * Stored as text but set from a Long: setId(1234567890123456789L) stores
     * "1234567890123456789", and setId(null) stores null.
     */
    private String id;
    private String step;
    private boolean syspreset;
    private int index;
    private int bitindex;
    /**
     * The start date is kept as text while the end date is a Date, so the two are read and
     * compared differently.
     */
    private String startdate;
    private Date enddate;
    private String resulttype;
    private String calrule;
    private Boolean move;
    private Boolean del;
    private String noReturnHandler;
    private String desc;

    public String getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id == null ? null : String.valueOf(id);
    }

    /**
     * Kept out of fastjson output, so the serialised step carries only the text id. Long.valueOf
     * throws NumberFormatException if the id is not a decimal number.
     */
    @JSONField(serialize = false)
    public Long getIdLong() {
        return id == null ? null : Long.valueOf(id);
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public boolean isSyspreset() {
        return syspreset;
    }

    public void setSyspreset(boolean syspreset) {
        this.syspreset = syspreset;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getBitindex() {
        return bitindex;
    }

    public void setBitindex(int bitindex) {
        this.bitindex = bitindex;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public String getResulttype() {
        return resulttype;
    }

    public void setResulttype(String resulttype) {
        this.resulttype = resulttype;
    }

    public String getCalrule() {
        return calrule;
    }

    public void setCalrule(String calrule) {
        this.calrule = calrule;
    }

    public Boolean getMove() {
        return move;
    }

    public void setMove(Boolean move) {
        this.move = move;
    }

    public Boolean getDel() {
        return del;
    }

    public void setDel(Boolean del) {
        this.del = del;
    }

    public String getNoReturnHandler() {
        return noReturnHandler;
    }

    public void setNoReturnHandler(String noReturnHandler) {
        this.noReturnHandler = noReturnHandler;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
