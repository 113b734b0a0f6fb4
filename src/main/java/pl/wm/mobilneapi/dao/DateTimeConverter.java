package pl.wm.mobilneapi.dao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.dao.converter.PropertyConverter;

/**
 * Date-time columns stored as "yyyy-MM-dd HH:mm:ss" text (MDateHelper.API_FORMAT). Null stays
 * null both ways, and text that does not parse reads as null.
 */
public class DateTimeConverter implements PropertyConverter<Date, String> {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public Date convertToEntityProperty(String databaseValue) {
        return parse(FORMAT, databaseValue);
    }

    @Override
    public String convertToDatabaseValue(Date entityProperty) {
        return entityProperty == null ? null : new SimpleDateFormat(FORMAT, Locale.US).format(entityProperty);
    }

    static Date parse(String format, String value) {
        if (value == null) return null;
        try {
            return new SimpleDateFormat(format, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
