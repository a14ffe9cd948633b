/*
 * Groups five component lists into one object with final fields; the constructor stores the given
 * lists without copying them, so later changes to those lists show through here.
 */
package app.imageloader;

import java.util.List;

public final class ComponentLists {
    public final List mappers;
    public final List keyers;
    public final List fetchers;
    public final List interceptors;
    public final List decoders;

    public ComponentLists(List mappers, List keyers, List fetchers, List interceptors, List decoders) {
        this.mappers = mappers;
        this.keyers = keyers;
        this.fetchers = fetchers;
        this.interceptors = interceptors;
        this.decoders = decoders;
    }
}
