// Host stand-in: an open form. It builds the model from the form's metadata, creates the plug-ins the metadata
// names, fires their events in the platform's order and records what the user sees.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;

public class FormView implements IFormView {

    static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static int pageCount;
    private static final String[] SAVE_TYPES = {"save", "submit", "audit", "unsubmit", "unaudit", "saveandnew", "submitandaudit", "confirmchange", "confirmchangenoaudit"};
    /** The control class a field or control type of the metadata gets; other types get a plain control. */
    private static final Map<String, String> CONTROL_CLASSES = new HashMap<>();

    static {
        CONTROL_CLASSES.put("combo", "kd.bos.form.field.ComboEdit");
        CONTROL_CLASSES.put("mulcombo", "kd.bos.form.field.MulComboEdit");
        CONTROL_CLASSES.put("basedata", "kd.bos.form.field.BasedataEdit");
        CONTROL_CLASSES.put("date", "kd.bos.form.field.DateEdit");
        CONTROL_CLASSES.put("mulbasedata", "kd.bos.form.field.MulBasedataEdit");
        CONTROL_CLASSES.put("entry", "kd.bos.form.control.EntryGrid");
        CONTROL_CLASSES.put("field", "kd.bos.form.field.FieldEdit");
        CONTROL_CLASSES.put("control", "kd.bos.form.control.Control");
        CONTROL_CLASSES.put("targetcondition-control", "kd.bos.ext.hr.ruleengine.controls.TargetCondition");
        CONTROL_CLASSES.put("button-control", "kd.bos.form.control.Button");
        CONTROL_CLASSES.put("toolbar-control", "kd.bos.form.control.Toolbar");
        CONTROL_CLASSES.put("panel-control", "kd.bos.form.container.Container");
        CONTROL_CLASSES.put("custom-control", "kd.bos.form.control.CustomControl");
        CONTROL_CLASSES.put("billlist-control", "kd.bos.list.BillList");
        CONTROL_CLASSES.put("label-control", "kd.bos.form.control.Label");
    }

    protected final FormMeta meta;
    final FormShowParameter parameter;
    final DataModel model;
    final FormView parent;
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    /** Controls added at run time (key, "parent"), beside those of the metadata. */
    private final Map<String, JSONObject> runtimeControls = new HashMap<>();
    private final Map<String, Map<String, Object>> states = new TreeMap<>();
    final List<String> messages = new ArrayList<>();
    final List<FormView> children = new ArrayList<>();
    /** The lists the form's list controls show, by control key. */
    final Map<String, ListView> lists = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    Object returnData;
    boolean closed;
    /** A confirm box waiting for the user's answer: its message and what yes and no do. */
    Object[] pendingConfirm;
    /** A lookup list open on a field: its key, row, parameter and listed records. */
    Object[] pendingLookup;

    protected FormView(FormShowParameter parameter, FormView parent, boolean list) {
        this.meta = FormMeta.get(parameter.getFormId());
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(meta.getId() + "-" + (++pageCount));
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (parameter.getAppId() == null) {
            parameter.setAppId(meta.getJson().getString("app"));
        }
        PAGES.put(parameter.getPageId(), this);
        for (String className : meta.plugins(list)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs();
        fire(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> container : metas.getItems()) {
            for (Object item : (List<?>) container.get("items")) {
                addRuntimeControl((String) ((Map<?, ?>) item).get("key"), (String) container.get("id"));
            }
        }
        GetEntityTypeEventArgs entityType = new GetEntityTypeEventArgs(meta.getEntityType());
        fire(p -> p.getEntityType(entityType));
        MainEntityType type = entityType.getNewEntityType() == null ? meta.getEntityType() : entityType.getNewEntityType();
        this.model = "bill".equals(meta.type) ? new BillModel(this, type) : new DataModel(this, type);
    }

    /** Opens a form by id: a new record when pkId is null, else the stored record with that id. */
    public static FormView open(String formId, Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return open(parameter, null);
    }

    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = new FormView(parameter, parent, false);
        view.start();
        return view;
    }

