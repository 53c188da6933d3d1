// Stand-in for the host platform's compare-type option (the platform is not available here).
package kd.bos.entity.filter;

/**
 * A compare-type option offered for a filter column, identified by its id.
 */
public class CompareTypeDto {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
