/*
 * Serializable bean holding how a currency amount is shown: an uppercase type code and flag,
 * whether to show the currency, its code or its symbol, the symbol and code strings, and an
 * integer-format id. Its accessors only read and write fields. hashCode combines all eight fields,
 * so changing any setting changes the hash, and an instance should not be changed while it is a
 * key in a hash-based collection.
 */
package kd.bos.print.core.model;

import java.io.Serializable;
import java.util.Objects;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CurrencyFormat implements Serializable {
    /**
     * Uppercase type kept as a raw string code. AbstractTextObject reads and writes it through its
     * own uppercase-type accessors.
     */
    private String uppercaseType;// 大写类型
    private boolean uppercase = false;
    private boolean showCurrency;
    private boolean showCurrencyCode;
    private boolean showCurrencySymbol;
    private String currencySymbol;

    private String currencyCode;
    /**
     * Defaults to 0L rather than null, so hashCode and the getter see 0 until it is set. The
     * setter accepts null.
     */
    private Long inteFormatId =0L;
    public boolean isShowCurrencyCode() {
        return showCurrencyCode;
    }

    public void setShowCurrencyCode(boolean showCurrencyCode) {
        this.showCurrencyCode = showCurrencyCode;
    }

    public boolean isShowCurrencySymbol() {
        return showCurrencySymbol;
    }

    public void setShowCurrencySymbol(boolean showCurrencySymbol) {
        this.showCurrencySymbol = showCurrencySymbol;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    @ScriptDeprecated
    public boolean isShowCurrency() {
        return showCurrency;
    }

    @ScriptDeprecated
    public void setShowCurrency(boolean showCurrency) {
        this.showCurrency = showCurrency;
    }

    public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	@ScriptDeprecated
	public Long getInteFormatId() {
		return inteFormatId;
	}
	@ScriptDeprecated
	public void setInteFormatId(Long inteFormatId) {
		this.inteFormatId = inteFormatId;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getUppercaseType() {
		return uppercaseType;
	}

	public void setUppercaseType(String uppercaseType) {
		this.uppercaseType = uppercaseType;
	}

	@ScriptDeprecated
	@Override
	public int hashCode() {
		// The order of the fields does not matter for correctness, but all eight must stay listed
		// so that equal settings give the same hash.
		return Objects.hash(uppercaseType,uppercase,showCurrency,showCurrencyCode,showCurrencySymbol,currencySymbol,currencyCode,inteFormatId);
	}
}
