/*
 * Drives an edit form for quota carry-down rules: it keeps which fields are shown and required in
 * step with a set of mode fields, limits the attendance item pickers by the effective date, and
 * checks and normalises the record before saving. Stored numeric fields have display twins whose
 * names add a leading s. beforeBindData copies stored values to display fields with zero shown as
 * empty, and beforeDoOperation copies them back with empty stored as zero, so each pair must stay
 * matched in both places. afterBindData and propertyChanged both route through the changeView
 * helpers, which toggle visibility and must-input and clear the values of fields they hide. Saving
 * builds the list of item fields that the current modes require, then runs empty,
 * first-effective-date and equality checks on that list before writing values back.
 */
package kd.wtc.wtp.formplugin.web.quota.carrydown;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemFilterUtils;
import kd.wtc.wtp.formplugin.web.quota.QTAttItemTypeEnum;
import kd.wtc.wtp.formplugin.web.quota.QTAttitemService;

/**
 * Holds no per-form state of its own: every handler reads the data entity afresh, so the view
 * state is always derived from the current field values and can be recomputed at any time.
 */
public class QTCarryDownEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Controls tested against the first effective date when cdmode is A; pastduration is appended
     * at save time only when a requirement flag asks for it.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] modeACtrls =
        new QTAttItemFilterUtils.QTControlInfo[] {
            new QTAttItemFilterUtils.QTControlInfo("departduration", QTAttItemTypeEnum.DEPARTDURATION),
            new QTAttItemFilterUtils.QTControlInfo("slmentattitem", QTAttItemTypeEnum.KEY_SLMENTATTITEM)};
    /**
     * Controls tested when cdmode is B; beforeDoOperation also appends cdpastduration for this
     * mode.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] modeBCtrls = new QTAttItemFilterUtils.QTControlInfo[] {
        new QTAttItemFilterUtils.QTControlInfo("cdduration", QTAttItemTypeEnum.CDDURATION),
        new QTAttItemFilterUtils.QTControlInfo("departduration", QTAttItemTypeEnum.DEPARTDURATION),
        new QTAttItemFilterUtils.QTControlInfo("slmentattitem", QTAttItemTypeEnum.KEY_SLMENTATTITEM)};
    /**
     * Controls tested for any cdmode other than A or B; no past item is appended for this case.
     */
    private static final QTAttItemFilterUtils.QTControlInfo[] otherModeCtrls = new QTAttItemFilterUtils.QTControlInfo[] {
        new QTAttItemFilterUtils.QTControlInfo("cdduration", QTAttItemTypeEnum.CDDURATION),
        new QTAttItemFilterUtils.QTControlInfo("departduration", QTAttItemTypeEnum.DEPARTDURATION),
        new QTAttItemFilterUtils.QTControlInfo("slmentattitem", QTAttItemTypeEnum.KEY_SLMENTATTITEM)};
    private static final String false_str = "0";

    /**
     * Attaches this plugin as the before-F7 listener on the same six pickers that beforeF7Select
     * filters, so a new item picker has to be added in both places to get the date filter.
     */
    public void registerListener(EventObject e) {
        BasedataEdit pastAttItem = this.getControl("pastduration");
        pastAttItem.addBeforeF7SelectListener(this);
        BasedataEdit curAttItem = this.getControl("cdduration");
        curAttItem.addBeforeF7SelectListener(this);
        BasedataEdit cdPastAttItem = this.getControl("cdpastduration");
        cdPastAttItem.addBeforeF7SelectListener(this);
        BasedataEdit departAttItem = this.getControl("departduration");
        departAttItem.addBeforeF7SelectListener(this);
        BasedataEdit calSalaryAttItem = this.getControl("cdsalaryduration");
        calSalaryAttItem.addBeforeF7SelectListener(this);
        // slmentattitem is fetched through the view and null-checked, so the form still opens when
        // that control is absent; the other five are cast and used directly.
        BasedataEdit slmentAttItem = this.getView().getControl("slmentattitem");
        if (null != slmentAttItem) {
            slmentAttItem.addBeforeF7SelectListener(this);
        }

    }

    /**
     * Runs before binding, so the display fields are filled before afterBindData reads them; for
     * example a stored cdvalue that CheckUtils.isZero reports as zero becomes an empty scdvalue,
     * while 2.5 is copied as it is.
     */
    public void beforeBindData(EventObject e) {
        // Stored zero values are shown as empty in the display fields
        int scdsDelayValue = this.getModel().getDataEntity().getInt("cdsdelayvalue");
        this.getModel().setValue("scdsdelayvalue", 0 == scdsDelayValue ? null : scdsDelayValue);
        int scdeDelayValue = this.getModel().getDataEntity().getInt("cdedelayvalue");
        this.getModel().setValue("scdedelayvalue", 0 == scdeDelayValue ? null : scdeDelayValue);
        BigDecimal scdValue = this.getModel().getDataEntity().getBigDecimal("cdvalue");
        this.getModel().setValue("scdvalue", CheckUtils.isZero(scdValue) ? null : scdValue);
        BigDecimal scdVdelayValue = this.getModel().getDataEntity().getBigDecimal("cdvdelayvalue");
        this.getModel().setValue("scdvdelayvalue", CheckUtils.isZero(scdVdelayValue) ? null : scdVdelayValue);
        BigDecimal sdpVdelayValue = this.getModel().getDataEntity().getBigDecimal("dpvdelayvalue");
        this.getModel().setValue("sdpvdelayvalue", CheckUtils.isZero(sdpVdelayValue) ? null : sdpVdelayValue);

        // The cross carry-down value and percent follow the same zero-to-empty rule as the fields
        // above.
        BigDecimal sccdvalue = this.getModel().getDataEntity().getBigDecimal("ccdvalue");
        this.getModel().setValue("sccdvalue", CheckUtils.isZero(sccdvalue) ? null : sccdvalue);
        BigDecimal sccdpercent = this.getModel().getDataEntity().getBigDecimal("ccdpercent");
        this.getModel().setValue("sccdpercent", CheckUtils.isZero(sccdpercent) ? null : sccdpercent);
    }

    /**
     * Sets view state from stored values in a fixed order: changViewPDMode and changeView4CDMode
     * run first, because changeView4CDMode may reset cdsdelay, cdedelay and cdvdelay for modes
     * that hide them, and the delay flags are read only after that reset.
     */
    public void afterBindData(EventObject e) {
        this.changViewPDMode();
        this.changeView4CDMode();
        boolean cdsdelay = this.getModel().getDataEntity().getBoolean("cdsdelay");
        this.changeCDSDelayCTRLView(cdsdelay);
        boolean cdedelay = this.getModel().getDataEntity().getBoolean("cdedelay");
        this.changeCDEDelayCTRLView(cdedelay);
        boolean cdvdelay = this.getModel().getDataEntity().getBoolean("cdvdelay");
        this.changViewCDVMode(cdvdelay);
        // Runs after changeView4CDMode, which may already have cleared cdtype; a null cdtype then
        // hides both the value and percent inputs.
        this.changeView4CDType();

        // Cross fields cascade: ccdmode shows with iscross, crqmode and ccdtype show when iscross
        // holds and ccdmode is not A, and value versus percent splits on ccdtype B. Example:
        // iscross true, ccdmode B, ccdtype B shows crqmode, ccdtype and sccdpercent and hides
        // sccdvalue.
        boolean iscross = this.getModel().getDataEntity().getBoolean("iscross");
        this.changeView4CCDMode(iscross);
        String ccdmode = this.getModel().getDataEntity().getString("ccdmode");
        boolean isAllCd = WTCStringUtils.equals("A", ccdmode);
        this.changeView4CrqMode(iscross && !isAllCd);
        this.changeView4CCDtype(iscross && !isAllCd);
        String ccdtype = this.getModel().getDataEntity().getString("ccdtype");
        boolean isPercent = WTCStringUtils.equals("B", ccdtype);
        this.changeView4CCDValue(iscross && !isAllCd && !isPercent);
        this.changeView4CCDpercent(iscross && !isAllCd && isPercent);
        // The helpers above call setValue to clear or default fields; resetting the changed flag
        // here keeps a freshly opened record from counting as edited.
        this.getModel().setDataChanged(false);
    }

    /**
     * Restricts the six item pickers to configured items valid at the bsed date. Without that date
     * no filter can be built, so selection is cancelled and the user is asked to fill in the
     * effective date.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        if ("pastduration".equals(name) || "cdduration".equals(name) || "cdpastduration".equals(name) || "departduration".equals(name) || "slmentattitem".equals(name) || "cdsalaryduration".equals(name)) {
            Date bsed = this.getModel().getDataEntity().getDate("bsed");
            if (bsed == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“生效日期”。", "QTCarryDownEdit_1", "wtc-wtp-formplugin"));
                e.setCancel(true);
                return;
            }
            QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(bsed);
            e.setCustomQFilters(Collections.singletonList(qFilter));
        }

    }

    /**
     * The first two checks are independent ifs, not part of the else-if chain, so a change to
     * iscross or ccdmode both refreshes the carry-down mode section and also falls into the cross
     * branch further down.
     */
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // rqmode and the cross fields decide whether pastduration is shown inside
        // changeView4CDMode, so they re-run it just as cdmode does.
        if ("cdmode".equals(propertyName) || "iscross".equals(propertyName) || "rqmode".equals(propertyName) || "ccdmode".equals(propertyName) || "crqmode".equals(propertyName)) {
            this.changeView4CDMode();
        }

        if ("dpvdelay".equals(propertyName)) {
            this.changViewPDMode();
        }

        if ("cdvdelay".equals(propertyName)) {
            boolean cdvdelay = this.getModel().getDataEntity().getBoolean("cdvdelay");
            this.changViewCDVMode(cdvdelay);
        } else if ("cdsdelay".equals(propertyName)) {
            boolean cdsdelay = this.getModel().getDataEntity().getBoolean("cdsdelay");
            this.changeCDSDelayCTRLView(cdsdelay);
        } else if ("cdedelay".equals(propertyName)) {
            boolean cdedelay = this.getModel().getDataEntity().getBoolean("cdedelay");
            this.changeCDEDelayCTRLView(cdedelay);
        } else if ("cdtype".equals(propertyName)) {
            this.changeView4CDType();
        } else if ("cdpercent".equals(propertyName)) {
            this.changeCDPastPercentIfNeed();
        } else if ("cdpastpercent".equals(propertyName)) {
            this.changeCDPercentIfNeed();
        } else if ("iscross".equals(propertyName) || "ccdmode".equals(propertyName) || "ccdtype".equals(propertyName)) {
            boolean iscross = this.getModel().getDataEntity().getBoolean("iscross");
            this.changeView4CCDMode(iscross);
            String ccdmode = this.getModel().getDataEntity().getString("ccdmode");
            boolean isPartCd = WTCStringUtils.equals("B", ccdmode);
            String ccdtype = this.getModel().getDataEntity().getString("ccdtype");
            boolean isPercent = WTCStringUtils.equals("B", ccdtype);
            this.changeView4CCDValue(iscross && isPartCd && !isPercent);
            this.changeView4CCDpercent(iscross && isPartCd && isPercent);
            this.changeView4CrqMode(iscross && isPartCd);
            this.changeView4CCDtype(iscross && isPartCd);
        }

    }

    /**
     * Validates and normalises the entity before any save-like operation. SaveAndNew is unwrapped
     * to its original key so it reaches the same switch case as a plain save. The write-back of
     * display fields at the end runs only when the empty and equality checks pass, since those
     * return after cancelling.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        String key = ((FormOperate)source).getOperateKey();
        if (source instanceof SaveAndNew) {
            SaveAndNew saveAndNew = (SaveAndNew)source;
            key = saveAndNew.getOriOperateKey();
        }

        switch (key) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                DynamicObject modelData = this.getModel().getDataEntity();
                String cdtype = modelData.getString("cdtype");
                // For cdtype B the percent must be present, and cdpastpercent is recomputed as its
                // complement to 100 so the past share can't disagree with it; e.g. cdpercent 45
                // stores cdpastpercent 55.
                if (WTCStringUtils.equals("B", cdtype)) {
                    BigDecimal cdpercent = modelData.getBigDecimal("cdpercent");
                    if (cdpercent == null) {
                        String msg = ResManager.loadKDString("“比例”不能为空。", "QTCarryDownEdit_11", "wtc-wtp-formplugin");
                        this.getView().showErrorNotification(msg);
                        args.setCancel(true);
                        return;
                    }

                    BigDecimal dis = BigDecimal.valueOf(100L).subtract(cdpercent);
                    this.getModel().setValue("cdpastpercent", dis);
                }

                // requiredItems collects the item fields that must be filled and distinct;
                // needCheckCtrl collects the controls whose items are tested against the first
                // effective date. Both always contain departduration and slmentattitem and grow
                // together below.
                List<String> requiredItems = new ArrayList<>();
                requiredItems.add("departduration");
                requiredItems.add("slmentattitem");
                String rqmode = modelData.getString("rqmode");
                boolean iscross = modelData.getBoolean("iscross");
                String ccdmode = modelData.getString("ccdmode");
                String crqmode = modelData.getString("crqmode");
                // crossPastRequired uses the same rule as changeView4CDMode, so the past item is
                // required at save exactly when it is shown: rqmode A, or cross on with ccdmode B
                // and crqmode A.
                boolean pastRequired = "A".equals(rqmode);
                boolean crossPastRequired = iscross && "B".equals(ccdmode) && "A".equals(crqmode);
                List<QTAttItemFilterUtils.QTControlInfo> needCheckCtrl = new ArrayList<>(16);
                // cdmode picks the base set: A adds pastduration only when a requirement flag
                // holds; B adds cdduration and cdpastduration and forces rqmode to A; any other
                // code adds cdduration and also forces rqmode to A.
                if ("A".equals(modelData.getString("cdmode"))) {
                    needCheckCtrl.addAll(Arrays.asList(modeACtrls));
                    if (pastRequired || crossPastRequired) {
                        needCheckCtrl.add(new QTAttItemFilterUtils.QTControlInfo("pastduration", QTAttItemTypeEnum.PASTDURATION));
                        requiredItems.add("pastduration");
                    }
                } else if ("B".equals(modelData.getString("cdmode"))) {
                    needCheckCtrl.addAll(Arrays.asList(modeBCtrls));
                    requiredItems.add("cdduration");
                    needCheckCtrl.add(new QTAttItemFilterUtils.QTControlInfo("cdpastduration", QTAttItemTypeEnum.PASTDURATION));
                    requiredItems.add("cdpastduration");
                    // pastRequired was computed before this write, so forcing rqmode here does not
                    // change which fields this save checks.
                    this.getModel().setValue("rqmode", "A");
                } else {
                    requiredItems.add("cdduration");
                    needCheckCtrl.addAll(Arrays.asList(otherModeCtrls));
                    this.getModel().setValue("rqmode", "A");
                }

                // With cross carry-down on, pastduration is added only if neither past field is
                // already listed, which avoids a duplicate in cdmode A and skips it in cdmode B
                // where cdpastduration is present. cdsalaryduration joins only when ccdmode and
                // crqmode are both B.
                if (iscross) {
                    if (crossPastRequired && !requiredItems.contains("pastduration") && !requiredItems.contains("cdpastduration")) {
                        needCheckCtrl.add(new QTAttItemFilterUtils.QTControlInfo("pastduration", QTAttItemTypeEnum.PASTDURATION));
                        requiredItems.add("pastduration");
                    }

                    if ("B".equals(ccdmode) && "B".equals(crqmode)) {
                        needCheckCtrl.add(new QTAttItemFilterUtils.QTControlInfo("cdsalaryduration", QTAttItemTypeEnum.KEY_CDSALARYDURATION));
                        requiredItems.add("cdsalaryduration");
                    }
                }

                // Checks run in order: empty, first effective date, then equality. The empty and
                // equality checks return at once; the date check cancels and shows its message
                // without returning, so the equality check still runs after it.
                if (QTAttitemService.checkAttitemEmpty(modelData, this.getView(), requiredItems)) {
                    args.setCancel(true);
                    return;
                }

                // A non-null result is the error text to show; null means every listed control
                // passed.
                String msg = QTAttItemFilterUtils.checkFirstBSED(modelData, needCheckCtrl.toArray(new QTAttItemFilterUtils.QTControlInfo[0]));
                if (msg != null) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(msg);
                }

                if (QTAttitemService.checkAttitemEqual(modelData, this.getView(), requiredItems)) {
                    args.setCancel(true);
                    return;
                }

                // Write the display fields back to the stored fields, empty becoming zero
                Object delayDayTemp = modelData.get("scdsdelayvalue") == null ? Integer.valueOf(0) : modelData.get("scdsdelayvalue");
                this.getModel().setValue("cdsdelayvalue", delayDayTemp);
                Object delayEndDayTemp = modelData.get("scdedelayvalue") == null ? Integer.valueOf(0) : modelData.get("scdedelayvalue");
                this.getModel().setValue("cdedelayvalue", delayEndDayTemp);
                Object cdValueTemp = modelData.get("scdvalue") == null ? BigDecimal.ZERO : modelData.get("scdvalue");
                this.getModel().setValue("cdvalue", cdValueTemp);
                Object cdvDelayValueTemp = modelData.get("scdvdelayvalue") == null ? BigDecimal.ZERO : modelData.get("scdvdelayvalue");
                this.getModel().setValue("cdvdelayvalue", cdvDelayValueTemp);
                Object dpvDelayValueTemp = modelData.get("sdpvdelayvalue") == null ? BigDecimal.ZERO : modelData.get("sdpvdelayvalue");
                this.getModel().setValue("dpvdelayvalue", dpvDelayValueTemp);
                // Cross cleanup runs before sccdvalue and sccdpercent are copied below, so any
                // value it nulls for a hidden cross field is stored as zero.
                this.cleanCrossInfo(modelData);
                // cdsalaryduration is kept only when it was required, that is cross on with
                // ccdmode and crqmode both B; otherwise it is cleared so no hidden value is saved.
                if (!requiredItems.contains("cdsalaryduration")) {
                    this.getModel().setValue("cdsalaryduration", null);
                }

                Object ccdvalueTemp = modelData.get("sccdvalue") == null ? BigDecimal.ZERO : modelData.get("sccdvalue");
                this.getModel().setValue("ccdvalue", ccdvalueTemp);
                Object ccdpercentTemp = modelData.get("sccdpercent") == null ? BigDecimal.ZERO : modelData.get("sccdpercent");
                this.getModel().setValue("ccdpercent", ccdpercentTemp);
                // Refreshes fieldsetpanelap9 so the view reflects the values written during this
                // handler.
                this.getView().updateView("fieldsetpanelap9");
        }

    }

    /**
     * Clears cross carry-down values that the current flags hide, following the same visibility
     * rules as afterBindData. Example: iscross true, ccdmode B, ccdtype A keeps ccdmode, ccdtype,
     * crqmode and sccdvalue but empties sccdpercent.
     */
    private void cleanCrossInfo(DynamicObject modelData) {
        boolean iscross = modelData.getBoolean("iscross");
        String ccdmode = modelData.getString("ccdmode");
        boolean isAllCd = WTCStringUtils.equals("A", ccdmode);
        String ccdtype = modelData.getString("ccdtype");
        boolean isPercent = WTCStringUtils.equals("B", ccdtype);
        if (!iscross) {
            this.getModel().setValue("ccdmode", null);
        }

        if (!iscross || isAllCd) {
            this.getModel().setValue("ccdtype", null);
            this.getModel().setValue("crqmode", null);
        }

        if (!iscross || isAllCd || !isPercent) {
            // The display field is nulled on the entity directly as well as through the model, so
            // the modelData.get that beforeDoOperation performs right after reads null and stores
            // zero.
            modelData.set("sccdpercent", null);
            this.getModel().setValue("sccdpercent", null);
        }

        if (!iscross || isAllCd || isPercent) {
            modelData.set("sccdvalue", null);
            this.getModel().setValue("sccdvalue", null);
        }

    }

    /**
     * Keeps cdpastpercent as 100 minus cdpercent, but only while cdtype is B and cdpercent holds a
     * value; clearing cdpercent leaves cdpastpercent as it was.
     */
    private void changeCDPastPercentIfNeed() {
        BigDecimal curPercent = this.getModel().getDataEntity().getBigDecimal("cdpercent");
        String cdtype = this.getModel().getDataEntity().getString("cdtype");
        if (curPercent != null && WTCStringUtils.equals("B", cdtype)) {
            BigDecimal dis = BigDecimal.valueOf(100L).subtract(curPercent);
            this.getModel().setValue("cdpastpercent", dis);
        }

    }

    /**
     * Mirror of changeCDPastPercentIfNeed: an edit to cdpastpercent, e.g. 80, sets cdpercent to 20
     * under the same conditions.
     */
    private void changeCDPercentIfNeed() {
        BigDecimal curPercent = this.getModel().getDataEntity().getBigDecimal("cdpastpercent");
        String cdtype = this.getModel().getDataEntity().getString("cdtype");
        if (curPercent != null && WTCStringUtils.equals("B", cdtype)) {
            BigDecimal dis = BigDecimal.valueOf(100L).subtract(curPercent);
            this.getModel().setValue("cdpercent", dis);
        }

    }

    /**
     * A null cdtype hides both inputs, A shows the value, B shows the percent pair; any other code
     * leaves the current state untouched.
     */
    private void changeView4CDType() {
        String cdtype = this.getModel().getDataEntity().getString("cdtype");
        if (cdtype == null) {
            this.changeCDValueView(false);
            this.changeCDPercentView(false);
        } else if ("A".equals(cdtype)) {
            this.changeCDValueView(true);
            this.changeCDPercentView(false);
        } else if ("B".equals(cdtype)) {
            this.changeCDValueView(false);
            this.changeCDPercentView(true);
        }

    }

    /**
     * dpvdelay is read as a string and compared with "1". Any other value hides, unrequires and
     * clears both the delay value and its unit, so at save an empty sdpvdelayvalue is stored as
     * zero.
     */
    private void changViewPDMode() {
        String pdmode = this.getModel().getDataEntity().getString("dpvdelay");
        if ("1".equals(pdmode)) {
            ((FieldEdit)this.getControl("sdpvdelayvalue")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "sdpvdelayvalue");
            ((FieldEdit)this.getControl("dpvdelayunit")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "dpvdelayunit");
        } else {
            ((FieldEdit)this.getControl("sdpvdelayvalue")).setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "sdpvdelayvalue");
            this.getModel().setValue("sdpvdelayvalue", null);
            ((FieldEdit)this.getControl("dpvdelayunit")).setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "dpvdelayunit");
            this.getModel().setValue("dpvdelayunit", null);
        }

    }

    /**
     * Same pattern as changViewPDMode for the carry-down value delay, driven by a boolean instead
     * of a string code.
     */
    private void changViewCDVMode(boolean cdvdelay) {
        if (cdvdelay) {
            ((FieldEdit)this.getControl("scdvdelayvalue")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "scdvdelayvalue");
            ((FieldEdit)this.getControl("cdvdelayunit")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdvdelayunit");
        } else {
            ((FieldEdit)this.getControl("scdvdelayvalue")).setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "scdvdelayvalue");
            this.getModel().setValue("scdvdelayvalue", null);
            ((FieldEdit)this.getControl("cdvdelayunit")).setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "cdvdelayunit");
            this.getModel().setValue("cdvdelayunit", null);
        }

    }

    /**
     * Central switch on cdmode: null hides everything; A shows only the past item when a
     * requirement flag holds; B shows dates, start and end delays, cdtype, cdduration and
     * cdpastduration and makes the offsets required; C shows cdduration and the value-delay
     * controls, with pastduration only under the cross requirement. Any other code changes
     * nothing.
     */
    private void changeView4CDMode() {
        String cdmode = this.getModel().getDataEntity().getString("cdmode");
        String rqMode = this.getModel().getDataEntity().getString("rqmode");
        boolean iscross = this.getModel().getDataEntity().getBoolean("iscross");
        String ccdmode = this.getModel().getDataEntity().getString("ccdmode");
        String crqmode = this.getModel().getDataEntity().getString("crqmode");
        boolean pastRequired = "A".equals(rqMode);
        // Must stay the same rule as crossPastRequired in beforeDoOperation, or a field could be
        // required at save while hidden on the form.
        boolean crossPastRequired = iscross && "B".equals(ccdmode) && "A".equals(crqmode);
        if (cdmode == null) {
            this.changePastDurationView(false);
            this.changeCDDateView(false);
            this.changeCDSDelayView(false);
            this.changeCDEDelayView(false);
            this.changeCDView(false, false);
            this.changeCDVDelayView(false);
            this.changeOffsetMustInput(false);
        } else if ("A".equals(cdmode)) {
            this.changePastDurationView(pastRequired || crossPastRequired);
            this.changeCDDateView(false);
            this.changeCDSDelayView(false);
            this.changeCDEDelayView(false);
            this.changeCDView(false, false);
            this.changeCDVDelayView(false);
            this.changeOffsetMustInput(false);
            this.getView().setVisible(Boolean.TRUE, "attitemconfflex");
        } else if ("B".equals(cdmode)) {
            this.changePastDurationView(false);
            this.changeCDDateView(true);
            this.changeCDSDelayView(true);
            this.changeCDEDelayView(true);
            this.changeCDVDelayView(false);
            this.changeCDView(true, true);
            this.changeOffsetMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "attitemconfflex");
        } else if ("C".equals(cdmode)) {
            // Mode C does not call changeCDDateView or changeCDView, so cdstartdate, cdenddate and
            // cdtype keep their current state; cdduration and cdpastduration are handled directly
            // instead.
            this.changeCDSDelayView(false);
            this.changeCDEDelayView(false);
            this.changeCDVDelayView(true);
            if (crossPastRequired) {
                this.changePastDurationView(true);
            } else {
                this.changePastDurationView(false);
            }

            this.changeOffsetMustInput(false);
            ((FieldEdit)this.getControl("cdpastduration")).setMustInput(false);
            this.cleanStringValueIfExist("cdpastduration");
            this.getView().setVisible(Boolean.FALSE, "cdpastduration");
            ((FieldEdit)this.getControl("cdduration")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdduration");
            boolean cdvdelay = this.getModel().getDataEntity().getBoolean("cdvdelay");
            // Re-applies the value and unit for the value delay, since changeCDVDelayView above
            // only shows the switch itself and not the fields it governs.
            this.changViewCDVMode(cdvdelay);
            this.getView().setVisible(Boolean.TRUE, "attitemconfflex");
        }

    }

    /**
     * These five cross helpers tie must-input to visibility, so a hidden cross field is never
     * required; unlike the carry-down helpers they never clear values, leaving that to
     * cleanCrossInfo at save.
     */
    private void changeView4CCDValue(boolean show) {
        ((FieldEdit)this.getControl("sccdvalue")).setMustInput(show);
        this.getView().setVisible(show, "sccdvalue");
    }

    private void changeView4CCDpercent(boolean show) {
        ((FieldEdit)this.getControl("sccdpercent")).setMustInput(show);
        this.getView().setVisible(show, "sccdpercent");
    }

    private void changeView4CrqMode(boolean show) {
        ((FieldEdit)this.getControl("crqmode")).setMustInput(show);
        this.getView().setVisible(show, "crqmode");
    }

    private void changeView4CCDtype(boolean show) {
        ((FieldEdit)this.getControl("ccdtype")).setMustInput(show);
        this.getView().setVisible(show, "ccdtype");
    }

    private void changeView4CCDMode(boolean show) {
        ((FieldEdit)this.getControl("ccdmode")).setMustInput(show);
        this.getView().setVisible(show, "ccdmode");
    }

    /**
     * Hiding nulls scdvalue, which beforeDoOperation then stores as a zero cdvalue.
     */
    private void changeCDValueView(boolean show) {
        if (show) {
            ((FieldEdit)this.getControl("scdvalue")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "scdvalue");
        } else {
            ((FieldEdit)this.getControl("scdvalue")).setMustInput(false);
            this.getModel().setValue("scdvalue", null);
            this.getView().setVisible(Boolean.FALSE, "scdvalue");
        }

    }

    /**
     * Only cdpercent's visibility changes here; cdpastpercent's required flag follows it. On hide
     * both are reset through cleanBigDecimalValueIfExist, which writes zero rather than null.
     */
    private void changeCDPercentView(boolean show) {
        if (show) {
            ((FieldEdit)this.getControl("cdpercent")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdpercent");
            ((FieldEdit)this.getControl("cdpastpercent")).setMustInput(true);
        } else {
            ((FieldEdit)this.getControl("cdpercent")).setMustInput(false);
            this.cleanBigDecimalValueIfExist("cdpercent");
            this.getView().setVisible(Boolean.FALSE, "cdpercent");
            ((FieldEdit)this.getControl("cdpastpercent")).setMustInput(false);
            this.cleanBigDecimalValueIfExist("cdpastpercent");
        }

    }

    /**
     * Controls the start delay value and unit; hiding nulls the value and clears the unit only
     * when it holds text.
     */
    private void changeCDSDelayCTRLView(boolean isShow) {
        if (isShow) {
            ((FieldEdit)this.getControl("scdsdelayvalue")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "scdsdelayvalue");
            ((FieldEdit)this.getControl("cdsdelayunit")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdsdelayunit");
        } else {
            ((FieldEdit)this.getControl("scdsdelayvalue")).setMustInput(false);
            this.getModel().setValue("scdsdelayvalue", null);
            this.getView().setVisible(Boolean.FALSE, "scdsdelayvalue");
            ((FieldEdit)this.getControl("cdsdelayunit")).setMustInput(false);
            this.cleanStringValueIfExist("cdsdelayunit");
            this.getView().setVisible(Boolean.FALSE, "cdsdelayunit");
        }

    }

    /**
     * Same pattern as changeCDSDelayCTRLView, for the end delay value and unit.
     */
    private void changeCDEDelayCTRLView(boolean isShow) {
        if (isShow) {
            ((FieldEdit)this.getControl("scdedelayvalue")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "scdedelayvalue");
            ((FieldEdit)this.getControl("cdedelayunit")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdedelayunit");
        } else {
            ((FieldEdit)this.getControl("scdedelayvalue")).setMustInput(false);
            this.getModel().setValue("scdedelayvalue", null);
            this.getView().setVisible(Boolean.FALSE, "scdedelayvalue");
            ((FieldEdit)this.getControl("cdedelayunit")).setMustInput(false);
            this.cleanStringValueIfExist("cdedelayunit");
            this.getView().setVisible(Boolean.FALSE, "cdedelayunit");
        }

    }

    /**
     * cdpastduration is shown and required only when both flags hold; mode B passes true twice,
     * the other callers pass false twice, and in the false case any past item is cleared.
     */
    private void changeCDView(boolean show, boolean pastShow) {
        if (show) {
            ((FieldEdit)this.getControl("cdtype")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdtype");
            ((FieldEdit)this.getControl("cdduration")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdduration");
        } else {
            ((FieldEdit)this.getControl("cdtype")).setMustInput(false);
            this.cleanStringValueIfExist("cdtype");
            this.getView().setVisible(Boolean.FALSE, "cdtype");
            ((FieldEdit)this.getControl("cdduration")).setMustInput(false);
            this.cleanStringValueIfExist("cdduration");
            this.getView().setVisible(Boolean.FALSE, "cdduration");
        }

        ((FieldEdit)this.getControl("cdpastduration")).setMustInput(show && pastShow);
        this.getView().setVisible(show && pastShow, "cdpastduration");
        if (!show || !pastShow) {
            this.cleanStringValueIfExist("cdpastduration");
        }

    }

    /**
     * Hiding also writes "0" to the cdsdelay switch besides making it optional.
     */
    private void changeCDSDelayView(boolean show) {
        if (show) {
            ((FieldEdit)this.getControl("cdsdelay")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdsdelay");
        } else {
            ((FieldEdit)this.getControl("cdsdelay")).setMustInput(false);
            this.getModel().setValue("cdsdelay", false_str);
            this.getView().setVisible(Boolean.FALSE, "cdsdelay");
        }

    }

    /**
     * Hiding resets cdvdelay to "0" and hides cdvestday, but leaves cdvestday's value untouched.
     */
    private void changeCDVDelayView(boolean show) {
        if (show) {
            ((FieldEdit)this.getControl("cdvdelay")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdvdelay");
            ((FieldEdit)this.getControl("cdvestday")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdvestday");
        } else {
            ((FieldEdit)this.getControl("cdvdelay")).setMustInput(false);
            this.getModel().setValue("cdvdelay", false_str);
            this.getView().setVisible(Boolean.FALSE, "cdvdelay");
            ((FieldEdit)this.getControl("cdvestday")).setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "cdvestday");
        }

    }

    /**
     * Same pattern as changeCDSDelayView, for the cdedelay switch.
     */
    private void changeCDEDelayView(boolean show) {
        if (show) {
            ((FieldEdit)this.getControl("cdedelay")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdedelay");
        } else {
            ((FieldEdit)this.getControl("cdedelay")).setMustInput(false);
            this.getModel().setValue("cdedelay", false_str);
            this.getView().setVisible(Boolean.FALSE, "cdedelay");
        }

    }

    /**
     * Showing writes "B" to both date rules every time it runs, and changeView4CDMode re-runs on
     * cdmode, iscross, rqmode, ccdmode and crqmode changes as well as on bind, so any other date
     * choice is overwritten while cdmode is B.
     */
    private void changeCDDateView(boolean show) {
        if (show) {
            ((FieldEdit)this.getControl("cdstartdate")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdstartdate");
            this.getModel().setValue("cdstartdate", "B");
            ((FieldEdit)this.getControl("cdenddate")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "cdenddate");
            this.getModel().setValue("cdenddate", "B");
        } else {
            ((FieldEdit)this.getControl("cdstartdate")).setMustInput(false);
            this.cleanStringValueIfExist("cdstartdate");
            this.getView().setVisible(Boolean.FALSE, "cdstartdate");
            ((FieldEdit)this.getControl("cdenddate")).setMustInput(false);
            this.cleanStringValueIfExist("cdenddate");
            this.getView().setVisible(Boolean.FALSE, "cdenddate");
        }

    }

    /**
     * Hiding clears pastduration, so an item picked under an earlier mode is not saved once the
     * field goes away.
     */
    private void changePastDurationView(boolean isShow) {
        if (isShow) {
            ((FieldEdit)this.getControl("pastduration")).setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, "pastduration");
        } else {
            ((FieldEdit)this.getControl("pastduration")).setMustInput(false);
            this.cleanStringValueIfExist("pastduration");
            this.getView().setVisible(Boolean.FALSE, "pastduration");
        }

    }

    /**
     * Only the required flag changes; offsetmode and offsetseq stay visible and keep their values
     * in every mode.
     */
    private void changeOffsetMustInput(boolean isMust) {
        if (isMust) {
            ((FieldEdit)this.getControl("offsetmode")).setMustInput(true);
            ((FieldEdit)this.getControl("offsetseq")).setMustInput(true);
        } else {
            ((FieldEdit)this.getControl("offsetmode")).setMustInput(false);
            ((FieldEdit)this.getControl("offsetseq")).setMustInput(false);
        }

    }

    /**
     * Only fields holding a non-empty string are set to null, so fields that are already empty are
     * not written.
     */
    private void cleanStringValueIfExist(String... fieldNames) {
        DynamicObject modelData = this.getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            String fieldValue = modelData.getString(fieldName);
            if (!HRStringUtils.isEmpty(fieldValue)) {
                this.getModel().setValue(fieldName, null);
            }
        }

    }

    /**
     * Reads the value as a string only to test for presence, then writes zero rather than null, so
     * a cleared percent reads back as zero, not empty.
     */
    private void cleanBigDecimalValueIfExist(String... fieldNames) {
        DynamicObject modelData = this.getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            String fieldValue = modelData.getString(fieldName);
            if (!HRStringUtils.isEmpty(fieldValue)) {
                this.getModel().setValue(fieldName, BigDecimal.ZERO);
            }
        }

    }
}
