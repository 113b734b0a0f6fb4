-- Content of the luxdom database: menus, lists, events, pages and categories the app shows.
-- Loaded after 01-schema.sql (the tables of pl.wm.database.DaoMaster.createAllTables).
--
-- menus: TYPE is 'header', 'element' or 'separator'; PARENT 0 is the top level; POSITION is a bit
-- set (1 drawer, 2 home grid, 4 home slider, 8 home footer) ordered by PRIORITY1/2/4/8, highest
-- first; PLATFORM 1 is Android; VISIBILITY 0 shows the menu with or without a signed-in user, 2
-- only without one; ACTIVE 1. ACTION is a BaseActivity method name and PARAMS its comma-separated
-- arguments ('' for none; showURL takes the whole text). ICON stays '' (no icon-font glyph).
-- Ids 1248, 1236, 1247, 1249 (permission bits 1, 2, 4, 8), 1290 and 1292 are named in the code.
-- Images are file names; the app asks the server for media/images/n/<name> (DataHelpers.imageUrl).
-- Dates: DATE_FROM/DATE_TO/EVENT_DATE as yyyy-MM-dd, times as yyyy-MM-dd HH:mm:ss. Event dates are
-- taken relative to the day the database is built, so the first event runs today.

INSERT INTO MENUS (ID, TYPE, PARENT, NAME, DESCRIPTION, ICON, IMAGE, POSITION, ACTION, PARAMS, PRIORITY, PRIORITY1, PRIORITY2, PRIORITY4, PRIORITY8, PLATFORM, ACTIVE, VISIBILITY) VALUES
(1201, 'element',   0, 'Start',                         '', '', '',                           1, 'showHome',            '',  300, 300, 0, 0, 0, 1, 1, 0),
(1200, 'header',    0, 'Zgłoszenia i zadania',          '', '', '',                           1, '',                    '',  290, 290, 0, 0, 0, 1, 1, 0),
(1248, 'element',   0, 'Dodaj zgłoszenie',              '', '', 'menu_report.png', 5, 'addNewReport',        '',  280, 280, 0, 50, 0, 1, 1, 0),
(1236, 'element',   0, 'Lista zgłoszeń',                '', '', 'menu_report.png',    5, 'showReportsList',     '',  270, 270, 0, 40, 0, 1, 1, 0),
(1247, 'element',   0, 'Dodaj zadanie',                 '', '', 'menu_task.png',   5, 'addNewTask',          '',  260, 260, 0, 30, 0, 1, 1, 0),
(1249, 'element',   0, 'Lista zadań',                   '', '', 'menu_task.png',      5, 'showTasksList',       '',  250, 250, 0, 20, 0, 1, 1, 0),
(1202, 'separator', 0, '',                              '', '', '',                           1, '',                    '',  240, 240, 0, 0, 0, 1, 1, 0),
(1203, 'header',    0, 'Wspólnota',                     '', '', '',                           1, '',                    '',  230, 230, 0, 0, 0, 1, 1, 0),
(1292, 'element',   0, 'Aktualności',                   '', '', 'menu_news.png',       9, 'showList',            '1', 220, 220, 0, 0, 40, 1, 1, 0),
(1290, 'element',   0, 'E-kartoteka',                   '', '', 'menu_account.png',    9, 'showAccount',         '',  210, 210, 0, 0, 30, 1, 1, 0),
(1204, 'element',   0, 'Ogłoszenia',                    '', '', '',                           1, 'showPagesByCategory', '1', 200, 200, 0, 0, 0, 1, 1, 0),
(1205, 'element',   0, 'Regulamin głosowania',          '', '', '',                           1, 'showText',            '3', 195, 195, 0, 0, 0, 1, 1, 0),
(1215, 'element',   0, 'Zarząd i administracja',        '', '', '',                           1, 'showList',            '7', 190, 190, 0, 0, 0, 1, 1, 0),
(1216, 'element',   0, 'Telefony alarmowe',             '', '', '',                           1, 'showList',            '3', 185, 185, 0, 0, 0, 1, 1, 0),
(1217, 'element',   0, 'Galeria osiedla',               '', '', '',                           1, 'showList',            '4', 180, 180, 0, 0, 0, 1, 1, 0),
(1218, 'element',   0, 'Postęp remontów',               '', '', '',                           1, 'showList',            '5', 175, 175, 0, 0, 0, 1, 1, 0),
(1219, 'element',   0, 'Usługi dla mieszkańców',        '', '', '',                           1, 'showList',            '6', 170, 170, 0, 0, 0, 1, 1, 0),
(1220, 'element',   0, 'Projekty do głosowania',        '', '', '',                           1, 'showList',            '2', 165, 165, 0, 0, 0, 1, 1, 0),
(1221, 'element',   0, 'Godziny pracy administracji',   '', '', '',                           1, 'showListElement',     '13', 160, 160, 0, 0, 0, 1, 1, 0),
(1210, 'element',   0, 'Ankiety',                       '', '', '',                           1, 'showPolls',           '',  155, 155, 0, 0, 0, 1, 1, 0),
(1211, 'element',   0, 'Uchwały',                       '', '', '',                           1, 'showResolutions',     '',  150, 150, 0, 0, 0, 1, 1, 0),
(1223, 'element',   0, 'Odczyty liczników',             '', '', '',                           1, 'showMediaGauges',     '',  145, 145, 0, 0, 0, 1, 1, 0),
(1229, 'header',    0, 'Wydarzenia',                    '', '', '',                           1, '',                    '',  138, 138, 0, 0, 0, 1, 1, 0),
(1206, 'element',   0, 'Kalendarz wydarzeń',            '', '', 'menu_events.png',     5, 'showEvents',          '',  135, 135, 0, 10, 0, 1, 1, 0),
(1207, 'element',   0, 'Festyn osiedlowy',              '', '', '',                           1, 'showEvent',           '1', 130, 130, 0, 0, 0, 1, 1, 0),
(1208, 'element',   0, 'Program wydarzeń',              '', '', '',                           1, 'showEventsTop',       '',  125, 125, 0, 0, 0, 1, 1, 0),
(1209, 'element',   0, 'Ulubione punkty programu',      '', '', '',                           1, 'showEventsFavourite', '',  120, 120, 0, 0, 0, 1, 1, 0),
(1231, 'header',    0, 'Kontakt',                       '', '', '',                           1, '',                    '',  116, 116, 0, 0, 0, 1, 1, 0),
(1212, 'element',   0, 'Kontakt z administracją',       '', '', 'menu_contact.png',    9, 'showContacts',        '',  115, 115, 0, 0, 20, 1, 1, 0),
(1213, 'element',   0, 'Adresy e-mail administracji',   '', '', '',                           1, 'showAdminEmail',      '',  110, 110, 0, 0, 0, 1, 1, 0),
(1214, 'element',   0, 'Telefony administracji',        '', '', '',                           1, 'showAdminPhone',      '',  105, 105, 0, 0, 0, 1, 1, 0),
(1222, 'element',   0, 'Strona spółdzielni',            '', '', '',                           1, 'showURL',             'http://guide.example/spoldzielnia,kontakt', 100, 100, 0, 0, 0, 1, 1, 0),
(1226, 'separator', 0, '',                              '', '', '',                           1, '',                    '',  98, 98, 0, 0, 0, 1, 1, 0),
(1224, 'element',   0, 'Wiadomości',                    '', '', '',                           1, 'showPushMessages',    '',  95, 95, 0, 0, 0, 1, 1, 0),
(1225, 'element',   0, 'Ustawienia powiadomień',        '', '', 'menu_push.png',       9, 'showPushSettings',    '',  90, 90, 0, 0, 10, 1, 1, 0),
(1227, 'element',   0, 'Zaloguj',                       '', '', '',                           1, 'showLogin',           '',  85, 85, 0, 0, 0, 1, 1, 2),
(1228, 'element',   0, 'Wyloguj',                       '', '', '',                           1, 'showLogout',          '',  80, 80, 0, 0, 0, 1, 1, 0);

