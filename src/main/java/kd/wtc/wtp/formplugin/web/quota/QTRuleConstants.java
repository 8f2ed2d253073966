/*
 * String keys for the quota rule form: row operations, configuration property keys, entity form
 * ids, and ordered lists that group these keys. The item-field lists give, per configuration, the
 * reference fields that the unit check reads to collect attendance item ids. All lists come from
 * Arrays.asList or Collections.singletonList, so adding or removing elements throws
 * UnsupportedOperationException.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 定额规则常量类
 */
public interface QTRuleConstants {

    String VIEW_ROW = "viewrow";
    String ADD_ROW = "addrow";
    String COPY_ROW = "copyrow";
    String EDIT_ROW = "editrow";
    /**
     * These configuration keys serve both as property paths on the rule entity and as keys of the
     * unit check's column-name map.
     */
    String QT_GEN_CONFIG = "qtgenconfig";
    String QT_TYPE = "qttype";
    String GEN_QC = "genqc";
    String QT_USE_CONFIG = "qtuseconfig";
    String USEQC = "useqc";
    String QT_OVERDRAW = "qtoverdraw";
    String OVER_QC = "overqc";
    String QT_CARRY_DOWN = "qtcarrydown";
    String CARRY_QC = "carryqc";
    String TO_CONVERT = "toconvert";
    String IN_CONVERT = "inconvert";
    String ENTRY_DESC = "ruledesc";
    String ENTRY_ROW = "entryRow";

    String OPERATION = "operation";
    String ENTRYENTITY = "entryentity";
    String WTP_QTGENCONFIG = "wtp_qtgenconfig";
    String WTP_QTCALRULE = "wtp_qtcalrule";
    String WTP_QTRULE = "wtp_qtrule";
    String WTP_QTTYPE = "wtp_qttype";
    String WTP_QTQUALIFICATION = "wtp_qtqualification";
    String WTP_QTUSECONFIG = "wtp_qtuseconfig";
    String WTP_QTOVERDRAW = "wtp_qtoverdraw";
    String WTP_QTCARRYDOWN = "wtp_qtcarrydown";
    String ROW_INDEX = "rowIndex";

    /**
     * All eleven configuration and condition keys in a fixed order; the list below drops QT_TYPE,
     * TO_CONVERT and IN_CONVERT.
     */
    List<String> QT_RULE_ENTRY = Arrays.asList(QTRuleConstants.QT_GEN_CONFIG, QTRuleConstants.QT_TYPE, QTRuleConstants.GEN_QC,
            QTRuleConstants.QT_USE_CONFIG, QTRuleConstants.USEQC, QTRuleConstants.QT_OVERDRAW, QTRuleConstants.OVER_QC, QTRuleConstants.QT_CARRY_DOWN,
            QTRuleConstants.CARRY_QC, QTRuleConstants.TO_CONVERT, QTRuleConstants.IN_CONVERT);

    List<String> QT_RULE_ENTRY_HIS = Arrays.asList(QTRuleConstants.QT_GEN_CONFIG, QTRuleConstants.GEN_QC,
            QTRuleConstants.QT_USE_CONFIG, QTRuleConstants.USEQC, QTRuleConstants.QT_OVERDRAW, QTRuleConstants.OVER_QC, QTRuleConstants.QT_CARRY_DOWN,
            QTRuleConstants.CARRY_QC);

    List<String> F7_CUSTOM_QFILTER_EXCLUDE = Arrays.asList(QTRuleConstants.TO_CONVERT, QTRuleConstants.IN_CONVERT, QTRuleConstants.QT_TYPE);

    /**
     * Read once per row of the generation configuration's entry entity, not from the configuration
     * object itself.
     */
    List<String> QT_GEN_CONFIG_ITEM_FILE = Arrays.asList("resultattitem", "attitem", "maxattitem", "enjoyattitem", "usableattitem");
    List<String> QT_QC_ITEM_FILE = Collections.singletonList("condattitem");
    /**
     * Read directly off the configuration as "qtuseconfig.<field>.id"; the next two lists and
     * TO_CONVERT_ITEM_FILE are read the same way under their own configuration keys.
     */
    List<String> QT_USE_CONFIG_ITEM_FILE = Arrays.asList("freeze", "useduration");
    List<String> QT_OVERDRAW_ITEM_FILE = Arrays.asList("rawodvalue", "canodvalue", "odvalue", "odinvalivalue");
    List<String> QT_CARRY_DOWN_ITEM_FILE = Arrays.asList("cdduration", "cdpastduration", "departduration", "pastduration",
            "slmentattitem", "cdsalaryduration");
    List<String> TO_CONVERT_ITEM_FILE = Collections.singletonList("settlementitem");
}
