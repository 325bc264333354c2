/*
 * Pairs a request with blocking execute or callback-based enqueue.
 */
package app.net.call;

public interface Call extends Cloneable {
    void enqueue(Callback cb);

    Request2 request();

    Response execute();
}
