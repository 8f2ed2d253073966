// Stand-in for the platform's message queue consumer: the queue hands it each message (standin.MessageQueue here).
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean retryFlag, MessageAcker acker);
}
