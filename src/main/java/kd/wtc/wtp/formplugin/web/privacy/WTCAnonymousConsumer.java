/*
 * Takes a message holding a list of subject ids, a subject id type and a business app id, and
 * passes the ids to the anonymization service in chunks. The message is acknowledged only after
 * every chunk has finished. Any exception, whether from reading the message or from a chunk,
 * denies it.
 */
package kd.wtc.wtp.formplugin.web.privacy;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class WTCAnonymousConsumer implements MessageConsumer {
    private static final Log LOG = LogFactory.getLog(WTCAnonymousConsumer.class);
    //每次处理的最大主体人员数
    private static final int partition_Size = 1000;
    @Override
    public void onMessage(Object object, String messageId, boolean retryFlag, MessageAcker messageAcker) {
        try {
            LOG.info("匿名化处理开始:消息内容{}消息id{}", object, messageId);
            Map<String, Object> msg = (Map<String, Object>) object;
            List<Long> dataSubjectIds = (List<Long>) msg.get("dataSubjectIds");
            String dataSubjectIdType = (String) msg.get("dataSubjectIdType");
            String bizAppId = (String) msg.get("bizAppId");
            //分片 每1000个主体一次
            List<List<Long>> partition= Lists.partition(dataSubjectIds,partition_Size);
            for (List<Long> ids : partition) {
                WTCAnonymousService.getInstance().anonymize(ids, bizAppId, dataSubjectIdType);
            }

            // Chunks that finished before a failing chunk stay processed, even though the whole
            // message is then denied.
            messageAcker.ack(messageId);
        } catch (Exception exp) {
            LOG.warn("consumer except:", exp);
            messageAcker.deny(messageId);
        }
    }
}