    void start() {
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        fire(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            closed = true;
            PAGES.remove(getPageId());
            if (parent != null) {
                parent.showErrorNotification(preOpen.getCancelMessage());
            }
            return;
        }
        if (parameter.getStatus() == null) {
            parameter.setStatus(parameter.getPkId() == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        }
        fire(p -> p.registerListener(new EventObject(this)));
        if (parameter.getPkId() != null) {
            model.load(parameter.getPkId());
            fire(p -> p.afterLoadData(new EventObject(this)));
        } else {
            createNewData();
        }
        bind();
        meta.controls.forEach((key, def) -> {
            if ("billlist".equals(def.getString("type")) && def.getString("billFormId") != null) {
                getControl(key);
            }
        });
    }

    /** A new record: the model creates it, then the plug-ins hear afterCreateNewData from the model. */
    private void createNewData() {
        model.createNewData();
        fire(p -> p.afterCreateNewData(new EventObject(model)));
    }

    /** A new record whose main org ("mainOrg" in the metadata) changes is created anew for that org. */
    boolean renewsOn(String key) {
        if (parameter.getPkId() != null || !key.equals(meta.json.getString("mainOrg"))) {
            return false;
        }
        Object org = model.getDataEntity().get(key);
        model.createNewData();
        model.getDataEntity().set(key, org);
        fire(p -> p.afterCreateNewData(new EventObject(model)));
        bind();
        return true;
    }

    protected void bind() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    public FormMeta getMeta() {
        return meta;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormView> getChildren() {
        return children;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    // ---- what the user sees of controls

    public void setState(String category, String key, Object value) {
        states.computeIfAbsent(category, k -> new TreeMap<>()).put(key, value);
    }

    /** A control's state in a category (visible, enabled, mustinput, ...), falling back to its metadata. */
    public Object getState(String category, String key) {
        Map<String, Object> values = states.get(category);
        if (values != null && values.containsKey(key)) {
            return values.get(key);
        }
        JSONObject def = definition(key);
        return def == null ? null : def.get("mustinput".equals(category) ? "mustInput" : category);
    }

    private JSONObject definition(String key) {
        JSONObject def = meta.fields.get(key);
        return def != null ? def : meta.controls.containsKey(key) ? meta.controls.get(key) : runtimeControls.get(key);
    }

    private void addRuntimeControl(String key, String parentKey) {
        JSONObject def = runtimeControls.computeIfAbsent(key, k -> new JSONObject());
        def.put("key", key);
        def.put("parent", parentKey);
    }

    /** Makes run-time controls known by key, in the container that holds them. */
    @Override
    public void createControlIndex(List<Control> items) {
        String parentKey = null;
        for (Control control : controls.values()) {
            parentKey = control instanceof Container && ((Container) control).getItems() == items ? control.getKey() : parentKey;
        }
        for (Control item : items) {
            addRuntimeControl(item.getKey(), parentKey);
        }
    }

    /** Whether a control shows: its own flag and that of each panel it sits in ("parent" in the metadata). */
    public boolean isVisible(String key) {
        if (Boolean.FALSE.equals(getState("visible", key))) {
            return false;
        }
        JSONObject def = definition(key);
        return def == null || def.getString("parent") == null || isVisible(def.getString("parent"));
    }

    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(getState("enabled", key));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            setState("visible", key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            setState("enabled", key, enable);
        }
    }

    /** Enables or disables cells of one entry row: the state "enabled" of "key[row]". */
    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            setState("enabled", key + "[" + row + "]", enable);
        }
    }