INSERT INTO PUSH_CATEGORY (ID, NAME) VALUES
(1, 'Awarie i przerwy w dostawach'),
(2, 'Komunikaty administracji'),
(3, 'Zebrania i wydarzenia');

INSERT INTO CONTACT_CATEGORY (ID, NAME) VALUES
(1, 'Usterka'),
(2, 'Czystość i porządek'),
(3, 'Zieleń'),
(4, 'Inne');

-- Lists: TYPE as in pl.wm.database.lists (news, people, contact, gallery, percent, product,
-- element); VOTING 0 none, 1 rating with comments, 2 one vote per user.
INSERT INTO LISTS (ID, NAME, TYPE, VOTING) VALUES
(1, 'Aktualności', 'news', 0),
(2, 'Projekty do głosowania', 'element', 2),
(3, 'Telefony alarmowe', 'contact', 0),
(4, 'Galeria osiedla', 'gallery', 0),
(5, 'Postęp remontów', 'percent', 0),
(6, 'Usługi dla mieszkańców', 'product', 1),
(7, 'Zarząd i administracja', 'people', 0);

INSERT INTO LISTS_CATEGORIES (ID, LIST_ID, NAME) VALUES
(1, 1, 'Komunikaty'),
(2, 1, 'Remonty'),
(3, 2, 'Zieleń i rekreacja'),
(4, 2, 'Infrastruktura'),
(5, 3, 'Pogotowie'),
(6, 3, 'Administracja osiedla'),
(7, 4, 'Osiedle'),
(8, 5, 'Inwestycje'),
(9, 6, 'Usługi'),
(10, 7, 'Zarząd'),
(11, 7, 'Administracja');

