/*
 * Anonymizes the privacy fields of every configured entity for a batch of data subjects, then
 * reports completion. anonymize loads the privacy configuration grouped by entity, along with a
 * map from each config entry id to its anonymization rule. It then queries each entity's rows for
 * the subjects, rewrites the configured fields through rule handlers and saves all entities in one
 * transaction. Last, it reports as completed every subject with no row failures. The rule map and
 * the error set are created for each call and filled by the helpers, so the single shared instance
 * keeps no state between calls.
 */
package kd.wtc.wtp.formplugin.web.privacy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.privacy.rule.IPrivacyRule;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class WTCAnonymousService {
    private static final Log LOG = LogFactory.getLog(WTCAnonymousService.class);

    /**
     * The instance is created when the holder class is first loaded, which happens on the first
     * call here.
     */
    public static WTCAnonymousService getInstance() {
        return WTCAnonymousServiceInstance.singleton;
    }

    /**
     * Returns config entries keyed by entity number. As a side effect it fills anonymousRuleMap,
     * mapping each entry's pk to the rule of the relation record that holds it, so all entries of
     * one relation share one rule. With no relations it returns an empty map; anonymize then saves
     * nothing but still reports every subject as completed.
     */
    private Map<String, List<DynamicObject>> getPrivacySaveConfig(String bizAppId,
                                                                  Map<Long, DynamicObject> anonymousRuleMap,
                                                                  String dataSubjectIdType) {
        Map<String, List<DynamicObject>> entity2ConfigMap = Maps.newHashMapWithExpectedSize(16);
        //查询pdm配置的实体及脱敏规则
        DynamicObject[] privacyRelations = HRCSMServiceImpl.getInstance().getPrivacyRelation(bizAppId, dataSubjectIdType);
        if (null == privacyRelations || privacyRelations.length == 0) {
            LOG.warn("隐私对象没有配置");
            return entity2ConfigMap;
        }
        for (DynamicObject mainDy : privacyRelations) {
            DynamicObjectCollection entityentry = mainDy.getDynamicObjectCollection("entityentry");
            DynamicObject anonymousRule = mainDy.getDynamicObject("anonymousid");
            for (DynamicObject dynamicObject : entityentry) {
                String entity = dynamicObject.getDynamicObject("entity").getString("number");
                List<DynamicObject> configList = entity2ConfigMap.computeIfAbsent(entity,
                        k -> new ArrayList<>(10));
                // Keyed by the entry pk because handleValue later finds the rule from the config
                // entry itself.
                anonymousRuleMap.put((Long)dynamicObject.getPkValue(), anonymousRule);
                configList.add(dynamicObject);
            }
        }
        return entity2ConfigMap;
    }

    public void anonymize(List<Long> dataSubjectIds, String bizAppId, String dataSubjectIdType) {
        Map<Long, DynamicObject> anonymousRuleMap = Maps.newHashMapWithExpectedSize(16);
        // 性能：需要获取该场景下所有NRP实体的配置，如果数量非常大可加缓存
        Map<String, List<DynamicObject>> privacySaveConfig = getPrivacySaveConfig(bizAppId, anonymousRuleMap, dataSubjectIdType);

        Set<Long> errorSubjectIds = Sets.newHashSetWithExpectedSize(16);
        Map<String, DynamicObjectCollection> succeedMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<String, List<DynamicObject>> entry : privacySaveConfig.entrySet()) {
            List<DynamicObject> privacySaveConfigList = entry.getValue();

            if (CollectionUtils.isEmpty(privacySaveConfigList)) {
                continue;
            }
            // The person field and its id type are read from the first entry only, so all entries
            // of one entity are expected to agree on them.
            String personFieldIdType = privacySaveConfigList.get(0).getString("personfieldtype");
            // 取实体的人员字段
            String personField = privacySaveConfigList.get(0).getString("personfield");
            //隐私对象没有关联附件基础字段 与标准不一致 适配收集的时候只采集了部分附件基础字段的数据 需要单独处理下
            if ("wtp_attfilebase".equals(entry.getKey())) {
                personField = personField + ".id";
            } else if ("wtp_vafilebase".equals(entry.getKey())) {
                personField = personField + ".id";
            }
            // 取主体id对应的实体的全部数据
            DynamicObject[] data = getData(dataSubjectIds, entry, personField, personFieldIdType, dataSubjectIdType);
            //数据脱敏
            DynamicObjectCollection dynamicObjects = doAnonymize(data, privacySaveConfigList, personField, anonymousRuleMap, errorSubjectIds);
            //回写数据
            succeedMap.put(entry.getKey(), dynamicObjects);

        }
        // A save failure throws out of here, so the completion callback is skipped and the
        // exception reaches the caller.
        updateData(succeedMap);
        completedCallback(bizAppId, dataSubjectIds, errorSubjectIds, dataSubjectIdType);
    }
    /**
     * TX.required joins a running transaction or starts one, so all entities are saved or rolled
     * back together. Any failure marks rollback and is rethrown wrapped in KDBizException.
     */
    private void updateData(Map<String, DynamicObjectCollection> succeedMap) {
        // 事务写回涉及人员的全部实体数据
        TXHandle txHandle = TX.required();
        try {
            for (Map.Entry<String, DynamicObjectCollection> entry : succeedMap.entrySet()) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entry.getKey());
                serviceHelper.save(entry.getValue());
            }
        } catch (Throwable throwable) {
            txHandle.markRollback();
            LOG.error("updateData error");
            throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
    }

    /**
     * A row whose fields fail is left out of the result and its subject id is added to
     * errorSubjectIds; the other rows of the same entity are still saved. The subject id is read
     * before the try so the catch can record it.
     */
    private DynamicObjectCollection doAnonymize(DynamicObject[] data, List<DynamicObject> privacySaveConfigList,
                                                String personField, Map<Long, DynamicObject> anonymousRuleMap,
                                                Set<Long> errorSubjectIds) {
        DynamicObjectCollection succeedData = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : data) {
            long dataSubjectId = dynamicObject.getLong(personField);
            try {
                anonymizeColumn(dynamicObject, privacySaveConfigList, anonymousRuleMap);
                succeedData.add(dynamicObject);
            } catch (Exception e) {
                errorSubjectIds.add(dataSubjectId);
                LOG.warn("doAnonymize error,dataSubjectId={}", e, dataSubjectId);
            }
        }
        return succeedData;
    }

    /**
     * Overwrites each configured field on the row in place, in config order. The first failing
     * field aborts the whole row.
     */
    private void anonymizeColumn(DynamicObject dynamicObject, List<DynamicObject> privacySaveConfigList, Map<Long, DynamicObject> anonymousRuleMap) {
        for (DynamicObject privacySaveConfig : privacySaveConfigList) {
            String privacyField = privacySaveConfig.getString("privacyfield");
            dynamicObject.set(privacyField, handleValue(anonymousRuleMap, privacySaveConfig, dynamicObject));
        }
    }

    /**
     * A missing handler throws, and doAnonymize counts that as a row failure. The handler receives
     * the rule's params string and the whole row, so a rule can read the other selected fields.
     */
    private Object handleValue(Map<Long, DynamicObject> anonymousRuleMap, DynamicObject privacySaveConfig, DynamicObject dynamicObject) {
        DynamicObject anonymousRule = anonymousRuleMap.get(privacySaveConfig.getPkValue());
        IPrivacyRule handler = getHandler(anonymousRule);
        if (handler == null) {
            LOG.warn("handler is null");
            throw new WTCBizException("handler is null");
        }
        return handler.getPrivacyRuleResult(anonymousRule.getString("params"), dynamicObject);
    }

    /**
     * A new handler instance is created from the rule's class name for every field value.
     */
    private IPrivacyRule getHandler(DynamicObject anonymousRule) {
        String handleClass = anonymousRule.getString("handleclass");
        return (IPrivacyRule) TypesContainer.createInstance(handleClass);
    }

    /**
     * Selects the person field plus each distinct privacy field, keeping rows whose person field
     * is among the subject ids. Example: person field "person" with privacy fields name and phone
     * gives "person,name,phone", with the privacy fields in set order.
     */
    private DynamicObject[] getData(List<Long> dataSubjectIds, Map.Entry<String, List<DynamicObject>> entry, String personField, String personFieldIdType, String dataSubjectIdType) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entry.getKey());
        QFilter[] qFilterArr = new QFilter[]{
                new QFilter(personField, "in", idTransformation(dataSubjectIds, dataSubjectIdType, personFieldIdType))
        };
        Set<String> columnSet = entry.getValue().stream().map(e -> e.getString("privacyfield")).collect(Collectors.toSet());
        StringBuilder selectFields = new StringBuilder(personField);
        for (String column : columnSet) {
            selectFields.append(',').append(column);
        }
        return serviceHelper.query(selectFields.toString(), qFilterArr);
    }

    private List<Long> idTransformation(List<Long> dataSubjectIds, String dataSubjectIdType, String personFieldIdType) {
        return dataSubjectIds;
    }

    /**
     * Subjects that failed in any entity are removed before reporting, and the ids are sent as
     * strings. An exception from the report is logged and leaves result null. That null is then
     * logged as a failed callback, and nothing is rethrown.
     */
    private void completedCallback(String bizAppId, List<Long> dataSubjectIds, Set<Long> errorSubjectIds, String dataSubjectIdType) {
        List<Long> succeedSubjectIds = dataSubjectIds;
        if (!errorSubjectIds.isEmpty()) {
            succeedSubjectIds = dataSubjectIds.stream().filter(e -> !errorSubjectIds.contains(e)).collect(Collectors.toList());
            LOG.warn("匿名化失败的主体id={}", errorSubjectIds.toString());
        }
        //回调通知匿名化执行完成
        Object[] result = null;
        try{
            result = HRCSMServiceImpl.getInstance().setExecStatueCompletedBatch(bizAppId, dataSubjectIdType,succeedSubjectIds.stream().map(String::valueOf).collect(Collectors.toList()),new Date());
        }catch (RuntimeException e){
            LOG.warn("completedCallback error,dataSubjectIds = {}", dataSubjectIds, e);
        }
        if (result == null || result.length == 0) {
            LOG.error("completedCallback failed!");
            return;
        }
        if (result.length != succeedSubjectIds.size()) {
            LOG.error("setExecStatueCompleted partial success");
        }
    }

    /**
     * Holder class that makes the singleton lazy: it is built only when getInstance first touches
     * it.
     */
    private static class WTCAnonymousServiceInstance {
        private static final WTCAnonymousService singleton = new WTCAnonymousService();
    }
}
