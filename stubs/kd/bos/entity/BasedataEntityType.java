// Stand-in for the host platform's basedata metadata (the platform is not available here).
package kd.bos.entity;

/**
 * The metadata of a basedata type, naming its number property.
 */
public class BasedataEntityType extends MainEntityType {
    private String numberProperty = "number";

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }
}
