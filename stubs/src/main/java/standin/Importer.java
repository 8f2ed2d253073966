// Host stand-in: the HR layer's import of rows from a data file, run from an open form (a list) through the import
// plug-ins that the metadata of its bill form names ("importPlugins"). Its steps and the file format are in stubs/README.md.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class Importer {

    private final FormView page;
    private final String entity;
    private final ImptPluginContext context;
    private final List<HRImportPlugin> plugins = new ArrayList<>();

    private Importer(FormView page, String importType) {
        this.page = page;
        this.entity = page instanceof ListView ? ((ListView) page).getBillFormId() : page.getMeta().getId();
        this.context = new ImptPluginContext(importType);
        JSONArray names = FormMeta.get(entity).getJson().getJSONArray("importPlugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                plugins.add((HRImportPlugin) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create import plug-in " + names.getString(i), e);
            }
        }
    }

    /** Imports the rows of a sheet of the file into the bill form of the page, as a template of the import type does. */
    public static void run(FormView page, String importType, String file, String sheet) throws IOException {
        // Rows come from a UTF-8 JSON object whose keys are sheet names, each holding an array of
        // rows, in place of the spreadsheet file that the platform's import reads.
        JSONObject sheets = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Feature.OrderedField);
        run(page, importType, sheet, sheets.getJSONArray(sheet));
    }

    /** Imports rows ([{entity: {field: value}}]) as the rows of a sheet. */
    public static void run(FormView page, String importType, String sheet, JSONArray rows) {
        new Importer(page, importType).run(sheet, rows);
    }

    private void fire(Consumer<HRImportPlugin> event) {
        plugins.forEach(event);
    }

    private void show(String message) {
        page.messages.add("import: " + message);
    }

    private void run(String sheet, JSONArray rows) {
        List<QFilter> templateFilters = new ArrayList<>(Arrays.asList(new QFilter("entity", "=", entity)));
        BeforeShowTemplateSelectListEventArgs templates = new BeforeShowTemplateSelectListEventArgs(templateFilters);
        fire(p -> p.beforeShowTemplateSelectList(templates));
        List<String> offered = new ArrayList<>();
        Store.get().query("hies_impttemplate", templates.getqFilterList(), "number")
                .forEach(t -> offered.add(t.getString("number") + " (" + t.getString("importtype") + ")"));
        show("start page offers templates " + offered);
        AfterLoadStartPageEventArgs startPage = new AfterLoadStartPageEventArgs(context, page.getPageId());
        fire(p -> p.afterLoadStartPage(startPage));
        show("start page parameters " + startPage.getExtParams() + ", model view choice " + (startPage.isEnableSelectModelView() ? "shown" : "hidden")
                + ", model item choice " + (startPage.isEnableSelectModelItem() ? "shown" : "hidden"));

        AfterInitContextArgs settings = new AfterInitContextArgs();
        fire(p -> p.afterInitContext(settings));
        show(context.getImporttype() + " import of " + entity + ": operation standard expense " + settings.getCallopStandExpense()
                + ", sequence in store " + settings.isEnableSequenceInstore() + ", validate batch size " + settings.getCusValidateBatchSize()
                + ", queue size " + settings.getCusQueueSize());

        List<ExportHeaderWriterFormat> header = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            for (Map.Entry<String, Object> part : rows.getJSONObject(i).entrySet()) {
                for (String field : ((JSONObject) part.getValue()).keySet()) {
                    if (header.stream().noneMatch(h -> h.getEntityId().equals(part.getKey()) && h.getFieldKey().equals(field))) {
                        header.add(new ExportHeaderWriterFormat(part.getKey(), field));
                    }
                }
            }
        }
        fire(p -> p.beforeCreateHeaderColumn(new BeforeCreateHeaderColumnEventArgs(context, header)));
        show("header " + header);

        List<ImportBillData> billDatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject data = new JSONObject(true);
            for (ExportHeaderWriterFormat column : header) {
                JSONObject part = rows.getJSONObject(i).getJSONObject(column.getEntityId());
                if (part != null && part.containsKey(column.getFieldKey())) {
                    data.computeIfAbsent(column.getEntityId(), k -> new JSONObject(true));
                    data.getJSONObject(column.getEntityId()).put(column.getFieldKey(), part.get(column.getFieldKey()));
                }
            }
            billDatas.add(new ImportBillData(data, entity, sheet, i + 2, i + 2));
        }
        fire(p -> p.afterParseBillData(new AfterParseBillDataEventArgs(context)));

        Map<ValidatorEnum, AbstractValidateHandler> validators = new EnumMap<>(ValidatorEnum.class);
        fire(p -> p.beforeInitValidator(new BeforeInitValidatorEventArgs(context, validators)));
        fire(p -> p.beforeValidate(new BeforeValidateEventArgs(context, billDatas)));
        ImportLog log = new ImportLog();
        billDatas.removeIf(billData -> !resolve(billData, log));
        validators.values().forEach(validator -> validator.validate(billDatas, log));
        log.getRowLogs().forEach(error -> show("row error " + error));

        Map<String, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (ImportBillData billData : billDatas) {
            for (String entityId : billData.getData().keySet()) {
                groups.computeIfAbsent(entityId, k -> new ArrayList<>()).add(load(entityId, billData.getData().getJSONObject(entityId)));
            }
        }
        List<DynamicObject[]> listDys = new ArrayList<>();
        groups.values().forEach(group -> listDys.add(group.toArray(new DynamicObject[0])));
        fire(p -> p.afterLoadEntity(new AfterLoadEntityEventArgs(context, listDys)));
        if (listDys.isEmpty()) {
            show("nothing to save");
            return;
        }
        save(listDys, billDatas, settings);
    }

    /**
     * Finds the base data that a row names by number (the current version of an entity that keeps versions) or id; a row
     * naming a record that is missing or filtered out is rejected.
     */
    private boolean resolve(ImportBillData billData, ImportLog log) {
        for (String entityId : billData.getData().keySet()) {
            JSONObject part = billData.getData().getJSONObject(entityId);
            for (String field : part.keySet()) {
                Object property = FormMeta.get(entityId).getEntityType().getProperty(field);
                JSONObject ref = part.get(field) instanceof JSONObject ? part.getJSONObject(field) : null;
                if (!(property instanceof BasedataProp) || ref == null) {
                    continue;
                }
                String baseEntity = ((BasedataProp) property).getBaseEntityId();
                String key = ref.containsKey("id") ? "id" : "number";
                List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter(key, "=", ref.get(key))));
                if ("number".equals(key) && FormMeta.get(baseEntity).getEntityType().getProperty("iscurrentversion") != null) {
                    filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
                }
                AfterQueryRefBdEventArgs found = new AfterQueryRefBdEventArgs(Store.get().query(baseEntity, filters, null));
                fire(p -> p.afterQueryRefBd(found));
                if (found.getDatas().isEmpty()) {
                    log.writeRowLog(new ImportRowErrorLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            entityId + "." + field + ": no usable " + baseEntity + " " + ref.get(key), log));
                    return false;
                }
                ref.put("id", found.getDatas().get(0).getPkValue());
            }
        }
        return true;
    }

    /** The record a row's values make: the stored record its "id" names with the values set, else a new one. */
    private static DynamicObject load(String entityId, JSONObject part) {
        DynamicObject record = part.get("id") == null ? null : Store.get().load(entityId, part.get("id"));
        if (record == null) {
            record = new DynamicObject(FormMeta.get(entityId).getEntityType());
        }
        for (String field : part.keySet()) {
            Object value = part.get(field);
            record.set(field, value instanceof JSONObject ? ((JSONObject) value).get("id") : value);
        }
        return record;
    }

    /** Saves the records in batches of the queue size, each record through the operation its entity gets. */
    private void save(List<DynamicObject[]> listDys, List<ImportBillData> billDatas, AfterInitContextArgs settings) {
        int size = settings.getCusQueueSize() == null ? billDatas.size() : Integer.parseInt(settings.getCusQueueSize());
        for (int from = 0; from < billDatas.size(); from += size) {
            int to = Math.min(from + size, billDatas.size());
            Map<String, String> submitOPs = new LinkedHashMap<>();
            Map<String, OperateOption> options = new LinkedHashMap<>();
            List<Object> objects = new ArrayList<>();
            for (DynamicObject[] group : listDys) {
                String entityId = group[0].getDataEntityType().getName();
                submitOPs.put(entityId, "save");
                options.put(entityId, OperateOption.create());
                objects.addAll(Arrays.asList(group).subList(Math.min(from, group.length), Math.min(to, group.length)));
            }
            show("batch of rows " + billDatas.get(from).getStartIndex() + "-" + billDatas.get(to - 1).getEndIndex());
            BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs(context, submitOPs, objects.toArray(),
                    options, new ArrayList<>(billDatas.subList(from, to)));
            fire(p -> p.beforeCallOperation(call));
            submitOPs.forEach((entityId, op) -> {
                String type = FormMeta.get(entityId).operation(op).getString("type");
                show("operation " + op + " (" + type + ") on " + entityId + ", options " + options.get(entityId).getVariables());
                for (Object object : objects) {
                    DynamicObject record = (DynamicObject) object;
                    if (record.getDataEntityType().getName().equals(entityId) && Arrays.asList("save", "submit").contains(type)) {
                        if ("submit".equals(type) && record.containsProperty("status")) {
                            record.set("status", "B");
                        }
                        Store.get().save(record);
                    }
                }
            });
        }
    }
}
