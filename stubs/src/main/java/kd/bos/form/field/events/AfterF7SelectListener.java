// Stand-in for the platform's listener that hears a base data lookup (F7) after a record was picked.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent event);
}
