// Stand-in for the host platform's custom system-parameter query (the platform is not available here).
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

/**
 * Names the custom parameters to load; an empty key set asks for all of them.
 */
public class CustomParam {
    private Set<String> searchKeySet = new HashSet<String>();

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }

    public void setSearchKeySet(Set<String> searchKeySet) {
        this.searchKeySet = searchKeySet;
    }
}
