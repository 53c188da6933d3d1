/*
 * Converts amounts to uppercase words in Chinese, in English or in a given language, and sets the
 * language; every default does nothing or returns the amount unchanged, so implementations
 * override only what they support.
 */
package kd.bos.print.core.service;

public interface I18nService {

    default void setLang(String lang) {
    }

    default String amountConvertZhUppercase(boolean showCurrency, String currencyNumber, String currencyCode, String amount) {
        return amount;
    }

    default String amountConvertEnUppercase(boolean showCurrency, String currencyNumber, String amount) {
        return amount;
    }

    default String amountConvertUppercase(String langAbbrCode, boolean showCurrency, String currencyNumber, String amount) {
        return amount;
    }
}
