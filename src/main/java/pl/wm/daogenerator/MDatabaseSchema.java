/*
 * Builds the greenDAO content schema, from which the generator writes one entity class and one DAO
 * for each addEntity call. The constructor turns on keep sections, so code placed between KEEP
 * markers in the generated classes survives a rerun, and then builds everything in createEntities.
 * Each foreign-key column is added with getProperty() kept in a local, because a relation needs
 * that Property and both Entity objects. Links to entities declared further down therefore wait
 * for the RELATIONS block at the end. Several join entities give many-to-many links that are
 * walked in two steps.
 */
package pl.wm.daogenerator;

import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

public class MDatabaseSchema extends Schema {
    public MDatabaseSchema(int version, String defaultJavaPackage) {
        super(version, defaultJavaPackage);
        // This is set before any addEntity call, so every entity created below starts with keep
        // sections on.
        enableKeepSectionsByDefault();
        createEntities();
    }

    /**
     * Declaration order matters only for wiring. A relation call needs both Entity objects to
     * exist, so events can reach objects only at the end, after the objects block has created that
     * entity.
     */
    private void createEntities() {

        // #########################################
        // ################ objects_content,
        // #########################################
        Entity objects_content = addEntity("objects_content");
        objects_content.addLongProperty("id").primaryKey();
        // Kept so that objects can expose its content rows through a to-many on this column in the
        // RELATIONS block. There is no to-one back to objects.
        Property objectsObjectIdProperty = objects_content.addLongProperty("object_id").getProperty();
        objects_content.addStringProperty("type");
        objects_content.addStringProperty("name");
        objects_content.addStringProperty("content");
        objects_content.addIntProperty("priority");
        objects_content.addIntProperty("active");

        // #########################################
        // ################ objects_category,
        // #########################################
        Entity objects_category = addEntity("objects_category");
        objects_category.addLongProperty("id").primaryKey();
        Property categoryParent = objects_category.addLongProperty("parent").getProperty();
        objects_category.addStringProperty("name");
        objects_category.addStringProperty("icon");
        objects_category.addIntProperty("order");
        objects_category.addIntProperty("level");
        objects_category.addIntProperty("home");
        objects_category.addIntProperty("count");
        objects_category.addIntProperty("count2");

        // Both directions of the self link run over parent. For a category with id 5 and parent 2,
        // category 2's to-many lists 5, and 5's to-one loads 2. A null parent gives a null to-one.
        objects_category.addToOne(objects_category, categoryParent);
        objects_category.addToMany(objects_category, categoryParent);

        // #########################################
        // ################ lists_elements,
        // #########################################
        Entity lists_elements = addEntity("lists_elements");
        lists_elements.addLongProperty("id").primaryKey().getProperty();
        // list_id carries both directions of the lists link set at the end: from lists to its
        // elements, and from each element back to its list.
        Property lists_elementsListIdProperty = lists_elements.addLongProperty("list_id").getProperty();
        lists_elements.addLongProperty("list_category_id");
        // The column is stored as a string and mapped to java.util.Date by the named converter
        // class, which the generated code needs in the app. created uses DateTimeConverter, while
        // event_date uses DateConverter.
        lists_elements.addStringProperty("created").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        lists_elements.addStringProperty("event_date").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        lists_elements.addStringProperty("name");
        lists_elements.addStringProperty("description");
        lists_elements.addStringProperty("content");
        lists_elements.addStringProperty("address");
        lists_elements.addStringProperty("image");
        lists_elements.addIntProperty("priority");
        lists_elements.addIntProperty("active");

        // #########################################
        // ################ lists_categories,
        // #########################################
        Entity lists_categories = addEntity("lists_categories");
        lists_categories.addLongProperty("id").primaryKey();
        // lists uses it to get a to-many of its categories.
        Property lists_categoriesListIdProperty = lists_categories.addLongProperty("list_id").getProperty();
        lists_categories.addStringProperty("name");

        // #########################################
        // ################ lists_elements_objects (has and belongs to many),
        // #########################################
        Entity lists_elements_objects = addEntity("lists_elements_objects");
        // This join entity has no primary key; each row pairs one list element with one object.
        // The RELATIONS block gives lists_elements and objects each a to-many into these rows, and
        // gives each row a to-one to both ends.
        Property lists_elementsObjIdProperty = lists_elements_objects.addLongProperty("list_element_id").getProperty();
        Property objectsObjIdProperty = lists_elements_objects.addLongProperty("object_id").getProperty();

        // #########################################
        // ################ contact_category,
        // #########################################
        Entity contact_category = addEntity("contact_category");
        contact_category.addLongProperty("id").primaryKey();
        contact_category.addStringProperty("name");

        // #########################################
        // ################ objects_images,
        // #########################################
        Entity objects_images = addEntity("objects_images");
        objects_images.addLongProperty("id").primaryKey();
        // Feeds the to-many from objects to its images in the RELATIONS block. priority is a plain
        // column, so no sort order is attached to that relation.
        Property objectsImagesObjectIdProperty = objects_images.addLongProperty("object_id").getProperty();
        objects_images.addStringProperty("image");
        objects_images.addIntProperty("priority");

        // #########################################
        // ################ events,
        // #########################################
        Entity events = addEntity("events");
        events.addLongProperty("id").primaryKey();
        events.addLongProperty("community_id");
        // area_id and object_id back the event's to-ones to area and objects. They are separate
        // from the object's own area_id, so an event can name an area other than its object's.
        Property eventsAreaIdProperty = events.addLongProperty("area_id").getProperty();
        Property eventsObjectIdProperty = events.addLongProperty("object_id").getProperty();
        events.addIntProperty("is_promo");
        events.addStringProperty("promo_lead");
        events.addStringProperty("place_name");
        events.addStringProperty("name");
        events.addStringProperty("description");
        events.addDoubleProperty("latitude");
        events.addDoubleProperty("longitude");
        // Both dates go through DateConverter, while the events_program times below use
        // DateTimeConverter.
        events.addStringProperty("date_from").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        events.addStringProperty("date_to").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        events.addStringProperty("image");
        // Backs the to-one from an event to its events_type row.
        Property eventsTypeIdProperty = events.addLongProperty("event_type_id").getProperty();
        events.addIntProperty("active");
        events.addIntProperty("deleted");

        // #########################################
        // ################ menus,
        // #########################################
        Entity menus = addEntity("menus");
        menus.addLongProperty("id").primaryKey();
        menus.addStringProperty("type");
        // A self link like the one in objects_category: parent gives each menu its parent and its
        // children.
        Property menuParent = menus.addLongProperty("parent").getProperty();
        menus.addStringProperty("name");
        menus.addStringProperty("description");
        menus.addStringProperty("icon");
        menus.addStringProperty("image");
        menus.addIntProperty("position");
        menus.addStringProperty("action");
        menus.addStringProperty("params");
        menus.addIntProperty("priority");
        menus.addIntProperty("priority1");
        menus.addIntProperty("priority2");
        menus.addIntProperty("priority4");
        menus.addIntProperty("priority8");
        menus.addIntProperty("platform");
        menus.addIntProperty("active");
        menus.addIntProperty("visibility");

        // The generated class declares implements MenuAction by that simple name, so the interface
        // must resolve from the generated package or be imported in a keep section. buttons
        // declares the same interface, so menus and buttons can be handled as one type.
        menus.implementsInterface("MenuAction");
        menus.addToOne(menus, menuParent);
        menus.addToMany(menus, menuParent);

        // #########################################
        // ################ lists,
        // #########################################
        Entity lists = addEntity("lists");
        // lists gets to-manys to its categories and to its elements, both added at the end. Only
        // the elements side has a to-one back.
        lists.addLongProperty("id").primaryKey();
        lists.addStringProperty("name");
        lists.addStringProperty("type");
        lists.addIntProperty("voting");

        // #########################################
        // ################ events_type,
        // #########################################
        Entity events_type = addEntity("events_type");
        events_type.addLongProperty("id").primaryKey();
        events_type.addStringProperty("name");
        events_type.addIntProperty("active");

        // #########################################
        // ################ geo_area,
        // #########################################
        Entity geo_area = addEntity("area");
        // The entity name area sets the generated class name, while the table stays geo_area.
        // Relations below refer to this entity through the geo_area variable.
        geo_area.setTableName("geo_area");
        geo_area.addLongProperty("id").primaryKey();
        geo_area.addLongProperty("country_id");
        geo_area.addLongProperty("region_id");
        geo_area.addLongProperty("district_id");
        geo_area.addLongProperty("community_id");
        geo_area.addStringProperty("name");
        geo_area.addStringProperty("description");
        
     // #########################################
     // ################ geo_district,
     // #########################################
        Entity geo_district = addEntity("geo_district");
        // geo_district takes part in no relation; its country and region ids are plain columns.
        geo_district.addLongProperty("id").primaryKey();
        geo_district.addLongProperty("country_id");
        geo_district.addLongProperty("region_id");
        geo_district.addStringProperty("name");
        geo_district.addStringProperty("capital");
        geo_district.addStringProperty("geometry_encoded");
        

        // #########################################
        // ################ objects,
        // #########################################
        Entity objects = addEntity("objects");
        objects.addLongProperty("id").primaryKey().getProperty();
        objects.addStringProperty("name");
        objects.addStringProperty("description");
        objects.addDoubleProperty("longitude");
        objects.addDoubleProperty("latitude");
        objects.addStringProperty("polygons_encoded");
        objects.addStringProperty("address");
        objects.addStringProperty("email");
        objects.addStringProperty("www");
        objects.addStringProperty("contact");
        objects.addStringProperty("color");
        objects.addStringProperty("image");
        objects.addStringProperty("polygons");
        objects.addStringProperty("audio");
        // category_id and area_id back the object's to-ones to objects_category and area in the
        // RELATIONS block.
        Property objectsCategoryIdProperty = objects.addLongProperty("category_id").getProperty();
        Property objectsAreaIdProperty = objects.addLongProperty("area_id").getProperty();
        objects.addLongProperty("community_id");
        objects.addIntProperty("priority");
        objects.addIntProperty("active");
        objects.addIntProperty("deleted");
        objects.addIntProperty("blocked");
        // A native date property, which greenDAO stores as a numeric column, unlike the string
        // columns mapped through converters elsewhere in this schema.
        objects.addDateProperty("imported");
        objects.addIntProperty("import_id");

        // #########################################
        // ################ pages
        // #########################################
        Entity pages = addEntity("pages");
        pages.addLongProperty("id").primaryKey();
        pages.addLongProperty("category_id");
        pages.addStringProperty("name");
        pages.addStringProperty("content");

        // Like the link tables above it has no primary key, but no relation is built over it, so
        // its page and area ids are reached only by query.
        Entity pages_has_areas = addEntity("pages_has_areas");
        pages_has_areas.addLongProperty("page_id").getProperty();
        pages_has_areas.addLongProperty("area_id").getProperty();

        Entity pages_images = addEntity("pages_images");
        pages_images.addLongProperty("id").primaryKey();
        pages_images.addIntProperty("page_id");
        pages_images.addStringProperty("image");
        pages_images.addStringProperty("added");
        pages_images.addIntProperty("priority");

        // #########################################
        // ################ pages_buttons,
        // #########################################
        Entity pages_buttons = addEntity("pages_buttons");
        // Unlike the keyless join entities, this join has its own rowid key and a priority. The
        // relations just below wire it both ways between pages and buttons.
        pages_buttons.addLongProperty("rowid").primaryKey();
        Property pages_buttonsPageProperty = pages_buttons.addLongProperty("page_id").getProperty();
        Property pages_buttonsButtonProperty = pages_buttons.addLongProperty("button_id").getProperty();
        pages_buttons.addIntProperty("priority");

        // #########################################
        // ################ buttons,
        // #########################################
        Entity buttons = addEntity("buttons");
        buttons.addLongProperty("rowid");
        buttons.addLongProperty("id").primaryKey();
        buttons.addStringProperty("name");
        buttons.addStringProperty("description");
        buttons.addStringProperty("icon");
        buttons.addStringProperty("image");
        buttons.addStringProperty("action");
        buttons.addStringProperty("params");
        buttons.addIntProperty("platform");
        buttons.addIntProperty("active");
        buttons.addIntProperty("priority");
        buttons.addIntProperty("visibility");
        buttons.implementsInterface("MenuAction");

        // A page's to-many yields its join rows, not buttons; each row's to-one then gives the
        // button. For page 3 linked to buttons 7 and 9 there are two rows, (3,7) and (3,9). Both
        // appear in page 3's list, and each appears in the to-many of its button.
        pages.addToMany(pages_buttons, pages_buttonsPageProperty);
        buttons.addToMany(pages_buttons, pages_buttonsButtonProperty);

        pages_buttons.addToOne(pages, pages_buttonsPageProperty);
        pages_buttons.addToOne(buttons, pages_buttonsButtonProperty);

        // #########################################
        // ################ lists_elements_buttons,
        // #########################################
        Entity lists_elements_buttons = addEntity("lists_elements_buttons");
        // Same shape as pages_buttons: a rowid key, a priority, and relations that link list
        // elements and buttons through these rows in both directions.
        lists_elements_buttons.addLongProperty("rowid").primaryKey();
        Property lists_elements_buttonsElementProperty = lists_elements_buttons.addLongProperty("list_element_id").getProperty();
        Property lists_elements_buttonsButtonProperty = lists_elements_buttons.addLongProperty("button_id").getProperty();
        lists_elements_buttons.addIntProperty("priority");

        lists_elements.addToMany(lists_elements_buttons, lists_elements_buttonsElementProperty);
        buttons.addToMany(lists_elements_buttons, lists_elements_buttonsButtonProperty);

        lists_elements_buttons.addToOne(lists_elements, lists_elements_buttonsElementProperty);
        lists_elements_buttons.addToOne(buttons, lists_elements_buttonsButtonProperty);


        // #########################################
        // ################ comments,
        // #########################################
        Entity comments = addEntity("comments");
        comments.addLongProperty("id").primaryKey();
        comments.addStringProperty("module");
        // item_id is matched against both list element ids and object ids in the RELATIONS
        // section. greenDAO matches only item_id there; the module is matched in commentsDao's two
        // relation queries, which a regeneration has to keep.
        Property commentsIdProperty = comments.addLongProperty("item_id").getProperty();
        comments.addLongProperty("appuser_id");
        // added and modified are date-times through DateTimeConverter, matching local_comments in
        // the local schema.
        comments.addStringProperty("added").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        comments.addStringProperty("modified").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        comments.addStringProperty("author");
        comments.addStringProperty("title");
        comments.addStringProperty("text");
        comments.addIntProperty("score");
        comments.addIntProperty("deleted");

        // #########################################
        // ################ events_program,
        // #########################################
        Entity events_program = addEntity("events_program");
        events_program.addLongProperty("id").primaryKey();
        // event_id and object_id each carry a to-many from the parent and a to-one back.
        Property eventsProgramEventIdProperty = events_program.addLongProperty("event_id").getProperty();
        Property eventsProgramObjectIdProperty = events_program.addLongProperty("object_id").getProperty();
        events_program.addStringProperty("time_from").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        events_program.addStringProperty("time_to").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateTimeConverter");
        events_program.addDoubleProperty("latitude");
        events_program.addDoubleProperty("longitude");
        events_program.addStringProperty("name");
        events_program.addStringProperty("description");
        events_program.addIntProperty("active");

        // Both events and objects already exist at this point, so these links are added next to
        // the table rather than in RELATIONS.
        events.addToMany(events_program, eventsProgramEventIdProperty);
        objects.addToMany(events_program, eventsProgramObjectIdProperty);
        events_program.addToOne(events, eventsProgramEventIdProperty);
        events_program.addToOne(objects, eventsProgramObjectIdProperty);

        // #########################################
        // ################ config,
        // #########################################
        Entity config = addEntity("config");
        // config is a standalone key/value table with no relation.
        config.addLongProperty("id").primaryKey();
        config.addStringProperty("key");
        config.addStringProperty("value");

        // #########################################
        // ################ push,
        // #########################################
        Entity push_category = addEntity("push_category");
        push_category.addLongProperty("id").primaryKey();
        push_category.addStringProperty("name");

        // #########################################
        // ################ events_program_lists_elements (has and belongs to many),
        // #########################################
        Entity events_program_lists_elements = addEntity("events_program_lists_elements");
        // A keyless join between events_program and lists_elements, wired in both directions at
        // the start of RELATIONS.
        Property ep_events_programObjIdProperty = events_program_lists_elements.addLongProperty("events_program_id").getProperty();
        Property ep_lists_elementsObjIdProperty = events_program_lists_elements.addLongProperty("list_element_id").getProperty();

        // #########################################
        // ################ apps_codes,
        // #########################################
        Entity apps_codes = addEntity("apps_codes");
        apps_codes.addLongProperty("id").primaryKey();
        apps_codes.addLongProperty("obj_id");
        // valid_from and valid_to are dates through DateConverter. obj_id is a plain column with
        // no relation.
        apps_codes.addStringProperty("valid_from").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        apps_codes.addStringProperty("valid_to").customType("java.util.Date", "pl.wm.mobilneapi.dao.DateConverter");
        apps_codes.addStringProperty("encrypted");

        // #########################################
        // ################ RELATIONS
        // #########################################
        lists_elements.addToMany(events_program_lists_elements, ep_lists_elementsObjIdProperty);
        // Each side gets a to-many into the join rows, and each row gets a to-one to both sides. A
        // program's list elements are therefore reached in two steps: first its join rows, then
        // each row's list element.
        events_program.addToMany(events_program_lists_elements, ep_events_programObjIdProperty);
        events_program_lists_elements.addToOne(events_program, ep_events_programObjIdProperty);
        events_program_lists_elements.addToOne(lists_elements, ep_lists_elementsObjIdProperty);

        // lists_categories gets no to-one back to lists; only this to-many uses list_id.
        lists.addToMany(lists_categories, lists_categoriesListIdProperty);
        // objects relations:
        objects.addToOne(geo_area, objectsAreaIdProperty);
        // Each to-one loads the row whose id equals the foreign key. A null category_id or area_id
        // gives null.
        objects.addToOne(objects_category, objectsCategoryIdProperty);
        // These to-manys return every content row and every image row whose object_id matches the
        // object's id.
        objects.addToMany(objects_content, objectsObjectIdProperty);
        objects.addToMany(objects_images, objectsImagesObjectIdProperty);
        // events relations:
        events.addToOne(events_type, eventsTypeIdProperty);
        // An event reaches its type, its object and its area through three separate to-ones.
        events.addToOne(objects, eventsObjectIdProperty);
        events.addToOne(geo_area, eventsAreaIdProperty);
        // lists HAS MANY:
        lists.addToMany(lists_elements, lists_elementsListIdProperty);
        // lists_elements relations:
        lists_elements.addToOne(lists, lists_elementsListIdProperty);
        // lists_elements_objects HAS MANY:
        lists_elements.addToMany(lists_elements_objects, lists_elementsObjIdProperty);
        // This is the objects side of the lists_elements_objects join. Together with the to-many
        // from lists_elements above, an element's objects and an object's elements are each two
        // steps away.
        objects.addToMany(lists_elements_objects, objectsObjIdProperty);
        // lists_elements_objects many to many relations to lists_elements and objects
        lists_elements_objects.addToOne(objects, objectsObjIdProperty);
        // Each join row resolves to both its object and its list element. A row whose id matches
        // no stored row gives a null to-one.
        lists_elements_objects.addToOne(lists_elements, lists_elementsObjIdProperty);
        // comments HAS MANY
        lists_elements.addToMany(comments, commentsIdProperty);
        // This shares item_id with the list element to-many above. commentsDao adds the module
        // ("object", "list_element") to both queries, so equal ids do not share comments.
        objects.addToMany(comments, commentsIdProperty);
    }
}
