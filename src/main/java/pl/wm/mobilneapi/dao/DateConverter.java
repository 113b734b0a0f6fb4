package pl.wm.mobilneapi.dao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.dao.converter.PropertyConverter;

/**
 * Date-only columns stored as "yyyy-MM-dd" text, which sorts and compares like the dates
 * (MObjects compares them with today's text). Null stays null both ways.
 */
public class DateConverter implements PropertyConverter<Date, String> {

    private static final String FORMAT = "yyyy-MM-dd";

    @Override
    public Date convertToEntityProperty(String databaseValue) {
        return DateTimeConverter.parse(FORMAT, databaseValue);
    }

    @Override
    public String convertToDatabaseValue(Date entityProperty) {
        return entityProperty == null ? null : new SimpleDateFormat(FORMAT, Locale.US).format(entityProperty);
    }
}
