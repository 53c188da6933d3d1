/*
 * Host stand-in: the platform's i18n service for amounts in words.
 */
package kd.bos.print.host;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.print.core.service.I18nService;

/**
 * Writes amounts in words: Chinese financial numerals (with "人民币" before them when the currency
 * is shown for CNY, otherwise the currency code) and English words ("ONE HUNDRED AND FIVE AND
 * CENTS TEN ONLY"). Other languages keep the digits. Amounts are rounded to cents.
 */
public class HostI18nService implements I18nService {

    private static final String[] ZH_DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] ZH_UNITS = {"", "拾", "佰", "仟"};
    private static final String[] ZH_GROUPS = {"", "万", "亿", "万亿"};
    private static final String[] EN_ONES = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
            "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN",
            "NINETEEN"};
    private static final String[] EN_TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY",
            "EIGHTY", "NINETY"};
    private static final String[] EN_GROUPS = {"", " THOUSAND", " MILLION", " BILLION", " TRILLION"};

    private String lang;

    @Override
    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public String amountConvertZhUppercase(boolean showCurrency, String currencyNumber, String currencyCode, String amount) {
        BigDecimal value = toAmount(amount);
        if (value == null) {
            return amount;
        }
        StringBuilder sb = new StringBuilder();
        if (value.signum() < 0) {
            sb.append("负");
            value = value.negate();
        }
        String[] parts = value.toPlainString().split("\\.");
        String integer = parts[0];
        int jiao = parts[1].charAt(0) - '0';
        int fen = parts[1].charAt(1) - '0';
        if (!"0".equals(integer)) {
            sb.append(zhInteger(integer)).append("元");
        }
        if (jiao == 0 && fen == 0) {
            if ("0".equals(integer)) {
                sb.append("零元");
            }
            sb.append("整");
        } else {
            if (jiao > 0) {
                sb.append(ZH_DIGITS[jiao]).append("角");
            } else if (!"0".equals(integer)) {
                sb.append("零");
            }
            if (fen > 0) {
                sb.append(ZH_DIGITS[fen]).append("分");
            }
        }
        if (showCurrency) {
            sb.insert(0, "CNY".equalsIgnoreCase(currencyCode) ? "人民币" : currencyNumber);
        }
        return sb.toString();
    }

    @Override
    public String amountConvertEnUppercase(boolean showCurrency, String currencyNumber, String amount) {
        BigDecimal value = toAmount(amount);
        if (value == null) {
            return amount;
        }
        StringBuilder sb = new StringBuilder();
        if (showCurrency && currencyNumber != null) {
            sb.append(currencyNumber).append(' ');
        }
        if (value.signum() < 0) {
            sb.append("MINUS ");
            value = value.negate();
        }
        String[] parts = value.toPlainString().split("\\.");
        sb.append(enInteger(Long.parseLong(parts[0])));
        int cents = Integer.parseInt(parts[1]);
        if (cents > 0) {
            sb.append(" AND CENTS ").append(enInteger(cents));
        }
        sb.append(" ONLY");
        return sb.toString();
    }

    @Override
    public String amountConvertUppercase(String langAbbrCode, boolean showCurrency, String currencyNumber, String amount) {
        if ("EN".equalsIgnoreCase(langAbbrCode)) {
            return amountConvertEnUppercase(showCurrency, currencyNumber, amount);
        }
        if ("ZH".equalsIgnoreCase(langAbbrCode)) {
            return amountConvertZhUppercase(showCurrency, currencyNumber, currencyNumber, amount);
        }
        return amount;
    }

    private static BigDecimal toAmount(String amount) {
        if (amount == null) {
            return null;
        }
        try {
            return new BigDecimal(amount.replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Groups of four digits, with one "零" for each run of zeros inside the number.
     */
    private static String zhInteger(String digits) {
        StringBuilder sb = new StringBuilder();
        int len = digits.length();
        boolean zero = false;
        for (int i = 0; i < len; i++) {
            int d = digits.charAt(i) - '0';
            int pos = len - 1 - i;
            int unit = pos % 4;
            int group = pos / 4;
            if (d == 0) {
                zero = true;
            } else {
                if (zero && sb.length() > 0) {
                    sb.append("零");
                }
                zero = false;
                sb.append(ZH_DIGITS[d]).append(ZH_UNITS[unit]);
            }
            if (unit == 0 && group > 0) {
                // 该组有数字时才写组单位
                int start = Math.max(0, i - 3);
                if (!digits.substring(start, i + 1).matches("0+")) {
                    sb.append(ZH_GROUPS[Math.min(group, ZH_GROUPS.length - 1)]);
                }
            }
        }
        return sb.toString();
    }

    private static String enInteger(long number) {
        if (number == 0) {
            return EN_ONES[0];
        }
        StringBuilder sb = new StringBuilder();
        int group = 0;
        while (number > 0) {
            int chunk = (int) (number % 1000);
            if (chunk > 0) {
                String words = enChunk(chunk) + EN_GROUPS[group];
                sb.insert(0, sb.length() > 0 ? words + " " : words);
            }
            number /= 1000;
            group++;
        }
        return sb.toString();
    }

    private static String enChunk(int chunk) {
        StringBuilder sb = new StringBuilder();
        int hundreds = chunk / 100;
        int rest = chunk % 100;
        if (hundreds > 0) {
            sb.append(EN_ONES[hundreds]).append(" HUNDRED");
            if (rest > 0) {
                sb.append(" AND ");
            }
        }
        if (rest >= 20) {
            sb.append(EN_TENS[rest / 10]);
            if (rest % 10 > 0) {
                sb.append('-').append(EN_ONES[rest % 10]);
            }
        } else if (rest > 0) {
            sb.append(EN_ONES[rest]);
        }
        return sb.toString();
    }
}