INSERT INTO LISTS_ELEMENTS (ID, LIST_ID, LIST_CATEGORY_ID, CREATED, EVENT_DATE, NAME, DESCRIPTION, CONTENT, ADDRESS, IMAGE, PRIORITY, ACTIVE) VALUES
(11, 1, 1, '2025-05-12 08:30:00', '2025-06-03', 'Przerwa w dostawie wody', 'Planowane prace przy przyłączu wodociągowym.', '<p>W dniu prac w blokach 3 i 5 nie będzie wody w godzinach 8:00–14:00.</p>', 'ul. Słoneczna 3 i 5', 'news1.png', 0, 1),
(12, 1, 2, '2025-05-05 10:00:00', NULL, 'Remont klatek schodowych w bloku 5', 'Malowanie i wymiana oświetlenia na klatkach.', '<p>Prace potrwają około trzech tygodni. Prosimy o ostrożność.</p>', 'ul. Słoneczna 5', '', 0, 1),
(13, 1, 1, '2025-04-28 09:00:00', NULL, 'Godziny pracy administracji', 'Biuro administracji czynne od poniedziałku do piątku.', '<p>Poniedziałek 10:00–18:00, wtorek–piątek 8:00–16:00.</p>', 'ul. Słoneczna 1', '', 0, 1),
(21, 2, 3, NULL, NULL, 'Siłownia plenerowa', 'Sześć urządzeń przy boisku.', '<p>Szacunkowy koszt 45 000 zł.</p>', 'przy boisku osiedlowym', 'project1.png', 10, 1),
(22, 2, 4, NULL, NULL, 'Ławki i kosze na alejkach', 'Nowe ławki i kosze wzdłuż głównej alejki.', '<p>Szacunkowy koszt 18 000 zł.</p>', NULL, '', 5, 1),
(23, 2, 3, NULL, NULL, 'Ogród społeczny', 'Grządki dla mieszkańców za blokiem 3.', '<p>Szacunkowy koszt 9 000 zł.</p>', NULL, '', 0, 1),
(31, 3, 5, NULL, NULL, 'Pogotowie ciepłownicze', 'Całodobowo', '993', NULL, '', 10, 1),
(32, 3, 5, NULL, NULL, 'Pogotowie wodno-kanalizacyjne', 'Całodobowo', '994', NULL, '', 5, 1),
(33, 3, 6, NULL, NULL, 'Biuro administracji', 'W godzinach pracy biura', '22 100 20 30;biuro@luxdom.example', 'ul. Słoneczna 1', '', 0, 1),
(41, 4, 7, NULL, NULL, 'Nowy plac zabaw', '', '', NULL, 'gallery1.png', 10, 1),
(42, 4, 7, NULL, NULL, 'Nasadzenia przy bloku 3', '', '', NULL, 'gallery2.png', 5, 1),
(43, 4, 7, NULL, NULL, 'Odnowiona elewacja bloku 5', '', '', NULL, 'gallery3.png', 0, 1),
(51, 5, 8, NULL, NULL, 'Termomodernizacja bloku 3', '<p>Ocieplenie ścian i stropodachu.</p>', '75', NULL, 'percent1.png', 10, 1),
(52, 5, 8, NULL, NULL, 'Wymiana wind w bloku 5', '<p>Dwie nowe windy osobowe.</p>', '40', NULL, '', 5, 1),
(53, 5, 8, NULL, NULL, 'Modernizacja oświetlenia osiedla', '<p>Lampy LED na alejkach.</p>', '100', NULL, '', 0, 1),
(61, 6, 9, NULL, NULL, 'Wynajem świetlicy', 'Sala na 40 osób z aneksem kuchennym.', '<p>Rezerwacja w biurze administracji, 80 zł za 4 godziny.</p>', 'ul. Słoneczna 1', 'product1.png', 10, 1),
(62, 6, 9, NULL, NULL, 'Mycie okien na klatkach', 'Usługa zamawiana przez wspólnotę.', '<p>Dwa razy w roku, wiosną i jesienią.</p>', NULL, '', 5, 1),
(71, 7, 10, NULL, NULL, 'Anna Nowak', 'Prezes zarządu', '<p>Dyżur w biurze zarządu w każdy czwartek 17:00–19:00.</p>', NULL, 'people1.png', 10, 1),
(72, 7, 10, NULL, NULL, 'Piotr Wiśniewski', 'Członek zarządu', '<p>Sprawy techniczne i remonty.</p>', NULL, '', 5, 1),
(73, 7, 11, NULL, NULL, 'Katarzyna Zielińska', 'Kierownik administracji', '<p>Sprawy lokatorskie i rozliczenia.</p>', NULL, '', 0, 1);

