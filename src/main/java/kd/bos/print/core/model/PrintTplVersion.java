/*
 * Print template versions, each constant tied to the version string that getTplVer returns.
 */
package kd.bos.print.core.model;

public enum PrintTplVersion {

    /**
     * 1.001版本
     */
    V_1("1.001"),

    /**
     * 2版本
     */
    V_2("2"),

    /**
     * 6.0版本
     */
    V_6("6.0"),
    V_6_0_2("6.02"),
    V_7_0_1("7.01"),
    V_8_0_1("8.01");

    private String tplVer;

    PrintTplVersion(String tplVer) {
        this.tplVer = tplVer;
    }

    public String getTplVer() {
        return tplVer;
    }

}
