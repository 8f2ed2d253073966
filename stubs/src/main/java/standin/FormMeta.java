// Host stand-in: a form's metadata, read from forms/<id>.json on the class path (format in stubs/README.md).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

public class FormMeta {

    private static final Map<String, FormMeta> CACHE = new HashMap<>();

    final String id;
    final String entity;
    final String type;
    final JSONObject json;
    /** Field definitions by key, entry fields included, each with "entry" naming its entry when it has one. */
    final Map<String, JSONObject> fields = new LinkedHashMap<>();
    /** Non-field controls by key. */
    final Map<String, JSONObject> controls = new LinkedHashMap<>();
    MainEntityType entityType;

    private FormMeta(String id, JSONObject json) {
        this.id = id;
        this.json = json;
        this.entity = json.getString("entity") == null ? id : json.getString("entity");
        this.type = json.getString("type") == null ? "bill" : json.getString("type");
        JSONArray controlList = json.getJSONArray("controls");
        for (int i = 0; controlList != null && i < controlList.size(); i++) {
            controls.put(controlList.getJSONObject(i).getString("key"), controlList.getJSONObject(i));
        }
    }

    public static synchronized FormMeta get(String id) {
        FormMeta meta = CACHE.get(id);
        if (meta == null) {
            try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("forms/" + id + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for form " + id);
                }
                meta = new FormMeta(id, JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            CACHE.put(id, meta);
            if (meta.entity.equals(id)) {
                meta.entityType = new MainEntityType(id);
                meta.build(meta.entityType, meta.json.getJSONArray("fields"), null);
            } else {
                FormMeta entityMeta = get(meta.entity);
                meta.entityType = entityMeta.entityType;
                meta.fields.putAll(entityMeta.fields);
            }
        }
        return meta;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void build(DynamicObjectType type, JSONArray defs, String entry) {
        type.addProperty(new DynamicProperty("id", "long"));
        if (entry != null) {
            type.addProperty(new DynamicProperty("seq", "integer"));
        }
        for (int i = 0; defs != null && i < defs.size(); i++) {
            JSONObject def = defs.getJSONObject(i);
            String key = def.getString("key");
            String fieldType = def.getString("type");
            DynamicProperty property;
            if ("entry".equals(fieldType)) {
                DynamicObjectType itemType = new DynamicObjectType(key);
                build(itemType, def.getJSONArray("fields"), key);
                property = new EntryProp(key, itemType);
            } else if ("basedata".equals(fieldType)) {
                property = new BasedataProp(key, def.getString("entity"));
            } else if ("mulbasedata".equals(fieldType)) {
                property = new MulBasedataProp(key, def.getString("entity"));
            } else if ("combo".equals(fieldType) || "mulcombo".equals(fieldType)) {
                List<ValueMapItem> items = new ArrayList<>();
                JSONArray itemDefs = def.getJSONArray("items");
                for (int j = 0; itemDefs != null && j < itemDefs.size(); j++) {
                    JSONArray item = itemDefs.getJSONArray(j);
                    items.add(new ValueMapItem(item.getString(0), new LocaleString(item.getString(item.size() - 1))));
                }
                property = new ComboProp(key, fieldType, items);
            } else if ("decimal".equals(fieldType)) {
                property = new DecimalProp(key);
            } else {
                property = new FieldProp(key, fieldType == null ? "text" : fieldType);
            }
            property.setDefaultValue(def.get("default"));
            property.setDisplayName(def.getString("caption"));
            property.setDbIgnore(def.getBooleanValue("dbIgnore"));
            type.addProperty(property);
            if (entry != null) {
                def.put("entry", entry);
            }
            fields.put(key, def);
        }
    }

    public String getId() {
        return id;
    }

    public String getEntity() {
        return entity;
    }

    public JSONObject getJson() {
        return json;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    /** The plug-in classes of the edit form, or of the list form when list is true. */
    List<String> plugins(boolean list) {
        JSONArray names = json.getJSONArray(list ? "listPlugins" : "plugins");
        return names == null ? new ArrayList<>() : names.toJavaList(String.class);
    }

    List<String> listColumns() {
        JSONArray names = json.getJSONArray("listColumns");
        return names == null ? null : names.toJavaList(String.class);
    }

    /** The operation an operate key runs: {"type": ..., "entry": ...}; by default the key names its own type. */
    JSONObject operation(String key) {
        JSONObject operations = json.getJSONObject("operations");
        Object def = operations == null ? null : operations.get(key);
        if (def instanceof JSONObject) {
            return (JSONObject) def;
        }
        JSONObject op = new JSONObject();
        op.put("type", def == null ? key : def.toString());
        return op;
    }
}
