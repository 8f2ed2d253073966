// Stand-in for the platform's multi-language value of a record's field; one language is kept here.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
