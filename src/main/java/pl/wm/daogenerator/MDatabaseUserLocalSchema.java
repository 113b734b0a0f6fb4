/*
 * Defines the on-device schema for user data: local comments, favourites, votes and cached
 * weather. No relations are declared. Comments and favourites point at content through module and
 * item_id values, and votes point at it through list and element ids. The version comes from
 * VERSION here rather than from the caller as in the content schema, and keep sections are on as
 * there.
 */
package pl.wm.daogenerator;

import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Index;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

public class MDatabaseUserLocalSchema extends Schema {
    public MDatabaseUserLocalSchema(String defaultJavaPackage) {
        // VERSION is a static constant, so it can be passed to super even though it is declared
        // below. Raising it changes the schema version written into the generated code.
        super(VERSION, defaultJavaPackage);
        enableKeepSectionsByDefault();
        createEntities();
    }

    private final static int VERSION = 5;

    private void createEntities() {
        // #########################################
        // ################ LOCAL COMMENTS,
        // #########################################
        Entity local_comments = addEntity("local_comments");
        // Same columns as comments in the content schema, but generated into this schema's package
        // with no relation.
        local_comments.addLongProperty("id").primaryKey();
        local_comments.addStringProperty("module");
        local_comments.addLongProperty("item_id");
        local_comments.addLongProperty("appuser_id");
        local_comments.addStringProperty("added").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        local_comments.addStringProperty("modified").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        local_comments.addStringProperty("author");
        local_comments.addStringProperty("title");
        local_comments.addStringProperty("text");
        local_comments.addIntProperty("score");
        local_comments.addIntProperty("deleted");

        // #########################################
        // ################ FAVOURITES,
        // #########################################
        Entity favourites = addEntity("favourites");
        favourites.addLongProperty("id").primaryKey();
        // No index is declared, so the schema allows the same module and item_id pair more than
        // once.
        favourites.addStringProperty("module");
        favourites.addLongProperty("item_id");

        // #########################################
        // ################ list element VOTES,
        // #########################################
        Entity votes = addEntity("votes");
        votes.addLongProperty("id").primaryKey();
        votes.addLongProperty("list_id");
        votes.addLongProperty("list_element_id");
        votes.addLongProperty("appuser_id");
        votes.addStringProperty("time").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");

        // #########################################
        // ################ WEATHER DAY,
        // #########################################
        Entity weather_day = addEntity("weather_day");
        weather_day.addLongProperty("id").primaryKey();
        weather_day.addStringProperty("temp");
        weather_day.addStringProperty("wind");
        weather_day.addStringProperty("conditions");
        weather_day.addStringProperty("icon");
        // The latitude, longitude and date properties are kept for the unique index below.
        Property weatherLatProperty = weather_day.addDoubleProperty("latitude").getProperty();
        Property weatherLngProperty = weather_day.addDoubleProperty("longitude").getProperty();
        Property weatherDateProperty = weather_day.addStringProperty("weatherDate").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter").getProperty();
        // one weather entry per location and date
        Index i = new Index();
        i.addProperty(weatherLatProperty);
        i.addProperty(weatherLngProperty);
        i.addProperty(weatherDateProperty);
        // Because the index is unique, inserting a second row with the same latitude, longitude
        // and weatherDate fails with a constraint error, while insertOrReplace swaps out the old
        // row. Coordinates must match exactly, so 52.1 and 52.1000001 count as different places.
        i.makeUnique();
        weather_day.addIndex(i);
    }
}
