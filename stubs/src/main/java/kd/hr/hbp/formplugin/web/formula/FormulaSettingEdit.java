// Stand-in for the HR layer's formula edit base: on bind it shows the tree of calculation items and the function
// tree (functions of hbp_formulafunc less the excluded function types), both kept in the page cache, and the result
// items its hooks give; toolbar "tbmain" clicks reach the plug-in.
package kd.hr.hbp.formplugin.web.formula;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import standin.FormView;

public class FormulaSettingEdit extends HRDataBaseEdit {

    private static final String ITEM_TREE = "itemtree";
    private static final String FUNC_TREE = "functree";

    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners("tbmain");
    }

    @Override
    public void afterBindData(EventObject e) {
        initTree(ITEM_TREE, () -> getTreeNodeItemList().orElse(new ArrayList<>()), this::initItemTree);
        initTree(FUNC_TREE, this::functions, this::initFuncTree);
        ((FormView) getView()).setState("items", "resultitem", getResultItemList().orElse(new ArrayList<>()));
    }

    protected Optional<List<TreeNodeItem>> getTreeNodeItemList() {
        return Optional.empty();
    }

    protected Optional<List<ResultItem>> getResultItemList() {
        return Optional.empty();
    }

    /** The numbers of the function types the function tree leaves out. */
    protected Set<String> getExtFuncTypeNumbers() {
        return new HashSet<>();
    }

    protected void initItemTree(List<TreeNodeItem> treeNodeList, boolean isUpdateCache) {
        show(ITEM_TREE, treeNodeList, isUpdateCache);
    }

    protected void initFuncTree(List<TreeNodeItem> treeNodeCacheList, boolean isUpdateCache) {
        show(FUNC_TREE, treeNodeCacheList, isUpdateCache);
    }

    /** Hands the hook the tree's nodes from the page cache, else the nodes built now, to be cached. */
    private void initTree(String tree, Supplier<List<TreeNodeItem>> build, BiConsumer<List<TreeNodeItem>, Boolean> init) {
        String cached = getPageCache().get(tree);
        if (cached == null) {
            init.accept(build.get(), true);
        } else {
            init.accept(JSON.parseArray(cached, TreeNodeItem.class), false);
        }
    }

    private void show(String tree, List<TreeNodeItem> nodes, boolean isUpdateCache) {
        if (isUpdateCache) {
            getPageCache().put(tree, JSON.toJSONString(nodes));
        }
        ((FormView) getView()).setState("nodes", tree, nodes.stream().map(TreeNodeItem::getName).collect(Collectors.toList()));
    }

    private List<TreeNodeItem> functions() {
        List<TreeNodeItem> nodes = new ArrayList<>();
        QFilter filter = new QFilter("functype", "not in", getExtFuncTypeNumbers());
        for (DynamicObject function : new HRBaseServiceHelper("hbp_formulafunc").query("id,name", filter.toArray())) {
            nodes.add(new TreeNodeItem(function.getString("id"), function.getString("name")));
        }
        return nodes;
    }
}
