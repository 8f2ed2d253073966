// Stand-in for the platform's reference holder: a value a method hands back through its argument.
package kd.bos.dataentity;

public class RefObject<T> {

    private T value;

    public void setValue(T value) {
        this.value = value;
    }
}