-- Buttons open menu actions, the same way as menus (ACTION and PARAMS).
INSERT INTO BUTTONS (ROWID, ID, NAME, DESCRIPTION, ICON, IMAGE, ACTION, PARAMS, PLATFORM, ACTIVE, PRIORITY, VISIBILITY) VALUES
(1, 1, 'Zgłoś usterkę', '', '', 'button_report.png', 'addNewReport', '', 1, 1, 0, 0),
(2, 2, 'Zobacz galerię', '', '', '', 'showList', '4', 1, 1, 0, 0),
(3, 3, 'Napisz do administracji', '', '', '', 'showContacts', '', 1, 1, 0, 0),
(4, 4, 'Strona spółdzielni', '', '', '', 'showURL', 'http://guide.example/spoldzielnia,kontakt', 1, 1, 0, 0),
(5, 5, 'Program festynu', '', '', '', 'showEventsTop', '', 1, 1, 0, 0),
(6, 6, 'Regulamin głosowania', '', '', '', 'showPagesByCategory', '2', 1, 1, 0, 0);

INSERT INTO LISTS_ELEMENTS_BUTTONS (ROWID, LIST_ELEMENT_ID, BUTTON_ID, PRIORITY) VALUES
(1, 11, 1, 10),
(2, 12, 2, 10),
(3, 21, 6, 20),
(4, 21, 3, 10);

INSERT INTO PAGES (ID, CATEGORY_ID, NAME, CONTENT) VALUES
(1, 1, 'Ogłoszenia administracji', '<h3>Ogłoszenia administracji</h3><p>Przypominamy o segregacji odpadów. Altany śmietnikowe są zamykane o 22:00.</p>'),
(2, 1, 'Zebranie mieszkańców', '<h3>Zebranie mieszkańców</h3><p>Zapraszamy na zebranie mieszkańców osiedla w świetlicy przy ul. Słonecznej 1.</p>'),
(3, 2, 'Regulamin głosowania', '<h3>Regulamin głosowania</h3><p>Każdy mieszkaniec może oddać jeden głos na wybrany projekt.</p>');

-- AREA_ID: the areas in the user's auth (api/user/info "areas"); 1 and 2 are the rows of geo_area.
INSERT INTO PAGES_HAS_AREAS (PAGE_ID, AREA_ID) VALUES
(1, 1),
(2, 1),
(2, 2),
(3, 1);

INSERT INTO PAGES_BUTTONS (ROWID, PAGE_ID, BUTTON_ID, PRIORITY) VALUES
(1, 1, 3, 20),
(2, 1, 4, 10),
(3, 2, 5, 10);

INSERT INTO GEO_AREA (ID, COUNTRY_ID, REGION_ID, DISTRICT_ID, COMMUNITY_ID, NAME, DESCRIPTION) VALUES
(1, 1, 1, 1, 1, 'Osiedle Słoneczne', 'Bloki 1–5 przy ul. Słonecznej'),
(2, 1, 1, 1, 1, 'Osiedle Zielone', 'Bloki 6–9 przy ul. Zielonej');

-- Objects are the places of events and programme items (OBJECT_ID).
INSERT INTO OBJECTS_CATEGORY (ID, PARENT, NAME, ICON, "ORDER", LEVEL, HOME, COUNT, COUNT2) VALUES
(1, 0, 'Miejsca na osiedlu', '', 1, 0, 1, 2, 2);

