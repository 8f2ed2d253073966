// Stand-in for the platform's entity property: a named slot of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();

    LocaleString getDisplayName();
}
