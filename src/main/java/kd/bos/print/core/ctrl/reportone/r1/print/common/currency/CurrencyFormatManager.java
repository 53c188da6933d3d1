/*
 * Turns currency codes into symbols and amounts into words through one shared instance. getSymbol
 * resolves a code once through the JDK Currency tables and caches the answer, unknown codes
 * included. upperFomat first makes the value a two-decimal BigDecimal and picks Chinese or English
 * by locale. It can put the currency's display name first. It then splits the amount into an
 * integer string and a cent count, which the Chinese or English writers spell out separately. The
 * symbol cache is the only mutable state, so calls need no particular order.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Currency helpers shared by the text runner and the xls export: currency symbols by code, and
 * amounts written out in words (Chinese financial numerals or English words).
 */
public class CurrencyFormatManager {

    /**
     * The constructor is private, so every caller shares this instance and its symbol cache.
     */
    private static final CurrencyFormatManager INSTANCE = new CurrencyFormatManager();

    /**
     * Indexed by digit value 0 to 9; index 0 is also the zero written between nonzero digits.
     */
    private static final String[] ZH_DIGITS = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
    /**
     * Traditional-character counterpart used when isTraditional holds, in the same index order.
     */
    private static final String[] ZH_TW_DIGITS = { "零", "壹", "貳", "參", "肆", "伍", "陸", "柒", "捌", "玖" };
    /**
     * Place units inside a four-digit group, indexed by the digit's position from the right modulo
     * 4.
     */
    private static final String[] ZH_UNITS = { "", "拾", "佰", "仟" };
    /**
     * One unit for each four-digit group, indexed by position from the right divided by 4;
     * integerToChinese falls back to the last entry for any higher group.
     */
    private static final String[] ZH_GROUPS = { "", "万", "亿", "万亿" };
    private static final String[] ZH_TW_GROUPS = { "", "萬", "億", "萬億" };

    /**
     * Words for 0 to 19, used for the hundreds digit, for values under 20 and for the ones digit
     * after a tens word.
     */
    private static final String[] EN_ONES = { "ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
            "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN",
            "NINETEEN" };
    /**
     * Indexed by the tens digit; entries 0 and 1 are empty because values under 20 come from
     * EN_ONES.
     */
    private static final String[] EN_TENS = { "", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY",
            "EIGHTY", "NINETY" };
    /**
     * Indexed by the three-digit group counted from the right; groups past the table reuse its
     * last entry.
     */
    private static final String[] EN_GROUPS = { "", "THOUSAND", "MILLION", "BILLION", "TRILLION" };

    /** Symbols already looked up, by currency code. */
    private final Map<String, String> symbols = new ConcurrentHashMap<>(16);

    private CurrencyFormatManager() {
    }

    public static CurrencyFormatManager shareInstance() {
        return INSTANCE;
    }

    /**
     * The symbol of a currency by its ISO code, as written in its home locale (CNY ¥, USD $,
     * EUR €). Unknown or blank codes give "".
     */
    public String getSymbol(String currencyCode) {
        // Blank codes return early and never enter the cache.
        if (currencyCode == null || currencyCode.trim().isEmpty()) {
            return "";
        }
        // Trimming and upper-casing first makes " usd" and "USD" share one entry; computeIfAbsent
        // also stores the "" of an unknown code, so each bad code is looked up only once.
        return symbols.computeIfAbsent(currencyCode.trim().toUpperCase(Locale.ENGLISH),
                CurrencyFormatManager::lookupSymbol);
    }

