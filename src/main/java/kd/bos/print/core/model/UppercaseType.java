/*
 * Uppercase modes, each mapping a string code to a language, a currency code and a currency
 * symbol. getUppercaseType turns a code into its constant. The setters change the shared
 * constants, so any change is seen by every user of that constant in the running JVM, including
 * later lookups.
 */
package kd.bos.print.core.model;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum UppercaseType {
    /**
     * Fallback mode: all of its language, code and symbol strings are empty.
     */
    NO_UPPER("1","","",""),
    ZH_UPPER("2","ZH","CNY","人民币"),
    EN_UPPER("3","EN","USD",""),
    VI_UPPER("4","VI","VND",""),
    TH_UPPER("5","TH","THB",""),
  ;
    private String value;
    private String lang;
    private String currencyCode;

    @SdkInternal
    private String currencySymbol;

    @ScriptDeprecated
	private UppercaseType(String type, String lang, String currencyCode,String currencySymbol) {
        this.value = type;
        this.lang = lang;
        this.currencyCode = currencyCode;
        this.currencySymbol=currencySymbol;
    }

    /**
     * Linear scan by code. An unknown code or null gives NO_UPPER, because equals(null) is false.
     * For example "3" gives EN_UPPER and "9" gives NO_UPPER.
     */
    public static UppercaseType getUppercaseType(String type) {
        for (UppercaseType uppercaseType : UppercaseType.values()) {
            if (uppercaseType.getValue().equals(type)){
                return uppercaseType;
            }
        }
        return UppercaseType.NO_UPPER;
    }

	public String getValue() {
		return value;
	}
    @ScriptDeprecated
	public void setValue(String value) {
		this.value = value;
	}
    @ScriptDeprecated
	public String getLang() {
		return lang;
	}
    @ScriptDeprecated
	public void setLang(String lang) {
		this.lang = lang;
	}
    @ScriptDeprecated
	public String getCurrencyCode() {
		return currencyCode;
	}
    @ScriptDeprecated
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}


    @Deprecated
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    @Deprecated
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
