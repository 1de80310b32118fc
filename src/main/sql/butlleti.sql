-- butlleti.db: the institution's master data, read by UtlButlleti and the screens.
--
-- The app only opens this file (Dades/butlleti.db); the updater lays it down by running these
-- statements in order on an empty database. A small working data set for the fictional town of
-- Vilaprova (institution 12345): configuration, agents, streets, infractions, vehicles, places
-- and the blue zone.
--
-- '${SERVER}' in INSTIPARAMETRES.URLWEBSERVICE and URL_DOWNLOADDATA stands for the base URL of
-- the institution's server; the updater puts the real one in its place, and stamps
-- ULTIMA_ACTUALITZACIO (yyyy/MM/dd HH:mm:ss, the data's date) with the time it lays the file
-- down. URL_CONSULTA_MATRICULA is left empty (it is stored encrypted and set later).

-- Configuration: exactly one row. Every option the app reads has a plain value, '0' being "off".
CREATE TABLE INSTIPARAMETRES (
    DBOIDINSTIT                     TEXT,
    CODINSTIT                       TEXT,
    NOMINSTIT                       TEXT,
    NOMORGANISME                    TEXT,
    CODIDIOMA                       TEXT,
    LOGOINSTIT                      BLOB,
    ULTIMA_ACTUALITZACIO            TEXT,
    URL_DOWNLOADDATA                TEXT,
    URLWEBSERVICE                   TEXT,
    VERSIO_SOMXLT                   TEXT,
    SOM_XLT_ZIP                     TEXT,
    TXTCAPCALERA                    TEXT,
    TXTPEU                          TEXT,
    TEXTPEUZB                       TEXT,
    TXT_LEGAL                       TEXT,
    OPC_TXTLEGAL                    TEXT,
    PAGEMISSORA                     TEXT,
    PAGMODALITAT                    TEXT,
    PAGCODREMDENBONI                TEXT,
    PAGCODTRIDENBONI                TEXT,
    PAGNUMDIESDCTE                  TEXT,
    PAGCODIBARRES                   TEXT,
    PAGCODIBARRESZB                 TEXT,
    CODPAGMET                       TEXT,
    CODPAGTAR                       TEXT,
    DBOIDPAISDEFECTE                TEXT,
    DBOIDPROVDEFECTE                TEXT,
    DBOIDMUNIDEFECTE                TEXT,
    PARAM_MOTIUNONOTI_NOTIFICAT     TEXT,
    PARAM_MOTIUNONOTI_DENVOLUN      TEXT,
    PARAM_ORDRE1_INFRAC             TEXT,
    OPC_DENUNTRAN                   TEXT,
    OPC_DENUNCONV                   TEXT,
    OPC_PAGAMENT                    TEXT,
    OPC_EMBARGSVEH                  TEXT,
    OPC_PROVCONTALCOHO              TEXT,
    OPC_FOTO                        TEXT,
    OPC_GPSLOCINFRACC               TEXT,
    OPC_ANULACIO                    TEXT,
    TPANULACIO                      TEXT,
    OPC_ANULACIOZB                  TEXT,
    TPANULACIOZB                    TEXT,
    HORAS_ANULACION                 TEXT,
    CODI_ANULACIO                   TEXT,
    CODI_BARRES_ANULACIO            TEXT,
    TXT_DEN_ZB_NO_ANULABLE          TEXT,
    OPC_UPCASECODIANUL              TEXT,
    IS_HIDE_CODANUL                 TEXT,
    NO_RETOL_ANULACIO               TEXT,
    APARCARE                        TEXT,
    NO_CONSULTAR_APARCARE           TEXT,
    CONSULTA_DGT                    TEXT,
    URL_CONSULTA_MATRICULA          TEXT,
    TEST                            TEXT,
    XALOC                           TEXT,
    XALOCTEST                       TEXT,
    IS_DEBUG                        TEXT,
    NEW_OPC                         TEXT,
    TIPO_CLIENTE                    TEXT,
    TIPO_TICKET                     TEXT,
    FORMAT_BUTLLETA                 TEXT,
    PATRO_BUTLLETA                  TEXT,
    NOM_BUTLLETI                    TEXT,
    BUTCONANO                       TEXT,
    DIGITS_NUMPDA                   TEXT,
    NUM_CODINST                     TEXT,
    CODI_INE                        TEXT,
    CODI_QR                         TEXT,
    CONCEPTE_C60_MOD3               TEXT,
    SIGNATURA_DIGITAL               TEXT,
    MATRICULES_ESPECIALS            TEXT,
    DATA_IMATGES                    TEXT,
    MULTIDIOMA                      TEXT,
    ELIMINAR_IMATGES_GALERIA        TEXT,
    COPIAR_PUBLIC                   TEXT,
    IMG_PDF                         TEXT,
    OCR                             TEXT,
    VER_OCR                         TEXT,
    WIDTH_OCR                       TEXT,
    HEIGHT_OCR                      TEXT,
    FRAMES_OCR                      TEXT,
    PDAS_SIN_OCR                    TEXT,
    PDAS_PARATS                     TEXT,
    PDAS_DELDACAR                   TEXT,
    GRUA                            TEXT,
    RETIRADA_GRUA                   TEXT,
    LOCALITZACIO                    TEXT,
    NOTIFICACIONS                   TEXT,
    ALARMES                         TEXT,
    OPC_ALARM                       TEXT,
    OPC_TRACKING                    TEXT,
    IMPRESSIO_DIRECTE               TEXT,
    CHECKDENUNZBONLINE              TEXT,
    PAIS_OBLIGATORI                 TEXT,
    PATRO_LEGTEXT                   TEXT,
    TXTOBSERVALCPEN                 TEXT,
    TXTOBSERVALCADM                 TEXT,
    TIPO_SOLICITUD_INFRACCION       TEXT,
    ID_GOOGLE                       TEXT,
    TODAS_ZONAS                     TEXT,
    TOT_CARRES                      TEXT,
    IS_OBSERVACIONS_OBLIG           TEXT,
    MOSTRAR_LOGO_CLIENTE            TEXT,
    VER_LISTAS_ZONAS                TEXT,
    VER_VISOR_CERCADOR_ZB           TEXT,
    VISUAL_COLOR_DENUNCIAR_ZB       TEXT,
    REDONDEODESCOMPTE               TEXT,
    INSTRUCTOR_ZB                   TEXT,
    INTERCANVI_IMPRESORES           TEXT,
    OPC_ADDFOTOS                    TEXT,
    CERCADOR_MOSTRA_IMPORT          TEXT,
    MENU_DELTACAR                   TEXT,
    OPC_AGENT_ALFANUMERIC           TEXT,
    INST_APPS                       TEXT,
    RECUP_FOTOS                     TEXT,
    ORIGIN_RESIDENTS                TEXT,
    OPC_AVISOS                      TEXT,
    ZB_TEMP_ANUL_ADD                TEXT,
    AGENT_CHANGE_NAME               TEXT,
    OPC_VALTICKET_IMPRIMIR          TEXT,
    MATRICULA_GRANDE                TEXT,
    QR_LECTOR                       TEXT,
    OPC_NO_MODIF_INFRAC             TEXT,
    NUM_CARRER_INFRACCIO            TEXT,
    PATRO_ZONAS_DESCARREGA          TEXT,
    OPC_MANIPUL_DESC_INFRAC         TEXT,
    OPC_OBSERVACIO_OBLIGATORI       TEXT,
    PATRO_VALIDAR_MATRICULA         TEXT,
    OPC_VALIDA_MASINFO              TEXT,
    GRABAR_VIDEO                    TEXT,
    OPC_ACEPTACION_GRUA_POLICIA_PDA TEXT,
    OPC_QUITAR_SEG_VALID            TEXT,
    CONFIG_ZONAS                    TEXT,
    OFFLINEDISABLED                 TEXT,
    CONVIVENCIA                     TEXT
);

INSERT INTO INSTIPARAMETRES (
    DBOIDINSTIT,
    CODINSTIT,
    NOMINSTIT,
    NOMORGANISME,
    CODIDIOMA,
    LOGOINSTIT,
    ULTIMA_ACTUALITZACIO,
    URL_DOWNLOADDATA,
    URLWEBSERVICE,
    VERSIO_SOMXLT,
    SOM_XLT_ZIP,
    TXTCAPCALERA,
    TXTPEU,
    TEXTPEUZB,
    TXT_LEGAL,
    OPC_TXTLEGAL,
    PAGEMISSORA,
    PAGMODALITAT,
    PAGCODREMDENBONI,
    PAGCODTRIDENBONI,
    PAGNUMDIESDCTE,
    PAGCODIBARRES,
    PAGCODIBARRESZB,
    CODPAGMET,
    CODPAGTAR,
    DBOIDPAISDEFECTE,
    DBOIDPROVDEFECTE,
    DBOIDMUNIDEFECTE,
    PARAM_MOTIUNONOTI_NOTIFICAT,
    PARAM_MOTIUNONOTI_DENVOLUN,
    PARAM_ORDRE1_INFRAC,
    OPC_DENUNTRAN,
    OPC_DENUNCONV,
    OPC_PAGAMENT,
    OPC_EMBARGSVEH,
    OPC_PROVCONTALCOHO,
    OPC_FOTO,
    OPC_GPSLOCINFRACC,
    OPC_ANULACIO,
    TPANULACIO,
    OPC_ANULACIOZB,
    TPANULACIOZB,
    HORAS_ANULACION,
    CODI_ANULACIO,
    CODI_BARRES_ANULACIO,
    TXT_DEN_ZB_NO_ANULABLE,
    OPC_UPCASECODIANUL,
    IS_HIDE_CODANUL,
    NO_RETOL_ANULACIO,
    APARCARE,
    NO_CONSULTAR_APARCARE,
    CONSULTA_DGT,
    URL_CONSULTA_MATRICULA,
    TEST,
    XALOC,
    XALOCTEST,
    IS_DEBUG,
    NEW_OPC,
    TIPO_CLIENTE,
    TIPO_TICKET,
    FORMAT_BUTLLETA,
    PATRO_BUTLLETA,
    NOM_BUTLLETI,
    BUTCONANO,
    DIGITS_NUMPDA,
    NUM_CODINST,
    CODI_INE,
    CODI_QR,
    CONCEPTE_C60_MOD3,
    SIGNATURA_DIGITAL,
    MATRICULES_ESPECIALS,
    DATA_IMATGES,
    MULTIDIOMA,
    ELIMINAR_IMATGES_GALERIA,
    COPIAR_PUBLIC,
    IMG_PDF,
    OCR,
    VER_OCR,
    WIDTH_OCR,
    HEIGHT_OCR,
    FRAMES_OCR,
    PDAS_SIN_OCR,
    PDAS_PARATS,
    PDAS_DELDACAR,
    GRUA,
    RETIRADA_GRUA,
    LOCALITZACIO,
    NOTIFICACIONS,
    ALARMES,
    OPC_ALARM,
    OPC_TRACKING,
    IMPRESSIO_DIRECTE,
    CHECKDENUNZBONLINE,
    PAIS_OBLIGATORI,
    PATRO_LEGTEXT,
    TXTOBSERVALCPEN,
    TXTOBSERVALCADM,
    TIPO_SOLICITUD_INFRACCION,
    ID_GOOGLE,
    TODAS_ZONAS,
    TOT_CARRES,
    IS_OBSERVACIONS_OBLIG,
    MOSTRAR_LOGO_CLIENTE,
    VER_LISTAS_ZONAS,
    VER_VISOR_CERCADOR_ZB,
    VISUAL_COLOR_DENUNCIAR_ZB,
    REDONDEODESCOMPTE,
    INSTRUCTOR_ZB,
    INTERCANVI_IMPRESORES,
    OPC_ADDFOTOS,
    CERCADOR_MOSTRA_IMPORT,
    MENU_DELTACAR,
    OPC_AGENT_ALFANUMERIC,
    INST_APPS,
    RECUP_FOTOS,
    ORIGIN_RESIDENTS,
    OPC_AVISOS,
    ZB_TEMP_ANUL_ADD,
    AGENT_CHANGE_NAME,
    OPC_VALTICKET_IMPRIMIR,
    MATRICULA_GRANDE,
    QR_LECTOR,
    OPC_NO_MODIF_INFRAC,
    NUM_CARRER_INFRACCIO,
    PATRO_ZONAS_DESCARREGA,
    OPC_MANIPUL_DESC_INFRAC,
    OPC_OBSERVACIO_OBLIGATORI,
    PATRO_VALIDAR_MATRICULA,
    OPC_VALIDA_MASINFO,
    GRABAR_VIDEO,
    OPC_ACEPTACION_GRUA_POLICIA_PDA,
    OPC_QUITAR_SEG_VALID,
    CONFIG_ZONAS,
    OFFLINEDISABLED,
    CONVIVENCIA
) VALUES (
    '100100000000000012345',                           -- DBOIDINSTIT
    '12345',                                           -- CODINSTIT
    'AJUNTAMENT DE VILAPROVA',                         -- NOMINSTIT
    'POLICIA LOCAL DE VILAPROVA',                      -- NOMORGANISME
    'ca',                                              -- CODIDIOMA
    NULL,                                              -- LOGOINSTIT
    '2000/01/01 00:00:00',                             -- ULTIMA_ACTUALITZACIO
    '${SERVER}/SOM_XLT/GetData',                       -- URL_DOWNLOADDATA
    '${SERVER}/SOM_WS/ServiceSOM.asmx',                -- URLWEBSERVICE
    '1',                                               -- VERSIO_SOMXLT
    '0',                                               -- SOM_XLT_ZIP
    'AJUNTAMENT DE VILAPROVA - POLICIA LOCAL',         -- TXTCAPCALERA
    'Podeu consultar i pagar la denuncia a l''Ajuntament de Vilaprova.', -- TXTPEU
    'Podeu anul·lar la denuncia de zona blava en el termini indicat.', -- TEXTPEUZB
    '',                                                -- TXT_LEGAL
    '0',                                               -- OPC_TXTLEGAL
    '080000',                                          -- PAGEMISSORA
    '2',                                               -- PAGMODALITAT
    '',                                                -- PAGCODREMDENBONI
    '000',                                             -- PAGCODTRIDENBONI
    '20',                                              -- PAGNUMDIESDCTE
    '0',                                               -- PAGCODIBARRES
    '',                                                -- PAGCODIBARRESZB
    '',                                                -- CODPAGMET
    '',                                                -- CODPAGTAR
    '102000000000002600001',                           -- DBOIDPAISDEFECTE
    '101600200000000800001',                           -- DBOIDPROVDEFECTE
    '101700200000899900001',                           -- DBOIDMUNIDEFECTE
    '0',                                               -- PARAM_MOTIUNONOTI_NOTIFICAT
    '3',                                               -- PARAM_MOTIUNONOTI_DENVOLUN
    'IPRCODPRO',                                       -- PARAM_ORDRE1_INFRAC
    '1',                                               -- OPC_DENUNTRAN
    '1',                                               -- OPC_DENUNCONV
    '0',                                               -- OPC_PAGAMENT
    '0',                                               -- OPC_EMBARGSVEH
    '0',                                               -- OPC_PROVCONTALCOHO
    '1',                                               -- OPC_FOTO
    '0',                                               -- OPC_GPSLOCINFRACC
    '1',                                               -- OPC_ANULACIO
    '1',                                               -- TPANULACIO
    '1',                                               -- OPC_ANULACIOZB
    '1',                                               -- TPANULACIOZB
    '0',                                               -- HORAS_ANULACION
    '0',                                               -- CODI_ANULACIO
    '0',                                               -- CODI_BARRES_ANULACIO
    '',                                                -- TXT_DEN_ZB_NO_ANULABLE
    '0',                                               -- OPC_UPCASECODIANUL
    '0',                                               -- IS_HIDE_CODANUL
    '0',                                               -- NO_RETOL_ANULACIO
    '0',                                               -- APARCARE
    '0',                                               -- NO_CONSULTAR_APARCARE
    '0',                                               -- CONSULTA_DGT
    '',                                                -- URL_CONSULTA_MATRICULA
    '0',                                               -- TEST
    '0',                                               -- XALOC
    '0',                                               -- XALOCTEST
    '0',                                               -- IS_DEBUG
    '0',                                               -- NEW_OPC
    '0',                                               -- TIPO_CLIENTE
    '0',                                               -- TIPO_TICKET
    '0',                                               -- FORMAT_BUTLLETA
    '',                                                -- PATRO_BUTLLETA
    '',                                                -- NOM_BUTLLETI
    '0',                                               -- BUTCONANO
    '3',                                               -- DIGITS_NUMPDA
    '0',                                               -- NUM_CODINST
    '08999',                                           -- CODI_INE
    '',                                                -- CODI_QR
    '648',                                             -- CONCEPTE_C60_MOD3
    '0',                                               -- SIGNATURA_DIGITAL
    '0',                                               -- MATRICULES_ESPECIALS
    '0',                                               -- DATA_IMATGES
    '0',                                               -- MULTIDIOMA
    '0',                                               -- ELIMINAR_IMATGES_GALERIA
    '0',                                               -- COPIAR_PUBLIC
    '0',                                               -- IMG_PDF
    '0',                                               -- OCR
    '0',                                               -- VER_OCR
    '480',                                             -- WIDTH_OCR
    '864',                                             -- HEIGHT_OCR
    '7',                                               -- FRAMES_OCR
    '',                                                -- PDAS_SIN_OCR
    '',                                                -- PDAS_PARATS
    '',                                                -- PDAS_DELDACAR
    '0',                                               -- GRUA
    '0',                                               -- RETIRADA_GRUA
    '0',                                               -- LOCALITZACIO
    '0',                                               -- NOTIFICACIONS
    '0',                                               -- ALARMES
    '0',                                               -- OPC_ALARM
    '',                                                -- OPC_TRACKING
    '0',                                               -- IMPRESSIO_DIRECTE
    '0',                                               -- CHECKDENUNZBONLINE
    '0',                                               -- PAIS_OBLIGATORI
    'no',                                              -- PATRO_LEGTEXT
    '',                                                -- TXTOBSERVALCPEN
    '',                                                -- TXTOBSERVALCADM
    '0',                                               -- TIPO_SOLICITUD_INFRACCION
    '',                                                -- ID_GOOGLE
    '0',                                               -- TODAS_ZONAS
    '0',                                               -- TOT_CARRES
    '0',                                               -- IS_OBSERVACIONS_OBLIG
    '1',                                               -- MOSTRAR_LOGO_CLIENTE
    '0',                                               -- VER_LISTAS_ZONAS
    '0',                                               -- VER_VISOR_CERCADOR_ZB
    '0',                                               -- VISUAL_COLOR_DENUNCIAR_ZB
    '0',                                               -- REDONDEODESCOMPTE
    '',                                                -- INSTRUCTOR_ZB
    '0',                                               -- INTERCANVI_IMPRESORES
    '0',                                               -- OPC_ADDFOTOS
    '0',                                               -- CERCADOR_MOSTRA_IMPORT
    '0',                                               -- MENU_DELTACAR
    '0',                                               -- OPC_AGENT_ALFANUMERIC
    '',                                                -- INST_APPS
    '0',                                               -- RECUP_FOTOS
    '0',                                               -- ORIGIN_RESIDENTS
    '0',                                               -- OPC_AVISOS
    '0',                                               -- ZB_TEMP_ANUL_ADD
    '',                                                -- AGENT_CHANGE_NAME
    '0',                                               -- OPC_VALTICKET_IMPRIMIR
    '0',                                               -- MATRICULA_GRANDE
    '',                                                -- QR_LECTOR
    '0',                                               -- OPC_NO_MODIF_INFRAC
    '0',                                               -- NUM_CARRER_INFRACCIO
    '',                                                -- PATRO_ZONAS_DESCARREGA
    '0',                                               -- OPC_MANIPUL_DESC_INFRAC
    '0',                                               -- OPC_OBSERVACIO_OBLIGATORI
    '',                                                -- PATRO_VALIDAR_MATRICULA
    '0',                                               -- OPC_VALIDA_MASINFO
    '0',                                               -- GRABAR_VIDEO
    '0',                                               -- OPC_ACEPTACION_GRUA_POLICIA_PDA
    '0',                                               -- OPC_QUITAR_SEG_VALID
    '',                                                -- CONFIG_ZONAS
    '0',                                               -- OFFLINEDISABLED
    '0'                                                -- CONVIVENCIA
);

-- Agents. Login is CODIAGENT plus the lower-case hex MD5 of the password in AGECODPAS. AGEDBOIDE
-- equals CODIAGENT, as for the built-in agent 9999 that the app inserts itself at every start.
-- AGEAZUL = 1: blue-zone agent; AGEGRUA = 1: tow agent; AGETICKET = 1 (and neither): parking-ticket
-- agent; none: police agent.
-- Test logins: 1001 / policia (police), 2001 / zonablava (blue zone), 3001 / grua (tow), 4001 /
-- tiquet (parking tickets).
CREATE TABLE AGENT (
    AGEDBOIDE             TEXT,
    CODIAGENT             TEXT,
    AGECODPAS             TEXT,
    AGENOMCOM             TEXT,
    AGEAZUL               INTEGER,
    AGEGRUA               INTEGER,
    AGETICKET             INTEGER,
    REFERENCIAINTEGRACION TEXT
);

INSERT INTO AGENT (AGEDBOIDE, CODIAGENT, AGECODPAS, AGENOMCOM, AGEAZUL, AGEGRUA, AGETICKET, REFERENCIAINTEGRACION)
VALUES ('1001', '1001', 'd93fac0aa9e6f682d248328c737c9d69', 'JOAN PUIG SERRA', 0, 0, 0, '');
INSERT INTO AGENT (AGEDBOIDE, CODIAGENT, AGECODPAS, AGENOMCOM, AGEAZUL, AGEGRUA, AGETICKET, REFERENCIAINTEGRACION)
VALUES ('2001', '2001', '43602c775ba43c67abec238f1fbe43e1', 'MARTA VIDAL COSTA', 1, 0, 0, '');
INSERT INTO AGENT (AGEDBOIDE, CODIAGENT, AGECODPAS, AGENOMCOM, AGEAZUL, AGEGRUA, AGETICKET, REFERENCIAINTEGRACION)
VALUES ('3001', '3001', '82396038777eda6859a18ca9a74f6161', 'PERE ROCA FONT', 0, 1, 0, '');
INSERT INTO AGENT (AGEDBOIDE, CODIAGENT, AGECODPAS, AGENOMCOM, AGEAZUL, AGEGRUA, AGETICKET, REFERENCIAINTEGRACION)
VALUES ('4001', '4001', '0bdb12453b6f2ccd9faa3f06c2700eb5', 'LAIA FERRER MAS', 0, 0, 1, '');

-- Countries. PAIDBOIDE values are those of the app's country list (beans/SiglasPais); Spain's
-- is INSTIPARAMETRES.DBOIDPAISDEFECTE. Names are upper case without accents, as the app looks
-- them up by name ("ESPAN", "FRANCIA", ...).
CREATE TABLE PAISES (
    PAIDBOIDE TEXT,
    PAINOMPAI TEXT,
    PAICODPAI TEXT
);

INSERT INTO PAISES (PAIDBOIDE, PAINOMPAI, PAICODPAI) VALUES ('102000000000002600001', 'ESPANA', '34');
INSERT INTO PAISES (PAIDBOIDE, PAINOMPAI, PAICODPAI) VALUES ('102001200000015600069', 'FRANCIA', '33');
INSERT INTO PAISES (PAIDBOIDE, PAINOMPAI, PAICODPAI) VALUES ('102001200000017000069', 'ANDORRA', '376');
INSERT INTO PAISES (PAIDBOIDE, PAINOMPAI, PAICODPAI) VALUES ('102001200000017200069', 'ALEMANIA', '49');
INSERT INTO PAISES (PAIDBOIDE, PAINOMPAI, PAICODPAI) VALUES ('102001200000016100069', 'ITALIA', '39');
INSERT INTO PAISES (PAIDBOIDE, PAINOMPAI, PAICODPAI) VALUES ('102001200000016900069', 'PORTUGAL', '351');

-- Provinces (PROPAISES = PAISES.PAIDBOIDE).
CREATE TABLE PROVINCIA (
    PRODBOIDE TEXT,
    PRONOMPRO TEXT,
    PROPAISES TEXT
);

INSERT INTO PROVINCIA (PRODBOIDE, PRONOMPRO, PROPAISES) VALUES ('101600200000000800001', 'BARCELONA', '102000000000002600001');
INSERT INTO PROVINCIA (PRODBOIDE, PRONOMPRO, PROPAISES) VALUES ('101600200000001700001', 'GIRONA', '102000000000002600001');
INSERT INTO PROVINCIA (PRODBOIDE, PRONOMPRO, PROPAISES) VALUES ('101600200000002800001', 'MADRID', '102000000000002600001');

-- Towns (MUNPROVIN = PROVINCIA.PRODBOIDE). Vilaprova is INSTIPARAMETRES.DBOIDMUNIDEFECTE.
CREATE TABLE MUNICIPI (
    MUNDBOIDE TEXT,
    MUNNOMMUN TEXT,
    MUNPROVIN TEXT,
    MUNCODPOS TEXT,
    MUNCODMUN TEXT
);

INSERT INTO MUNICIPI (MUNDBOIDE, MUNNOMMUN, MUNPROVIN, MUNCODPOS, MUNCODMUN) VALUES ('101700200000899900001', 'VILAPROVA', '101600200000000800001', '08999', '999');
INSERT INTO MUNICIPI (MUNDBOIDE, MUNNOMMUN, MUNPROVIN, MUNCODPOS, MUNCODMUN) VALUES ('101700200000801900001', 'BARCELONA', '101600200000000800001', '08001', '019');
INSERT INTO MUNICIPI (MUNDBOIDE, MUNNOMMUN, MUNPROVIN, MUNCODPOS, MUNCODMUN) VALUES ('101700200001707900001', 'GIRONA', '101600200000001700001', '17001', '079');
INSERT INTO MUNICIPI (MUNDBOIDE, MUNNOMMUN, MUNPROVIN, MUNCODPOS, MUNCODMUN) VALUES ('101700200002807900001', 'MADRID', '101600200000002800001', '28001', '079');

-- Street types.
CREATE TABLE SIGLAS (
    SIGCODSIG TEXT,
    SIGDESSIG TEXT
);

INSERT INTO SIGLAS (SIGCODSIG, SIGDESSIG) VALUES ('C', 'CARRER');
INSERT INTO SIGLAS (SIGCODSIG, SIGDESSIG) VALUES ('AV', 'AVINGUDA');
INSERT INTO SIGLAS (SIGCODSIG, SIGDESSIG) VALUES ('PL', 'PLAÇA');
INSERT INTO SIGLAS (SIGCODSIG, SIGDESSIG) VALUES ('PG', 'PASSEIG');
INSERT INTO SIGLAS (SIGCODSIG, SIGDESSIG) VALUES ('CTRA', 'CARRETERA');

-- Streets of Vilaprova (CALMUNICI = MUNICIPI.MUNDBOIDE). ZONA_ZB is the blue-zone zone
-- (ZONAS.SOM_ID) the street belongs to, NULL outside the blue zone.
CREATE TABLE CARRER (
    CALDBOIDE             TEXT,
    CALCODCAL             TEXT,
    CALCODSIG             TEXT,
    CALNOMCAL             TEXT,
    CALMUNICI             TEXT,
    ZONA_ZB               TEXT,
    REFERENCIAINTEGRACION TEXT
);

INSERT INTO CARRER (CALDBOIDE, CALCODCAL, CALCODSIG, CALNOMCAL, CALMUNICI, ZONA_ZB, REFERENCIAINTEGRACION) VALUES ('101', '0001', 'C', 'MAJOR', '101700200000899900001', '1', '');
INSERT INTO CARRER (CALDBOIDE, CALCODCAL, CALCODSIG, CALNOMCAL, CALMUNICI, ZONA_ZB, REFERENCIAINTEGRACION) VALUES ('102', '0002', 'PL', 'DE LA VILA', '101700200000899900001', '1', '');
INSERT INTO CARRER (CALDBOIDE, CALCODCAL, CALCODSIG, CALNOMCAL, CALMUNICI, ZONA_ZB, REFERENCIAINTEGRACION) VALUES ('103', '0003', 'AV', 'DE CATALUNYA', '101700200000899900001', '2', '');
INSERT INTO CARRER (CALDBOIDE, CALCODCAL, CALCODSIG, CALNOMCAL, CALMUNICI, ZONA_ZB, REFERENCIAINTEGRACION) VALUES ('104', '0004', 'PG', 'DEL MAR', '101700200000899900001', '2', '');
INSERT INTO CARRER (CALDBOIDE, CALCODCAL, CALCODSIG, CALNOMCAL, CALMUNICI, ZONA_ZB, REFERENCIAINTEGRACION) VALUES ('105', '0005', 'C', 'DE L''ESGLÉSIA', '101700200000899900001', NULL, '');
INSERT INTO CARRER (CALDBOIDE, CALCODCAL, CALCODSIG, CALNOMCAL, CALMUNICI, ZONA_ZB, REFERENCIAINTEGRACION) VALUES ('106', '0006', 'C', 'DEL MOLÍ', '101700200000899900001', NULL, '');
INSERT INTO CARRER (CALDBOIDE, CALCODCAL, CALCODSIG, CALNOMCAL, CALMUNICI, ZONA_ZB, REFERENCIAINTEGRACION) VALUES ('107', '0007', 'CTRA', 'DE GIRONA', '101700200000899900001', NULL, '');

-- Legislations (DETINFRAC.IPRCODLEG = LEGCODLEG): short name and description.
CREATE TABLE LEGISLACIO (
    LEGCODLEG TEXT,
    LEGNOMLEG TEXT,
    LEGDESLEG TEXT
);

INSERT INTO LEGISLACIO (LEGCODLEG, LEGNOMLEG, LEGDESLEG) VALUES ('RGC', 'RGC', 'REGLAMENT GENERAL DE CIRCULACIÓ');
INSERT INTO LEGISLACIO (LEGCODLEG, LEGNOMLEG, LEGDESLEG) VALUES ('OMC', 'OMC', 'ORDENANÇA MUNICIPAL DE CIVISME I CONVIVÈNCIA');
INSERT INTO LEGISLACIO (LEGCODLEG, LEGNOMLEG, LEGDESLEG) VALUES ('OZB', 'OZB', 'ORDENANÇA REGULADORA DE LA ZONA BLAVA');

-- Infractions.
--   LEGTRAFICO: 'T' traffic (police and tow tickets), 'F' ordinance (and blue zone).
--   IPRTIPINFR: 'N' plain, 'V' speed (amount from INFVEL), 'A' alcohol, 'Y' tow.
--   DATVEHREQ: 'T' the vehicle data are required, 'F' they are not.
--   SOM_AZUL: blue-zone infractions only: 3 no ticket, 2 ticket time exceeded, 1 other;
--   ZB_PRECIO_ANUL / ZB_TIEMPO_ANUL: price and minutes to cancel a blue-zone ticket.
--   ID_ZONA: '' for every zone. IPRFECDES / IPRFECHAS: validity, as yyyy-MM-dd.
CREATE TABLE DETINFRAC (
    IPRDBOIDE              TEXT,
    IPRCODLEG              TEXT,
    IPRARTICU              TEXT,
    IPRAPARTA              TEXT,
    IPROPCION              TEXT,
    IPRCODPRO              TEXT,
    IPRDESCRI              TEXT,
    IPRDESCRI_ES           TEXT,
    IPRDESCRI_EN           TEXT,
    IPRDESCRI_FR           TEXT,
    IPRDESCRI_DE           TEXT,
    IPRIMPORT              TEXT,
    IPRHASTA               TEXT,
    IPRPORDES              TEXT,
    IPRPUNTOS              TEXT,
    IPRHECDEN              TEXT,
    IPRTIPINFR             TEXT,
    IPRFECDES              TEXT,
    IPRFECHAS              TEXT,
    LEGTRAFICO             TEXT,
    DATVEHREQ              TEXT,
    ALIAS                  TEXT,
    ALIAS_GRUA             TEXT,
    ALIAS_SOMOCR           TEXT,
    SOM_AZUL               INTEGER,
    ZB_PRECIO_ANUL         TEXT,
    ZB_TIEMPO_ANUL         TEXT,
    ZB_TIEMPO_FIJO         TEXT,
    ZB_PRECIO_ANUL2        TEXT,
    ZB_TIEMPO_ANUL2        TEXT,
    ZB_TIEMPO_FIJO2        TEXT,
    ID_ZONA                TEXT,
    FINE_TYPE_PARKEON      TEXT,
    PDA_NUM_FOTOS          TEXT,
    OBSERVACIO_OBLIGATORIA TEXT,
    DENUNCIAS_POR_AREA     TEXT,
    REFERENCIAINTEGRACION  TEXT
);

-- Traffic.
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('1001', 'RGC', '94', '2', '', '94201', 'ESTACIONAR EN UN LLOC PROHIBIT PER LA SENYALITZACIÓ', 'ESTACIONAR EN UN LUGAR PROHIBIDO POR LA SEÑALIZACIÓN', '', '', '', '200', '', '50', '0', '', 'N', '2020-01-01', '2099-12-31', 'T', 'T', 'LLOC PROHIBIT', '', '', NULL, '0', '0', '0', '0', '0', '0', '', '', '0', '0', '0', '');
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('1002', 'RGC', '18', '2', '', '18201', 'CONDUIR UTILITZANT MANUALMENT EL TELÈFON MÒBIL', 'CONDUCIR UTILIZANDO MANUALMENTE EL TELÉFONO MÓVIL', '', '', '', '200', '', '50', '6', '', 'N', '2020-01-01', '2099-12-31', 'T', 'T', 'MÒBIL', '', '', NULL, '0', '0', '0', '0', '0', '0', '', '', '0', '0', '0', '');
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('1003', 'RGC', '48', '1', '', '48101', 'CIRCULAR A UNA VELOCITAT SUPERIOR A LA PERMESA', 'CIRCULAR A UNA VELOCIDAD SUPERIOR A LA PERMITIDA', '', '', '', '100', '', '50', '0', '', 'V', '2020-01-01', '2099-12-31', 'T', 'T', 'VELOCITAT', '', '', NULL, '0', '0', '0', '0', '0', '0', '', '', '0', '0', '0', '');
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('1004', 'RGC', '20', '1', '', '20101', 'CONDUIR AMB UNA TAXA D''ALCOHOL SUPERIOR A LA PERMESA', 'CONDUCIR CON UNA TASA DE ALCOHOL SUPERIOR A LA PERMITIDA', '', '', '', '500', '', '0', '4', '', 'A', '2020-01-01', '2099-12-31', 'T', 'T', 'ALCOHOL', '', '', NULL, '0', '0', '0', '0', '0', '0', '', '', '0', '0', '0', '');
-- Tow.
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('1005', 'RGC', '94', '2', 'G', '94202', 'ESTACIONAR DAVANT D''UN GUAL. RETIRADA DEL VEHICLE', 'ESTACIONAR DELANTE DE UN VADO. RETIRADA DEL VEHÍCULO', '', '', '', '200', '', '50', '0', '', 'Y', '2020-01-01', '2099-12-31', 'T', 'T', 'GUAL', 'GUAL', '', NULL, '0', '0', '0', '0', '0', '0', '', '', '1', '0', '0', '');
-- Ordinance.
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('2001', 'OMC', '12', '1', '', '12101', 'LLENÇAR DEIXALLES A LA VIA PÚBLICA', 'ARROJAR RESIDUOS EN LA VÍA PÚBLICA', '', '', '', '100', '', '50', '0', '', 'N', '2020-01-01', '2099-12-31', 'F', 'F', 'DEIXALLES', '', '', NULL, '0', '0', '0', '0', '0', '0', '', '', '0', '0', '0', '');
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('2002', 'OMC', '25', '3', '', '25301', 'FER SOROLLS QUE PERTORBIN EL DESCANS VEÏNAL', 'HACER RUIDOS QUE PERTURBEN EL DESCANSO VECINAL', '', '', '', '300', '', '50', '0', '', 'N', '2020-01-01', '2099-12-31', 'F', 'F', 'SOROLLS', '', '', NULL, '0', '0', '0', '0', '0', '0', '', '', '0', '0', '0', '');
-- Blue zone.
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('3001', 'OZB', '5', '1', '', '5101', 'ESTACIONAR SENSE TIQUET', 'ESTACIONAR SIN TIQUE', 'PARKING WITHOUT A TICKET', 'STATIONNEMENT SANS TICKET', 'PARKEN OHNE PARKSCHEIN', '60', '', '0', '0', '', 'N', '2020-01-01', '2099-12-31', 'F', 'T', 'SENSE TIQUET', '', '', 3, '6.00', '60', '0', '0', '0', '0', '', '', '0', '0', '0', '');
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('3002', 'OZB', '5', '2', '', '5201', 'SOBREPASSAR EL TEMPS DEL TIQUET', 'SOBREPASAR EL TIEMPO DEL TIQUE', 'TICKET TIME EXCEEDED', 'DURÉE DU TICKET DÉPASSÉE', 'PARKZEIT ÜBERSCHRITTEN', '40', '', '0', '0', '', 'N', '2020-01-01', '2099-12-31', 'F', 'T', 'TEMPS EXCEDIT', '', '', 2, '4.00', '60', '0', '0', '0', '0', '', '', '0', '0', '0', '');
INSERT INTO DETINFRAC (IPRDBOIDE, IPRCODLEG, IPRARTICU, IPRAPARTA, IPROPCION, IPRCODPRO, IPRDESCRI, IPRDESCRI_ES, IPRDESCRI_EN, IPRDESCRI_FR, IPRDESCRI_DE, IPRIMPORT, IPRHASTA, IPRPORDES, IPRPUNTOS, IPRHECDEN, IPRTIPINFR, IPRFECDES, IPRFECHAS, LEGTRAFICO, DATVEHREQ, ALIAS, ALIAS_GRUA, ALIAS_SOMOCR, SOM_AZUL, ZB_PRECIO_ANUL, ZB_TIEMPO_ANUL, ZB_TIEMPO_FIJO, ZB_PRECIO_ANUL2, ZB_TIEMPO_ANUL2, ZB_TIEMPO_FIJO2, ID_ZONA, FINE_TYPE_PARKEON, PDA_NUM_FOTOS, OBSERVACIO_OBLIGATORIA, DENUNCIAS_POR_AREA, REFERENCIAINTEGRACION)
VALUES ('3003', 'OZB', '5', '3', '', '5301', 'ESTACIONAR FORA DE LES PLACES SENYALITZADES', 'ESTACIONAR FUERA DE LAS PLAZAS SEÑALIZADAS', 'PARKING OUTSIDE THE MARKED BAYS', 'STATIONNEMENT HORS DES PLACES MARQUÉES', 'PARKEN AUSSERHALB DER MARKIERTEN FLÄCHEN', '60', '', '0', '0', '', 'N', '2020-01-01', '2099-12-31', 'F', 'T', 'FORA DE PLAÇA', '', '', 1, '0', '0', '0', '0', '0', '0', '', '', '0', '0', '0', '');

-- Speed fines: amount and points for a speed between IVEVELINF and IVEVELSUP where the limit is
-- IVEVELLIM (numbers, compared as numbers).
CREATE TABLE INFVEL (
    IVELEGISLA TEXT,
    IVEIMPORT  TEXT,
    IVEPUNTOS  TEXT,
    IVEVELLIM  INTEGER,
    IVEVELINF  INTEGER,
    IVEVELSUP  INTEGER
);

INSERT INTO INFVEL (IVELEGISLA, IVEIMPORT, IVEPUNTOS, IVEVELLIM, IVEVELINF, IVEVELSUP) VALUES ('RGC', '100', '0', 30, 31, 50);
INSERT INTO INFVEL (IVELEGISLA, IVEIMPORT, IVEPUNTOS, IVEVELLIM, IVEVELINF, IVEVELSUP) VALUES ('RGC', '300', '2', 30, 51, 60);
INSERT INTO INFVEL (IVELEGISLA, IVEIMPORT, IVEPUNTOS, IVEVELLIM, IVEVELINF, IVEVELSUP) VALUES ('RGC', '600', '6', 30, 61, 999);
INSERT INTO INFVEL (IVELEGISLA, IVEIMPORT, IVEPUNTOS, IVEVELLIM, IVEVELINF, IVEVELSUP) VALUES ('RGC', '100', '0', 50, 51, 70);
INSERT INTO INFVEL (IVELEGISLA, IVEIMPORT, IVEPUNTOS, IVEVELLIM, IVEVELINF, IVEVELSUP) VALUES ('RGC', '300', '2', 50, 71, 80);
INSERT INTO INFVEL (IVELEGISLA, IVEIMPORT, IVEPUNTOS, IVEVELLIM, IVEVELINF, IVEVELSUP) VALUES ('RGC', '600', '6', 50, 81, 999);

-- Measuring devices: APATIPOINST 'A' breathalyser, 'R' radar. APACADREV (calibration valid
-- until) as dd/MM/yyyy; a device past it is not offered.
CREATE TABLE APARAT (
    APACODAPA     TEXT,
    APADESAPA     TEXT,
    APAMARCA      TEXT,
    APAMODELO     TEXT,
    APANUMSER     TEXT,
    APACADREV     TEXT,
    APATIPOINST   TEXT,
    APAMARGERRNOM TEXT
);

INSERT INTO APARAT (APACODAPA, APADESAPA, APAMARCA, APAMODELO, APANUMSER, APACADREV, APATIPOINST, APAMARGERRNOM) VALUES ('1', 'ETILÒMETRE EVIDENCIAL', 'DRÄGER', 'ALCOTEST 9510', 'ARKA-0001', '31/12/2030', 'A', '0');
INSERT INTO APARAT (APACODAPA, APADESAPA, APAMARCA, APAMODELO, APANUMSER, APACADREV, APATIPOINST, APAMARGERRNOM) VALUES ('2', 'CINEMÒMETRE MÒBIL', 'MULTANOVA', '6F', 'MN-0002', '31/12/2030', 'R', '7');
INSERT INTO APARAT (APACODAPA, APADESAPA, APAMARCA, APAMODELO, APANUMSER, APACADREV, APATIPOINST, APAMARGERRNOM) VALUES ('3', 'CINEMÒMETRE FIX', 'MULTANOVA', '6F', 'MN-0003', '31/12/2020', 'R', '5');

-- Non-notification reasons. NONCODNON is also the position in the list, as
-- INSTIPARAMETRES.PARAM_MOTIUNONOTI_NOTIFICAT / _DENVOLUN refer to them.
CREATE TABLE NONOTI (
    NONCODNON             TEXT,
    NONDESNON             TEXT,
    REFERENCIAINTEGRACION TEXT
);

INSERT INTO NONOTI (NONCODNON, NONDESNON, REFERENCIAINTEGRACION) VALUES ('0', 'NOTIFICADA EN MÀ', '');
INSERT INTO NONOTI (NONCODNON, NONDESNON, REFERENCIAINTEGRACION) VALUES ('1', 'ABSÈNCIA DEL CONDUCTOR', '');
INSERT INTO NONOTI (NONCODNON, NONDESNON, REFERENCIAINTEGRACION) VALUES ('2', 'VEHICLE EN MARXA', '');
INSERT INTO NONOTI (NONCODNON, NONDESNON, REFERENCIAINTEGRACION) VALUES ('3', 'DENÚNCIA VOLUNTÀRIA', '');

-- Vehicle types, brands (MODELS.COD_MARCA = MARCA.TTICODELE), models and colours.
CREATE TABLE TIPVEH (
    TTICODELE             TEXT,
    TTIDESELE             TEXT,
    REFERENCIAINTEGRACION TEXT
);

INSERT INTO TIPVEH (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('1', 'TURISME', '');
INSERT INTO TIPVEH (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('2', 'MOTOCICLETA', '');
INSERT INTO TIPVEH (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('3', 'CICLOMOTOR', '');
INSERT INTO TIPVEH (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('4', 'FURGONETA', '');
INSERT INTO TIPVEH (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('5', 'CAMIÓ', '');

CREATE TABLE MARCA (
    TTICODELE             TEXT,
    TTIDESELE             TEXT,
    REFERENCIAINTEGRACION TEXT
);

INSERT INTO MARCA (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('1', 'SEAT', '');
INSERT INTO MARCA (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('2', 'RENAULT', '');
INSERT INTO MARCA (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('3', 'VOLKSWAGEN', '');
INSERT INTO MARCA (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('4', 'TOYOTA', '');
INSERT INTO MARCA (TTICODELE, TTIDESELE, REFERENCIAINTEGRACION) VALUES ('5', 'HONDA', '');

CREATE TABLE MODELS (
    NOMBRE    TEXT,
    COD_MARCA TEXT
);

INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('IBIZA', '1');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('LEON', '1');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('CLIO', '2');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('MEGANE', '2');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('GOLF', '3');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('POLO', '3');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('COROLLA', '4');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('YARIS', '4');
INSERT INTO MODELS (NOMBRE, COD_MARCA) VALUES ('CIVIC', '5');

CREATE TABLE COLORS (
    COLOR TEXT
);

INSERT INTO COLORS (COLOR) VALUES ('BLANC');
INSERT INTO COLORS (COLOR) VALUES ('NEGRE');
INSERT INTO COLORS (COLOR) VALUES ('GRIS');
INSERT INTO COLORS (COLOR) VALUES ('VERMELL');
INSERT INTO COLORS (COLOR) VALUES ('BLAU');
INSERT INTO COLORS (COLOR) VALUES ('VERD');

-- Blue zone: zones (ID_TARIFA = TARIFAS.SOM_ID), their streets and tariffs.
CREATE TABLE ZONAS (
    SOM_ID             INTEGER,
    ID_ZONA            TEXT,
    DESC_ZONA          TEXT,
    ID_TARIFA          INTEGER,
    DENUNCIAS_POR_AREA TEXT
);

INSERT INTO ZONAS (SOM_ID, ID_ZONA, DESC_ZONA, ID_TARIFA, DENUNCIAS_POR_AREA) VALUES (1, '1', 'ZONA BLAVA CENTRE', 1, '0');
INSERT INTO ZONAS (SOM_ID, ID_ZONA, DESC_ZONA, ID_TARIFA, DENUNCIAS_POR_AREA) VALUES (2, '2', 'ZONA BLAVA PLATJA', 2, '0');

CREATE TABLE ZB_CARRER (
    CALDBOIDE TEXT,
    CALNOMCAL TEXT,
    ZONA_ZB   TEXT
);

INSERT INTO ZB_CARRER (CALDBOIDE, CALNOMCAL, ZONA_ZB) VALUES ('101', 'C MAJOR', '1');
INSERT INTO ZB_CARRER (CALDBOIDE, CALNOMCAL, ZONA_ZB) VALUES ('102', 'PL DE LA VILA', '1');
INSERT INTO ZB_CARRER (CALDBOIDE, CALNOMCAL, ZONA_ZB) VALUES ('103', 'AV DE CATALUNYA', '2');
INSERT INTO ZB_CARRER (CALDBOIDE, CALNOMCAL, ZONA_ZB) VALUES ('104', 'PG DEL MAR', '2');

-- Tariff hours per weekday (1 Monday .. 7 Sunday) as HHmm, with an optional pause; a day whose
-- DESDE equals its HASTA has no paid hours. ANULACION_* are cancellation prices, TIEMPO_* the
-- minutes allowed to cancel, for a car without ticket and for an exceeded ticket.
CREATE TABLE TARIFAS (
    SOM_ID              INTEGER,
    DESC_TARIFA         TEXT,
    DESDE1 TEXT, HASTA1 TEXT, INICIO_PAUSA1 TEXT, FIN_PAUSA1 TEXT,
    DESDE2 TEXT, HASTA2 TEXT, INICIO_PAUSA2 TEXT, FIN_PAUSA2 TEXT,
    DESDE3 TEXT, HASTA3 TEXT, INICIO_PAUSA3 TEXT, FIN_PAUSA3 TEXT,
    DESDE4 TEXT, HASTA4 TEXT, INICIO_PAUSA4 TEXT, FIN_PAUSA4 TEXT,
    DESDE5 TEXT, HASTA5 TEXT, INICIO_PAUSA5 TEXT, FIN_PAUSA5 TEXT,
    DESDE6 TEXT, HASTA6 TEXT, INICIO_PAUSA6 TEXT, FIN_PAUSA6 TEXT,
    DESDE7 TEXT, HASTA7 TEXT, INICIO_PAUSA7 TEXT, FIN_PAUSA7 TEXT,
    ANULACION_SINTICKET TEXT,
    TIEMPO_SINTICKET    TEXT,
    ANULACION_EXCESO    TEXT,
    TIEMPO_EXCESO       TEXT
);

INSERT INTO TARIFAS (SOM_ID, DESC_TARIFA,
    DESDE1, HASTA1, INICIO_PAUSA1, FIN_PAUSA1,
    DESDE2, HASTA2, INICIO_PAUSA2, FIN_PAUSA2,
    DESDE3, HASTA3, INICIO_PAUSA3, FIN_PAUSA3,
    DESDE4, HASTA4, INICIO_PAUSA4, FIN_PAUSA4,
    DESDE5, HASTA5, INICIO_PAUSA5, FIN_PAUSA5,
    DESDE6, HASTA6, INICIO_PAUSA6, FIN_PAUSA6,
    DESDE7, HASTA7, INICIO_PAUSA7, FIN_PAUSA7,
    ANULACION_SINTICKET, TIEMPO_SINTICKET, ANULACION_EXCESO, TIEMPO_EXCESO)
VALUES (1, 'TARIFA CENTRE',
    '0900', '2000', '1400', '1600',
    '0900', '2000', '1400', '1600',
    '0900', '2000', '1400', '1600',
    '0900', '2000', '1400', '1600',
    '0900', '2000', '1400', '1600',
    '0900', '1400', NULL, NULL,
    '0000', '0000', NULL, NULL,
    '6.00', '60', '4.00', '60');
INSERT INTO TARIFAS (SOM_ID, DESC_TARIFA,
    DESDE1, HASTA1, INICIO_PAUSA1, FIN_PAUSA1,
    DESDE2, HASTA2, INICIO_PAUSA2, FIN_PAUSA2,
    DESDE3, HASTA3, INICIO_PAUSA3, FIN_PAUSA3,
    DESDE4, HASTA4, INICIO_PAUSA4, FIN_PAUSA4,
    DESDE5, HASTA5, INICIO_PAUSA5, FIN_PAUSA5,
    DESDE6, HASTA6, INICIO_PAUSA6, FIN_PAUSA6,
    DESDE7, HASTA7, INICIO_PAUSA7, FIN_PAUSA7,
    ANULACION_SINTICKET, TIEMPO_SINTICKET, ANULACION_EXCESO, TIEMPO_EXCESO)
VALUES (2, 'TARIFA PLATJA',
    '1000', '2100', NULL, NULL,
    '1000', '2100', NULL, NULL,
    '1000', '2100', NULL, NULL,
    '1000', '2100', NULL, NULL,
    '1000', '2100', NULL, NULL,
    '1000', '2100', NULL, NULL,
    '1000', '2100', NULL, NULL,
    '8.00', '60', '5.00', '60');

-- Loading/unloading stretches of a blue-zone zone (none here).
CREATE TABLE CFG_TRAMOS_PDA (
    SOM_ID           INTEGER,
    ID_INST          TEXT,
    DESCRIPCION      TEXT,
    NUM_PLAZAS       INTEGER,
    FECHA_BAJA       TEXT,
    ZONA_SOMINTEC_FK TEXT,
    TEMPORADA_FK     TEXT
);

-- Plates with special treatment (residents, official cars). DESDE / HASTA as dd/MM/yyyy,
-- DENUNCIA_POL / DENUNCIA_ZB '0' = not to be ticketed.
CREATE TABLE MATRICULES_ESPECIALS (
    MATRICULA    TEXT,
    DESCRIPCION  TEXT,
    DESDE        TEXT,
    HASTA        TEXT,
    DENUNCIA_POL TEXT,
    DENUNCIA_ZB  TEXT,
    ID_ZONA      INTEGER,
    REINCIDENTS  TEXT,
    GUARDA_LOG   TEXT
);
INSERT INTO MATRICULES_ESPECIALS (MATRICULA, DESCRIPCION, DESDE, HASTA, DENUNCIA_POL, DENUNCIA_ZB, ID_ZONA, REINCIDENTS, GUARDA_LOG)
    VALUES ('9000PLV', 'VEHICLE OFICIAL AJUNTAMENT', '01/01/2024', '31/12/2099', '0', '0', NULL, '0', '0');

-- Suggested observations: TIPO_DENUNCIA 'Z' blue zone, any other value the rest.
CREATE TABLE CFG_OBSERVACIONES_PDA (
    DESCRIPCION   TEXT,
    TIPO_DENUNCIA TEXT
);

INSERT INTO CFG_OBSERVACIONES_PDA (DESCRIPCION, TIPO_DENUNCIA) VALUES ('SENSE TIQUET VISIBLE', 'Z');
INSERT INTO CFG_OBSERVACIONES_PDA (DESCRIPCION, TIPO_DENUNCIA) VALUES ('TIQUET CADUCAT', 'Z');
INSERT INTO CFG_OBSERVACIONES_PDA (DESCRIPCION, TIPO_DENUNCIA) VALUES ('VEHICLE EN DOBLE FILA', 'D');
INSERT INTO CFG_OBSERVACIONES_PDA (DESCRIPCION, TIPO_DENUNCIA) VALUES ('OBSTACULITZA EL PAS DE VIANANTS', 'D');

-- Origins of a ticket; the app picks the one named SMARTPHONE.
CREATE TABLE CFGORIGENDENUNCIA (
    SOM_ID        INTEGER PRIMARY KEY,
    ORIGEN_NOMBRE TEXT
);

INSERT INTO CFGORIGENDENUNCIA (SOM_ID, ORIGEN_NOMBRE) VALUES (1, 'SMARTPHONE');
INSERT INTO CFGORIGENDENUNCIA (SOM_ID, ORIGEN_NOMBRE) VALUES (2, 'PDA');
