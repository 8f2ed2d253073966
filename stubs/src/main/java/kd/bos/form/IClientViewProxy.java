// Stand-in for the platform's proxy of the client side of a view: actions sent to the browser.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object value);
}