INSERT INTO OBJECTS (ID, NAME, DESCRIPTION, LONGITUDE, LATITUDE, POLYGONS_ENCODED, ADDRESS, EMAIL, WWW, CONTACT, COLOR, IMAGE, POLYGONS, AUDIO, CATEGORY_ID, AREA_ID, COMMUNITY_ID, PRIORITY, ACTIVE, DELETED, BLOCKED, IMPORTED, IMPORT_ID) VALUES
(1, 'Świetlica osiedlowa', 'Sala spotkań mieszkańców.', 21.0122, 52.2297, '', 'ul. Słoneczna 1', 'swietlica@luxdom.example', '', '22 100 20 31', '', '', '', '', 1, 1, 1, 0, 1, 0, 0, 0, 0),
(2, 'Boisko osiedlowe', 'Boisko wielofunkcyjne przy bloku 3.', 21.0141, 52.2309, '', 'ul. Słoneczna 3', '', '', '', '', '', '', '', 1, 1, 1, 0, 1, 0, 0, 0, 0);

INSERT INTO EVENTS_TYPE (ID, NAME, ACTIVE) VALUES
(1, 'Zebranie', 1),
(2, 'Festyn', 1);

-- Event 1 runs today and tomorrow, event 2 in two weeks, event 3 is over (hidden by the
-- Date_to >= today filter).
INSERT INTO EVENTS (ID, COMMUNITY_ID, AREA_ID, OBJECT_ID, IS_PROMO, PROMO_LEAD, PLACE_NAME, NAME, DESCRIPTION, LATITUDE, LONGITUDE, DATE_FROM, DATE_TO, IMAGE, EVENT_TYPE_ID, ACTIVE, DELETED) VALUES
(1, 1, 1, 2, 1, 'Zapraszamy całe rodziny!', 'Boisko osiedlowe', 'Festyn osiedlowy', '<p>Dwa dni zabaw, koncertów i zawodów sportowych dla mieszkańców.</p>', 52.2309, 21.0141, date('now', 'localtime'), date('now', 'localtime', '+1 day'), 'event1.png', 2, 1, 0),
(2, 1, 1, 1, 0, '', 'Świetlica osiedlowa', 'Walne zgromadzenie członków', '<p>Sprawozdanie zarządu i głosowanie nad uchwałami.</p>', 52.2297, 21.0122, date('now', 'localtime', '+14 days'), date('now', 'localtime', '+14 days'), '', 1, 1, 0),
(3, 1, 2, NULL, 0, '', 'Osiedle Zielone', 'Wiosenne sprzątanie osiedla', '<p>Wspólne sprzątanie terenów zielonych.</p>', 52.2320, 21.0160, '2020-04-18', '2020-04-18', '', 2, 1, 0);

INSERT INTO EVENTS_PROGRAM (ID, EVENT_ID, OBJECT_ID, TIME_FROM, TIME_TO, LATITUDE, LONGITUDE, NAME, DESCRIPTION, ACTIVE) VALUES
(1, 1, 2, datetime(date('now', 'localtime'), '+10 hours'), datetime(date('now', 'localtime'), '+10 hours', '+30 minutes'), 52.2309, 21.0141, 'Otwarcie festynu', '<p>Powitanie mieszkańców przez zarząd.</p>', 1),
(2, 1, 2, datetime(date('now', 'localtime'), '+18 hours'), datetime(date('now', 'localtime'), '+20 hours'), 52.2309, 21.0141, 'Koncert zespołu osiedlowego', '<p>Muzyka na żywo na scenie przy boisku.</p>', 1),
(3, 1, 2, datetime(date('now', 'localtime'), '+23 hours'), datetime(date('now', 'localtime'), '+23 hours', '+30 minutes'), 52.2309, 21.0141, 'Pokaz sztucznych ogni', '', 1),
(4, 1, 2, datetime(date('now', 'localtime'), '+1 day', '+11 hours'), datetime(date('now', 'localtime'), '+1 day', '+14 hours'), 52.2309, 21.0141, 'Turniej piłkarski', '<p>Drużyny z poszczególnych bloków.</p>', 1),
(5, 2, 1, datetime(date('now', 'localtime'), '+14 days', '+17 hours'), datetime(date('now', 'localtime'), '+14 days', '+18 hours'), 52.2297, 21.0122, 'Sprawozdanie zarządu', '<p>Podsumowanie roku.</p>', 1),
(6, 2, 1, datetime(date('now', 'localtime'), '+14 days', '+18 hours'), datetime(date('now', 'localtime'), '+14 days', '+19 hours'), 52.2297, 21.0122, 'Głosowanie nad uchwałami', '', 1);

-- People of a programme item are elements of the people list (7).
INSERT INTO EVENTS_PROGRAM_LISTS_ELEMENTS (EVENTS_PROGRAM_ID, LIST_ELEMENT_ID) VALUES
(1, 71),
(5, 71),
(5, 72);
