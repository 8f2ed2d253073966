// Stand-in for the attendance base app's helpers that make the opening parameters of its pages.
package kd.wtc.wtbs.business.web;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;

public class DataBaseEditService {

    /** Opens a bill form on the record with that id (a new record when it is null). */
    public static BillShowParameter getBillShowParameter(String formId, ShowType showType, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    /** Opens the list form listFormId on the records of the bill form billFormId. */
    public static ListShowParameter getListShowParameter(String billFormId, String listFormId, ShowType showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(listFormId);
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    /** The size a list opens its records in: 960 x 580. */
    public static void setListDefaultWidthAndHeight(FormShowParameter parameter) {
        StyleCss size = new StyleCss();
        size.setWidth("960px");
        size.setHeight("580px");
        parameter.getOpenStyle().setInlineStyleCss(size);
    }
}
