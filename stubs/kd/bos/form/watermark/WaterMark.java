// Stand-in for the host platform's watermark settings of a form (the platform is not available here).
package kd.bos.form.watermark;

/**
 * Watermark settings: text, font size ("14px"), density code ("0".."2"), type ("1".."4"),
 * colour ("#rrggbb"), picture URL path and opacity (1..100).
 */
public class WaterMark {
    private String text;
    private String fontSize;
    private String density;
    private String type;
    private String color;
    private String picture;
    private int globalAlpha;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getGlobalAlpha() {
        return globalAlpha;
    }

    public void setGlobalAlpha(int globalAlpha) {
        this.globalAlpha = globalAlpha;
    }
}
