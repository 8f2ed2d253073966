// Stand-in for the platform's message acknowledger: the consumer tells the queue it took or refused a message.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);
}
