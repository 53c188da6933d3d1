/*
 * Supplies the current tenant, user and organization ids and the user's formatting preferences.
 * The preference methods have defaults that return empty or freshly built objects, so an
 * implementation without settings still gives callers non-null values.
 */
package kd.bos.print.core.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.NumberFormatObject;

public interface IUserService {

    String getTenantId();

    String getUserName();

    String getUserId();

    String getOrgId();

    default Map<String, Object> getPrintSetting(String configKey) {
        // The default map is immutable, so callers must not put entries into it.
        return Collections.emptyMap();
    }

    default String getDateFormat() {
        return "";
    }

    default Map<String, String> getTimeFormat() {
        // A new mutable map is built on each call, unlike the shared empty map from
        // getPrintSetting.
        return new HashMap<>(0);
    }

    default CurrencyFormatObject getCurrencyFormatObject() {
        return new CurrencyFormatObject();
    }

    default NumberFormatObject getNumberFormatObject() {
        return new NumberFormatObject();
    }

    default DateFormatObject getDateFormatObject() {
        return new DateFormatObject();
    }
}