    private static String lookupSymbol(String code) {
        Currency currency;
        try {
            currency = Currency.getInstance(code);
        } catch (IllegalArgumentException e) {
            // Currency.getInstance rejects codes that are not ISO 4217, which gives the empty
            // symbol.
            return "";
        }
        // Prefer a symbol from a locale using the currency that is not spelled with letters.
        String found = null;
        for (Locale locale : Locale.getAvailableLocales()) {
            // Only plain country locales are tried; language-only and variant locales are skipped.
            if (locale.getCountry().isEmpty() || !locale.getVariant().isEmpty()) {
                continue;
            }
            Currency local;
            try {
                // getInstance throws for a country it does not know; a country without a currency
                // yields null, which then fails the equals check.
                local = Currency.getInstance(locale);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (!currency.equals(local)) {
                continue;
            }
            String symbol = currency.getSymbol(locale);
            // The first symbol with no Latin letter is returned at once, so a currency used in
            // several countries gets whichever qualifying locale the JDK lists first.
            if (!symbol.matches(".*[A-Za-z].*")) {
                return symbol;
            }
            // The first lettered symbol is kept as the fallback for when no locale offers one
            // without letters.
            if (found == null) {
                found = symbol;
            }
        }
        // If no country locale uses the currency, the English-locale symbol is returned.
        return found != null ? found : currency.getSymbol(Locale.ENGLISH);
    }

    /**
     * Writes an amount in words: Chinese financial numerals for Chinese locales (traditional
     * characters for TW, HK and MO), English words otherwise. The value is a number or a numeric
     * text (separators and currency marks are ignored, a '-' or '(' makes it negative) and is
     * rounded to cents. With showCurrency and a currency code, the currency name goes first.
     * A value that is not a number is returned as its text. A missing locale, or one with no
     * language (as "zh_CN" read as a language tag gives), is taken as simplified Chinese.
     */
    public String upperFomat(String currencyCode, Locale locale, Variant value, boolean showCurrency) {
        Object raw = value == null ? null : value.getValue();
        BigDecimal amount = toAmount(raw);
        if (amount == null) {
            // Text that yields no digits is handed back unchanged, so a label such as N/A prints
            // as is; a null Variant or value gives "".
            return raw == null ? "" : raw.toString();
        }
        Locale loc = locale == null || locale.getLanguage().isEmpty() ? Locale.SIMPLIFIED_CHINESE : locale;
        StringBuilder sb = new StringBuilder();
        if (showCurrency && currencyCode != null && !currencyCode.trim().isEmpty()) {
            try {
                // The display name follows the output locale, so the same code is named in Chinese
                // for zh and in English for en.
                sb.append(Currency.getInstance(currencyCode.trim().toUpperCase(Locale.ENGLISH)).getDisplayName(loc));
            } catch (IllegalArgumentException e) {
                sb.append(currencyCode.trim());
            }
            // Chinese words follow the name directly; other languages get a separating space.
            if (!"zh".equals(loc.getLanguage())) {
                sb.append(' ');
            }
        }
        if ("zh".equals(loc.getLanguage())) {
            sb.append(toChineseUpper(amount, isTraditional(loc)));
        } else {
            sb.append(toEnglishWords(amount));
        }
        return sb.toString();
    }

    private static boolean isTraditional(Locale locale) {
        String country = locale.getCountry();
        // The Hant script alone is enough, so zh-Hant-CN still gives traditional characters.
        return "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country)
                || "MO".equals(country);
    }

    private static BigDecimal toAmount(Object raw) {
        if (raw == null) {
            return null;
        }
        if (raw instanceof BigDecimal) {
            // Rounded half up to cents: 2.345 gives 2.35.
            return ((BigDecimal) raw).setScale(2, RoundingMode.HALF_UP);
        }
        if (raw instanceof Number) {
            // Going through toString keeps a Double 0.1 as 0.1 rather than its binary expansion.
            return new BigDecimal(raw.toString()).setScale(2, RoundingMode.HALF_UP);
        }
        String text = raw.toString().trim();
        // A minus sign or an opening parenthesis anywhere makes the amount negative, so
        // "(1,234.567)" and "-1234.567" both give -1234.57.
        boolean negative = text.indexOf('-') >= 0 || text.indexOf('(') >= 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only digits and dots are kept, which drops separators, spaces and currency marks:
            // "¥1,234.50" keeps "1234.50".
            if ((c >= '0' && c <= '9') || c == '.') {
                digits.append(c);
            }
        }
        if (digits.length() == 0) {
            return null;
        }
        try {
            BigDecimal amount = new BigDecimal(digits.toString()).setScale(2, RoundingMode.HALF_UP);
            return negative ? amount.negate() : amount;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 1234.5 gives 壹仟贰佰叁拾肆元伍角, 100 gives 壹佰元整, 0.05 gives 伍分, 1001.01 gives
     * 壹仟零壹元零壹分.
     */
    private static String toChineseUpper(BigDecimal amount, boolean traditional) {
        String[] digits = traditional ? ZH_TW_DIGITS : ZH_DIGITS;
        String[] groups = traditional ? ZH_TW_GROUPS : ZH_GROUPS;
        String yuan = traditional ? "圓" : "元";
        StringBuilder sb = new StringBuilder();
        if (amount.signum() < 0) {
            sb.append(traditional ? "負" : "负");
            amount = amount.negate();
        }
        String integer = amount.toBigInteger().toString();
        // Because toAmount fixes the scale at 2, the fraction moved two places is an exact cent
        // count from 0 to 99: 12.34 gives 34, so jiao 3 and fen 4.
        int cents = amount.subtract(new BigDecimal(amount.toBigInteger())).movePointRight(2).intValue();
        int jiao = cents / 10;
        int fen = cents % 10;
        // A zero integer part writes no 元 here, so 0.05 gives only 伍分.
        boolean hasInteger = !"0".equals(integer);
        if (hasInteger) {
            sb.append(integerToChinese(integer, digits, groups)).append(yuan);
        }
        // Whole amounts end in 整, and zero itself gives 零元整.
        if (cents == 0) {
            if (!hasInteger) {
                sb.append(digits[0]).append(yuan);
            }
            sb.append("整");
            return sb.toString();
        }
        if (jiao > 0) {
            sb.append(digits[jiao]).append("角");
        } else if (hasInteger) {
            sb.append(digits[0]);
        }
        // A zero fen is simply omitted, so 1234.50 ends in 伍角 with no 整.
        if (fen > 0) {
            sb.append(digits[fen]).append("分");
        }
        return sb.toString();
    }

    private static String integerToChinese(String integer, String[] digits, String[] groups) {
        StringBuilder sb = new StringBuilder();
        int len = integer.length();
        boolean pendingZero = false;
        for (int i = 0; i < len; i++) {
            int d = integer.charAt(i) - '0';
            int pos = len - 1 - i;
            // Positions count from the right: unit picks 拾, 佰 or 仟 inside a four-digit group, and
            // group picks the group unit.
            int unit = pos % 4;
            int group = pos / 4;
            if (d == 0) {
                // A zero only sets one pending 零, and only once something has been written, so a
                // run of zeros gives one 零 and trailing zeros give none: 10001 gives 壹万零壹 and 1010
                // gives 壹仟零壹拾.
                pendingZero = sb.length() > 0;
            } else {
                if (pendingZero) {
                    sb.append(digits[0]);
                    pendingZero = false;
                }
                sb.append(digits[d]).append(ZH_UNITS[unit]);
            }
            if (unit == 0 && group > 0) {
                // A group unit is written when its four digits are not all zero.
                int start = Math.max(0, i - 3);
                // At the last digit of a group, the group's up to four digits are checked, so an
                // all-zero group writes no unit: 100000000 gives 壹亿 with no 万.
                if (Integer.parseInt(integer.substring(start, i + 1)) > 0) {
                    String groupUnit = group < groups.length ? groups[group] : groups[groups.length - 1];
                    sb.append(groupUnit);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 1234.56 gives ONE THOUSAND TWO HUNDRED THIRTY-FOUR AND CENTS FIFTY-SIX ONLY.
     */
    private static String toEnglishWords(BigDecimal amount) {
        StringBuilder sb = new StringBuilder();
        if (amount.signum() < 0) {
            sb.append("MINUS ");
            amount = amount.negate();
        }
        String integer = amount.toBigInteger().toString();
        int cents = amount.subtract(new BigDecimal(amount.toBigInteger())).movePointRight(2).intValue();
        sb.append(integerToEnglish(integer));
        // Zero cents write nothing, so 12 gives TWELVE ONLY, while 0.5 gives ZERO AND CENTS FIFTY
        // ONLY.
        if (cents > 0) {
            sb.append(" AND CENTS ").append(belowThousand(cents));
        }
        sb.append(" ONLY");
        return sb.toString();
    }

    private static String integerToEnglish(String integer) {
        if ("0".equals(integer)) {
            return EN_ONES[0];
        }
        StringBuilder sb = new StringBuilder();
        int len = integer.length();
        // Splits the digits into three-digit groups from the right, and the leftmost group takes
        // the remaining one to three digits: "1234567" gives 3 groups with a first group of 1, so
        // ONE MILLION TWO HUNDRED THIRTY-FOUR THOUSAND FIVE HUNDRED SIXTY-SEVEN.
        int groupCount = (len + 2) / 3;
        int first = len - (groupCount - 1) * 3;
        int index = 0;
        for (int g = groupCount - 1; g >= 0; g--) {
            int end = index + (g == groupCount - 1 ? first : 3);
            int value = Integer.parseInt(integer.substring(index, end));
            index = end;
            // An all-zero group writes neither words nor a group name: 1000005 gives ONE MILLION
            // FIVE.
            if (value == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(belowThousand(value));
            if (g > 0) {
                sb.append(' ').append(g < EN_GROUPS.length ? EN_GROUPS[g] : EN_GROUPS[EN_GROUPS.length - 1]);
            }
        }
        return sb.toString();
    }

    private static String belowThousand(int value) {
        StringBuilder sb = new StringBuilder();
        // Callers pass 1 to 999 here; 105 gives ONE HUNDRED FIVE and 42 gives FORTY-TWO.
        int hundreds = value / 100;
        int rest = value % 100;
        if (hundreds > 0) {
            sb.append(EN_ONES[hundreds]).append(" HUNDRED");
        }
        if (rest > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (rest < 20) {
                sb.append(EN_ONES[rest]);
            } else {
                sb.append(EN_TENS[rest / 10]);
                if (rest % 10 > 0) {
                    sb.append('-').append(EN_ONES[rest % 10]);
                }
            }
        }
        return sb.toString();
    }
}
