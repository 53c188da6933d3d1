// Stand-in for the host platform's form configuration (the platform is not available here).
package kd.bos.form;

/**
 * Configuration of a form; here the id of the entity type the form shows.
 */
public class FormConfig {
    private String entityTypeId;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