    /** The status the form shows in: the status of its opening parameter. */
    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(key);
            fire(p -> p.onGetControl(args));
            control = args.getControl();
        }
        if (control == null) {
            JSONObject def = definition(key);
            if (def == null) {
                return null;
            }
            String type = meta.fields.containsKey(key) ? def.getString("type") : def.getString("type") + "-control";
            String className = def.getString("class") != null ? def.getString("class")
                    : CONTROL_CLASSES.getOrDefault(type, CONTROL_CLASSES.get(meta.fields.containsKey(key) ? "field" : "control"));
            try {
                control = (Control) Class.forName(className).getConstructor(String.class, IFormView.class).newInstance(key, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create control " + key, e);
            }
            controls.put(key, control);
        }
        return (T) control;
    }

    // ---- messages and forms

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    /** A tip that shows for delay milliseconds. */
    @Override
    public void showTipNotification(String message, Integer delay) {
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success: " + message);
    }

    @Override
    public void showMessage(String message) {
        messages.add("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        messages.add("confirm (" + options + "): " + message);
    }

    /** Shows a confirm box whose answer goes to the listener's plug-in as a MessageBoxClosedEvent. */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Consumer<MessageBoxResult> answer = result -> listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
        confirm(message + " (" + options + ")", () -> answer.accept(MessageBoxResult.Yes),
                () -> answer.accept(options == MessageBoxOptions.YesNo ? MessageBoxResult.No : MessageBoxResult.Cancel));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    /** Shows a confirm box that waits for answer(yes). */
    void confirm(String message, Runnable onYes, Runnable onNo) {
        messages.add("confirm: " + message);
        pendingConfirm = new Object[]{message, onYes, onNo};
    }

    /** The user's answer to the confirm box waiting on this form: yes (Yes or OK), else no (No or Cancel). */
    public void answer(boolean yes) {
        if (pendingConfirm == null) {
            throw new IllegalStateException("no confirm box is waiting");
        }
        Runnable action = (Runnable) pendingConfirm[yes ? 1 : 2];
        pendingConfirm = null;
        if (action != null) {
            action.run();
        }
    }

    // ---- clicks

    /** Clicks a control: its click listeners hear before-click and, unless one cancels, the click, then the operation it runs ("operation" in the metadata). */
    public void click(String key) {
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.beforeClick(before);
        }
        if (!before.isCancel()) {
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                listener.click(new EventObject(control));
            }
            if (definition(key).getString("operation") != null) {
                invokeOperation(definition(key).getString("operation"));
            }
        }
    }

    /**
     * Clicks a toolbar item: the toolbar's listeners hear before-item-click and, unless one cancels, the item click;
     * then the operation the item runs ("items" of the toolbar in the metadata: [itemKey, operationKey]) is invoked.
     */
    public void clickItem(String toolbarKey, String itemKey) {
        Toolbar toolbar = getControl(toolbarKey);
        String operationKey = null;
        JSONArray items = definition(toolbarKey).getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (itemKey.equals(items.getJSONArray(i).getString(0)) && items.getJSONArray(i).size() > 1) {
                operationKey = items.getJSONArray(i).getString(1);
            }
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, operationKey);
        for (ItemClickListener listener : new ArrayList<>(toolbar.getItemClickListeners())) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (ItemClickListener listener : new ArrayList<>(toolbar.getItemClickListeners())) {
            listener.itemClick(new ItemClickEvent(toolbar, itemKey, operationKey));
        }
        if (operationKey != null) {
            invokeOperation(operationKey);
        }
    }

    /** Clicks the hyperlink of an entry cell (of a field, or of a column control whose "parent" is the grid): the listeners of the entry's grid hear it. */
    public void clickHyperLink(String field, int row) {
        EntryGrid grid = getControl(meta.fields.containsKey(field) ? model.entryOf(field) : definition(field).getString("parent"));
        for (HyperLinkClickListener listener : new ArrayList<>(grid.getHyperLinkClickListeners())) {
            listener.hyperLinkClick(new HyperLinkClickEvent(grid, field, row));
        }
    }

    /** The script of a custom control sends an event: every plug-in hears it. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        fire(p -> p.customEvent(args));
    }

    /**
     * Shows a child form; one shown in a container takes the place of the form that sat there. A lookup list
     * (ListShowParameter) lists the records of its bill form for a pick that goes to its close callback; another list
     * parameter naming a bill form opens the list of that entity.
     */
    @Override
    public void showForm(FormShowParameter showParameter) {
        FormView shown = PAGES.get(showParameter.getPageId());
        if (shown != null) {
            // a form open under that page id (its tab) is shown again
            shown.messages.add("shown again");
            return;
        }
        if (showParameter instanceof ListShowParameter && ((ListShowParameter) showParameter).isLookUp()) {
            ListShowParameter list = (ListShowParameter) showParameter;
            showLookup(list.getCloseCallBack().getActionId(), -1, list, ListView.lookup(list.getBillFormId(), java.util.Collections.emptyList(), list));
            return;
        }
        if (showParameter instanceof ListShowParameter && ((ListShowParameter) showParameter).getBillFormId() != null) {
            showParameter.setFormId(((ListShowParameter) showParameter).getBillFormId());
            children.add(ListView.openList(showParameter, this));
            return;
        }
        if (showParameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            closeIn(showParameter.getOpenStyle().getTargetKey());
        }
        // the parameters reach the child as the platform hands them over: a date as text
        showParameter.getCustomParams().replaceAll((key, value) -> value instanceof java.util.Date
                ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value);
        FormView child = showParameter instanceof ListShowParameter ? ListView.openList(showParameter, this) : open(showParameter, this);
        if (!child.closed) {
            children.add(child);
        }
    }

    /** The client proxy: its actions show as messages; a slide panel ("showSlideBill") opens its form with its params. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        IClientViewProxy proxy = (action, value) -> {
            messages.add("client action " + action + ": " + Values.describe(value));
            if ("showSlideBill".equals(action)) {
                FormShowParameter slide = new FormShowParameter();
                slide.setFormId((String) ((Map<String, Object>) value).get("formId"));
                slide.setCustomParams((Map<String, Object>) ((Map<String, Object>) value).get("params"));
                showForm(slide);
            }
        };
        return type == IClientViewProxy.class ? (T) proxy : null;
    }

    @Override
    public void showLoading(LocaleString tip) {
        setState("loading", "form", true);
    }

    @Override
    public void hideLoading() {
        setState("loading", "form", false);
    }

    /** Drops the child forms shown in a container, as removing or refilling the container does (no callback). */
    public void closeIn(String containerKey) {
        for (FormView child : children) {
            if (!child.closed && child.parameter.getOpenStyle().getShowType() == ShowType.InContainer
                    && containerKey.equals(child.parameter.getOpenStyle().getTargetKey())) {
                child.closed = true;
                PAGES.remove(child.getPageId());
            }
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }

            @Override
            public Map<String, String> getAll() {
                return new HashMap<>(cache);
            }
        };
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    /** The open form of a page id, as the session knows it; null when none is open. */
    public static FormView page(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    /** Replaces a control's metadata at run time: shown as its state "metadata". */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        setState("metadata", key, config);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    // ---- operations

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        JSONObject operation = meta.operation(operateKey);
        String type = operation.getString("type");
        FormOperate operate = "saveandnew".equals(type) ? new SaveAndNew(operateKey, this) : new AbstractOperate(operateKey, type, this);
        operate.setOption(option);
        if (this instanceof ListView) {
            operate.setListSelectedData(((ListView) this).getSelectedRows());
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return result;
        }
        if (!operate.getOption().getVariables().isEmpty()) {
            messages.add("operation " + operateKey + " carries " + operate.getOption().getVariables());
        }
        run(type, operation, result);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        if ("saveandnew".equals(type) && result.isSuccess()) {
            parameter.setPkId(null);
            createNewData();
            bind();
        }
        return result;
    }

    private void run(String type, JSONObject operation, OperationResult result) {
        if (java.util.Arrays.asList(SAVE_TYPES).contains(type)) {
            String missing = missingInput();
            if (missing != null) {
                result.setSuccess(false);
                result.setMessage("Please fill in \"" + missing + "\".");
                showErrorNotification(result.getMessage());
                return;
            }
            setStatus("submit".equals(type) ? "B" : "audit".equals(type) || "submitandaudit".equals(type) ? "C"
                    : "unsubmit".equals(type) || "unaudit".equals(type) ? "A" : null);
            if (!"dynamic".equals(meta.type)) {
                long id = Store.get().save(model.getDataEntity());
                parameter.setPkId(id);
                result.getSuccessPkIds().add(id);
            }
            model.setDataChanged(false);
        } else if ("delete".equals(type)) {
            result.setSuccess(this instanceof ListView ? deleteSelected(result.getSuccessPkIds())
                    : parameter.getPkId() != null && Store.get().delete(meta.getEntity(), parameter.getPkId()));
        } else if ("enable".equals(type) || "disable".equals(type)) {
            result.setSuccess(enableSelected("enable".equals(type) ? "1" : "0"));
        } else if ("refresh".equals(type)) {
            if (this instanceof ListView) {
                ((ListView) this).refresh();
            } else if (parameter.getPkId() != null) {
                model.load(parameter.getPkId());
                fire(p -> p.afterLoadData(new EventObject(this)));
                bind();
            } else if ("dynamic".equals(meta.type)) {
                createNewData();
                bind();
            }
        } else if ("close".equals(type)) {
            close();
        } else if ("newentry".equals(type)) {
            model.createNewEntryRow(operation.getString("entry"));
        } else if ("deleteentry".equals(type)) {
            String entry = operation.getString("entry");
            int[] rows = (int[]) getState("selected", entry);
            if (rows != null && rows.length > 0) {
                model.deleteEntryRows(entry, rows);
                setState("selected", entry, new int[0]);
            }
        }
    }

    /** A list deletes its selected rows, adding the ids of those deleted to the list given; a form has none. */
    protected boolean deleteSelected(List<Object> deletedIds) {
        return false;
    }

    /** A list enables or disables its selected rows; a form has none. */
    protected boolean enableSelected(String enable) {
        return false;
    }

    private void setStatus(String status) {
        if (status != null && model.getDataEntity().containsProperty("status")) {
            model.getDataEntity().set("status", status);
        }
    }

    /** The caption of the first shown field of the record that must be filled in and is empty. */
    private String missingInput() {
        for (IDataEntityProperty property : model.getDataEntityType().getProperties()) {
            String key = property.getName();
            if (property instanceof EntryProp || !Boolean.TRUE.equals(getState("mustinput", key)) || !isVisible(key)) {
                continue;
            }
            Object value = model.getDataEntity().get(key);
            if (value == null || "".equals(value.toString().trim())) {
                JSONObject def = meta.fields.get(key);
                return def.getString("caption") == null ? key : def.getString("caption");
            }
        }
        return null;
    }

    /** Closes the form: before-closed, a confirm box when the record has unsaved changes, then the parent's callback. */
    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(event));
        if (event.isCancel()) {
            return;
        }
        if (event.isCheckDataChange() && !"dynamic".equals(meta.type) && !(this instanceof ListView) && model.getDataChanged()) {
            confirm("The data has changed. Close without saving?", this::closeNow, null);
            return;
        }
        closeNow();
    }

    void closeNow() {
        closed = true;
        fire(p -> p.pageRelease(new EventObject(this)));
        PAGES.remove(getPageId());
        lists.values().forEach(FormView::closeNow);
        if (parent != null) {
            parent.callBack(parameter.getCloseCallBack(), returnData);
        }
    }

    /** Hands data back to the plug-in that the close callback names. */
    void callBack(CloseCallBack callBack, Object data) {
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        fire(p -> {
            if (p.getClass().getName().equals(callBack.getClassName())) {
                p.closedCallBack(event);
            }
        });
    }

    // ---- base data lookups (F7)

    /** The user moves to a row of the entry that holds the field (row -1: stays where it is). */
    public void focus(String key, int row) {
        String entry = model.entryOf(key);
        if (entry != null && row >= 0) {
            model.focus(entry, row);
        }
    }

    /** Opens the lookup list of a base data field: the listeners filter or cancel it, the store lists its records. */
    public boolean openLookup(String key, int row) {
        focus(key, row);
        BasedataEdit control = getControl(key);
        BasedataProp property = (BasedataProp) model.getProperty(key);
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("bos_listf7");
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, property, lookup);
        for (BeforeF7SelectListener listener : new ArrayList<>(control.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return false;
        }
        showLookup(key, row, lookup, ListView.lookup(property.getBaseEntityId(), event.getCustomQFilters(), lookup));
        return true;
    }

    /** Shows a lookup list of records for a pick under that key. */
    private void showLookup(String key, int row, ListShowParameter lookup, List<DynamicObject> rows) {
        pendingLookup = new Object[]{key, row, lookup, rows};
        messages.add("lookup " + key + (lookup.getCaption() == null ? "" : " (" + lookup.getCaption() + ")") + ": " + Values.format(rows));
    }

    /** The user enters a value in a field (in that entry row, when row >= 0): the plug-ins hear before-set-item-value, then the model takes it. */
    public void enter(String key, Object value, int row) {
        focus(key, row);
        BeforeSetItemValueEventArgs args = new BeforeSetItemValueEventArgs(model.getProperty(key), value);
        fire(p -> p.beforeSetItemValue(args));
        model.setValue(key, value, row);
    }

    /** Picks records in the lookup of a field (opening it when it is not open, or the list a plug-in shows instead) and returns them to the form. */
    public boolean pick(String key, int row, Object... ids) {
        focus(key, row);
        if (pendingLookup == null || !key.equals(pendingLookup[0]) || row >= 0 && row != (Integer) pendingLookup[1]) {
            pendingLookup = null;
            openLookup(key, row);
        }
        if (pendingLookup == null || !key.equals(pendingLookup[0])) {
            return false;
        }
        Object[] lookup = pendingLookup;
        pendingLookup = null;
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (Object id : ids) {
            boolean listed = false;
            for (Object record : (List<?>) lookup[3]) {
                listed |= DataModel.same(((DynamicObject) record).getPkValue(), Long.valueOf(id.toString()));
            }
            if (!listed) {
                messages.add("error: #" + id + " is not in the lookup list of " + key);
                return false;
            }
            selected.add(new ListSelectedRow(Long.valueOf(id.toString())));
        }
        ListShowParameter parameter = (ListShowParameter) lookup[2];
        if (parameter.getCloseCallBack() != null) {
            callBack(parameter.getCloseCallBack(), selected);
        } else {
            Object[] pks = selected.getPrimaryKeyValues();
            enter(key, pks.length == 0 ? null : model.getProperty(key) instanceof MulBasedataProp ? pks : pks[0], (Integer) lookup[1]);
            BasedataEdit control = getControl(key);
            for (AfterF7SelectListener listener : new ArrayList<>(control.getAfterF7SelectListeners())) {
                listener.afterF7Select(new AfterF7SelectEvent(control, selected.get(0)));
            }
        }
        return true;
    }

    // ---- the runner's view of the form

    /** Everything the user sees, by name: field values, entry cells and control states. */
    public Map<String, String> snapshot() {
        Map<String, String> seen = new LinkedHashMap<>();
        DynamicObject record = model.getDataEntity();
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                int i = 0;
                for (DynamicObject row : record.getDynamicObjectCollection(property.getName())) {
                    for (IDataEntityProperty cell : row.getDataEntityType().getProperties()) {
                        Object value = row.get(cell.getOrdinal());
                        if (cell instanceof EntryProp) {
                            List<String> subRows = new ArrayList<>();
                            ((List<?>) value).forEach(subRow -> subRows.add("{" + Values.describe(subRow) + "}"));
                            seen.put(property.getName() + "[" + i + "]." + cell.getName(), subRows.toString());
                        } else if (!"id".equals(cell.getName()) && !"seq".equals(cell.getName())) {
                            seen.put(property.getName() + "[" + i + "]." + cell.getName(), Values.format(value));
                        }
                    }
                    i++;
                }
                seen.put(property.getName() + " rows", String.valueOf(i));
            } else if (!"id".equals(property.getName()) || record.getPkValue() != null) {
                seen.put(property.getName(), Values.format(record.get(property.getOrdinal())));
            }
        }
        for (Map.Entry<String, Map<String, Object>> category : states.entrySet()) {
            for (Map.Entry<String, Object> state : category.getValue().entrySet()) {
                Object value = state.getValue();
                seen.put(category.getKey() + " " + state.getKey(), value instanceof int[] ? java.util.Arrays.toString((int[]) value) : Values.format(value));
            }
        }
        if (returnData != null) {
            seen.put("returned to parent", Values.describe(returnData));
        }
        seen.put("form status", String.valueOf(parameter.getStatus()));
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            seen.put("shown in", parameter.getOpenStyle().getTargetKey());
        } else if (parameter.getOpenStyle().getShowType() != null) {
            seen.put("shown as", parameter.getOpenStyle().getShowType() + (parameter.getCaption() == null ? "" : ": " + parameter.getCaption()));
        }
        if (parameter.getOpenStyle().getInlineStyleCss() != null) {
            seen.put("size", parameter.getOpenStyle().getInlineStyleCss().toString());
        }
        if (plugins.isEmpty()) {
            // a form of another app shows what it was opened with
            new TreeMap<>(parameter.getCustomParams()).forEach((key, value) -> seen.put("param " + key, Values.format(value)));
        }
        for (Map.Entry<String, String> entry : new TreeMap<>(cache).entrySet()) {
            seen.put("cache " + entry.getKey(), Values.format(entry.getValue()));
        }
        return seen;
    }
}
