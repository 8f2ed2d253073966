// Host stand-in: the platform's message queue, handing one message to a consumer and hearing whether it takes it.
package standin;

import kd.bos.dataentity.TypesContainer;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

public class MessageQueue implements MessageAcker {

    private String answer = "neither acknowledged nor denied";

    /** Delivers the message to a new consumer of the class, as a first try; returns what the consumer answered. */
    public static String deliver(String consumerClass, String messageId, Object message) {
        MessageQueue queue = new MessageQueue();
        ((MessageConsumer) TypesContainer.createInstance(consumerClass)).onMessage(message, messageId, false, queue);
        return queue.answer;
    }

    @Override
    public void ack(String messageId) {
        answer = "acknowledged";
    }

    @Override
    public void deny(String messageId) {
        answer = "denied";
    }
}
