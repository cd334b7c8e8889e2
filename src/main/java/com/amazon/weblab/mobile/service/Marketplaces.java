/*
 * Resolves a marketplace identifier string to a region code through a fixed lookup table. The
 * constructor fills a HashMap once with literal identifier-to-region pairs, and getRegion
 * afterwards only reads that map, so each instance holds its own copy of the same table. Every
 * value put is one of four codes: "NA", "EU", "FE" or "CN". Callers must treat a null result as an
 * identifier the table does not hold.
 */
package com.amazon.weblab.mobile.service;

import java.util.HashMap;

/**
 * Package-private, so only code in this package can build or query a table; no method other than
 * the constructor writes the map, so pairs cannot be added, changed or removed after construction.
 */
class Marketplaces {

    /**
     * Stores a mapping between a marketplace identifier and a given
     * region
     */
    private HashMap<String,String> mMarketplaces;

    /**
     * Each call builds a fresh HashMap and inserts every pair in sequence, so creating many
     * instances repeats the whole fill; the table's contents depend only on the literals below and
     * never on any input.
     */
    Marketplaces() {
        // key is obfuscated marketplace id, value is region
        mMarketplaces = new HashMap<>();
        // Keys are matched exactly and case-sensitively by String equality, so an identifier that
        // differs in case or carries surrounding whitespace will not be found. Because HashMap.put
        // replaces an existing value, if the same identifier were listed twice the later line
        // would decide its region.
        mMarketplaces.put("A341L3VCFKNMIY", "NA");
        mMarketplaces.put("A3BXB0YN3XH17H", "NA");
        mMarketplaces.put("A2CBNWGUE4JGGE", "NA");
        mMarketplaces.put("A3CNNSEHSK1YFI", "NA");
        mMarketplaces.put("AW3TRO95LAU9A", "NA");
        mMarketplaces.put("A1V2SYLTMPP362", "NA");
        mMarketplaces.put("AH2QTRX2I4GRL", "NA");
        mMarketplaces.put("A2YBZOQLHY23UT", "NA");
        mMarketplaces.put("A1GA4GP79ABM4D", "NA");
        mMarketplaces.put("A2YXG7NG141OP2", "NA");
        mMarketplaces.put("A2PO04FIBKA0V6", "NA");
        mMarketplaces.put("AAQGHLA879ZIN", "NA");
        mMarketplaces.put("A1T0F3SY1TPEAY", "NA");
        mMarketplaces.put("A3UQ01YTK5W9WM", "NA");
        mMarketplaces.put("A35A4JO734ER04", "NA");
        mMarketplaces.put("AGWSWK15IEJJ7", "NA");
        mMarketplaces.put("A2U0Y3ZQDJX9QN", "NA");
        mMarketplaces.put("A83PXQN2224PA", "NA");
        mMarketplaces.put("ATVPDKIKX0DER", "NA");
        mMarketplaces.put("AZXD3QD5B39HD", "NA");
        mMarketplaces.put("A2Q3Y263D00KWC", "NA");
        mMarketplaces.put("A13HAEUNIZD1EO", "NA");
        mMarketplaces.put("A2ZR9GVMZ763UR", "NA");
        mMarketplaces.put("A1WXYUR0PLFKGH", "NA");
        mMarketplaces.put("A24L963U5Y91A", "NA");
        mMarketplaces.put("AZJVM8UOY8LBE", "NA");
        mMarketplaces.put("A3P3J5A7D2ZVXI", "NA");
        mMarketplaces.put("A1AM78C64UM0Y8", "NA");
        mMarketplaces.put("A3JXLNM5SVZX5N", "NA");
        mMarketplaces.put("A20AW119OHEKQQ", "NA");
        mMarketplaces.put("A25HCW0Q8JQD5H", "NA");
        mMarketplaces.put("A1KAVWRNOS92EQ", "NA");
        mMarketplaces.put("A15A49QYWX7788", "NA");
        mMarketplaces.put("A23YMMVOQY6KRT", "NA");
        mMarketplaces.put("A2EUQ1WTGCTBG2", "NA");
        mMarketplaces.put("A3QW0Q8L3Z6D3Q", "NA");
        mMarketplaces.put("A1X3MYVEUOQKVL", "NA");
        mMarketplaces.put("A308XZUL9728FR", "NA");
        mMarketplaces.put("AV8AHCQR8ZLTW", "NA");
        mMarketplaces.put("A2CK88214WU721", "NA");
        mMarketplaces.put("A2F8X7T8S5TQBA", "NA");
        mMarketplaces.put("A2624CKF0N40XQ", "NA");
        mMarketplaces.put("AZ4B0ZS3LGLX", "NA");
        mMarketplaces.put("A1TR4EXBSRW0XC", "NA");
        mMarketplaces.put("A1FI6AJ872SLSY", "NA");
        mMarketplaces.put("AI52DHVWQ97OQ", "NA");
        mMarketplaces.put("AKYDKPSGVMMUD", "NA");
        mMarketplaces.put("A22A1MFE71HU3O", "NA");
        mMarketplaces.put("AH4LQL64AIXN4", "NA");
        mMarketplaces.put("ADUBQHAJXHTM4", "NA");
        mMarketplaces.put("A3IN3V5ELTHSS1", "NA");
        mMarketplaces.put("AXWE8UNNFGTAE", "NA");
        mMarketplaces.put("A1UI7O2AITRR2Q", "NA");
        mMarketplaces.put("A3G3TQ0ISIOPG8", "NA");
        mMarketplaces.put("AF2M0KC94RCEA", "NA");
        mMarketplaces.put("A1T5QVC5JXV2VN", "NA");
        mMarketplaces.put("A39WRC2IB8YGEK", "NA");
        mMarketplaces.put("A3B37DB0EHK9JT", "NA");
        mMarketplaces.put("A2OZJSJ3C1QC02", "NA");
        mMarketplaces.put("ALYAUS1TQK75E", "NA");
        mMarketplaces.put("A1G03W8LWCC2P1", "NA");
        mMarketplaces.put("A1EVAM02EL8SFB", "NA");
        mMarketplaces.put("A53AGU8M9PVXX", "NA");
        mMarketplaces.put("AIKX3CJ305WZG", "NA");
        mMarketplaces.put("A1WLGYQWP3CZCV", "NA");
        mMarketplaces.put("A6W85IYQ5WB1C", "NA");
        mMarketplaces.put("A38SF0DHYPNV9W", "NA");
        mMarketplaces.put("A241IQ0793UAL2", "NA");
        mMarketplaces.put("A18D0U965MF4JC", "NA");
        mMarketplaces.put("A3FX2TOAMS7SFL", "NA");
        mMarketplaces.put("A25AZXLUQC00VX", "NA");
        mMarketplaces.put("A1IXFGJ6ITL7J4", "NA");
        mMarketplaces.put("A27Z9CRF0VJO2A", "NA");
        mMarketplaces.put("ABFCYI119Q7RV", "NA");

        // Entries are grouped by region only loosely: EU entries start here but appear again in
        // later blocks, and several later blocks mix regions line by line. To find or change an
        // identifier's region, search the whole constructor rather than one block.
        mMarketplaces.put("A2UWQKHEFGNQY3", "EU");
        mMarketplaces.put("AZAJMM36N6WQL", "EU");
        mMarketplaces.put("A1M3WC0SJ3A38T", "EU");
        mMarketplaces.put("A1805IZSGTT6HS", "EU");
        mMarketplaces.put("A2V84NPDZD3ZEH", "EU");
        mMarketplaces.put("A3M3RRFO9XDT2G", "EU");
        mMarketplaces.put("A2QDW473PLR2MX", "EU");
        mMarketplaces.put("A3D3V17XUYOD6A", "EU");
        mMarketplaces.put("A3V31VSKMHV85W", "EU");
        mMarketplaces.put("A3JLQH51OXY465", "EU");
        mMarketplaces.put("A3HOBANJMCMD83", "EU");
        mMarketplaces.put("APJ6JRA9NG5V4", "EU");
        mMarketplaces.put("A2OUCTWF4Y3YW9", "EU");
        mMarketplaces.put("A1VE2YSI7O3BHZ", "EU");
        mMarketplaces.put("AJZF8LZ1EJVJN", "EU");
        mMarketplaces.put("A1RKKUPIHCS9HS", "EU");
        mMarketplaces.put("A22BSVGUG4GMWD", "EU");
        mMarketplaces.put("A29E6C81AP2BJ6", "EU");
        mMarketplaces.put("A3PUT74M8EERJC", "EU");
        mMarketplaces.put("A2OME6GEFI2X0J", "EU");
        mMarketplaces.put("A225AO9WA6YYOF", "EU");
        mMarketplaces.put("A1G8446IYHA4MR", "EU");
        mMarketplaces.put("A1F83G8C2ARO7P", "EU");
        mMarketplaces.put("A1PA6795UKMFR9", "EU");
        mMarketplaces.put("A13V1IB3VIYZZH", "EU");
        mMarketplaces.put("A270J7UCACGUXE", "EU");
        mMarketplaces.put("A3W5DUPLJED05E", "EU");
        mMarketplaces.put("A2RQ2X2B434ALC", "EU");
        mMarketplaces.put("A3M22N3OY5KY7Q", "EU");
        mMarketplaces.put("A3G8SHMNK6Y7PK", "EU");
        mMarketplaces.put("A2I9A3Q2GNFNGQ", "EU");
        mMarketplaces.put("ABMF2NRWK6Q4Q", "EU");
        mMarketplaces.put("AN7V1F1VY261K", "EU");
        mMarketplaces.put("A2XZLSVIQ0F4JT", "EU");
        mMarketplaces.put("A21TJRUUN4KGV", "EU");
        mMarketplaces.put("A18GPKEFX2L58H", "EU");
        mMarketplaces.put("A38GABX06X24K", "EU");
        mMarketplaces.put("A1Q4BQJBKX13NC", "EU");
        mMarketplaces.put("A1800M35GFR6H2", "EU");
        mMarketplaces.put("A1L6JAWJ6GFJXF", "EU");
        mMarketplaces.put("A2WQPBGJ59HSXT", "EU");
        mMarketplaces.put("A367Z95WXV2YM4", "EU");
        mMarketplaces.put("A1OCY9REWJOCW5", "EU");
        mMarketplaces.put("A3VLRPBZGN8HJ0", "EU");
        mMarketplaces.put("AGA8X4PJZHIGD", "EU");
        mMarketplaces.put("A3N4THDOKL8RGH", "EU");
        mMarketplaces.put("A2TRK18PRP831L", "EU");
        mMarketplaces.put("AX8NPT5VQ00QO", "EU");
        mMarketplaces.put("A2YSPLMLAXDKXB", "EU");
        mMarketplaces.put("A2TGVUS6U0PD3N", "EU");
        mMarketplaces.put("A287KJNPUUS7ID", "EU");
        mMarketplaces.put("A26B8O6PHU3QR", "EU");
        mMarketplaces.put("AMRPEKZ6O67O3", "EU");
        mMarketplaces.put("A34RX6LWLXD2KA", "EU");
        mMarketplaces.put("A53RDEWN57UU5", "EU");
        mMarketplaces.put("A31S5IEFAOLGXC", "EU");
        mMarketplaces.put("AM7DNVYQULIQ5", "EU");
        mMarketplaces.put("A13RGE3C338X1A", "EU");
        mMarketplaces.put("ASQGT3RFLOQEP", "EU");
        mMarketplaces.put("A26EF2JYHFQSVZ", "EU");
        mMarketplaces.put("A32T5LBC5F4ML1", "EU");
        mMarketplaces.put("A1PM6UBHJK3SLV", "EU");
        mMarketplaces.put("A2728XDNODOQ8T", "EU");
        mMarketplaces.put("AUPVX9MSQPGCN", "EU");
        mMarketplaces.put("A2TG6KGE1SCY95", "EU");
        mMarketplaces.put("A949ST7L1UTFX", "EU");
        mMarketplaces.put("A3E7MN3FRLVK93", "EU");
        mMarketplaces.put("A1Q0MSS5QKQSFZ", "EU");
        mMarketplaces.put("A11D8IEXGNXAC1", "EU");

        // Region codes are stored and returned as plain strings, so a new entry must reuse one of
        // the existing spellings exactly; a variant such as "Fe" would be kept and returned as a
        // separate value.
        mMarketplaces.put("ADJPYUMTO7LAT", "FE");
        mMarketplaces.put("A3R5E13ZPLGGUK", "FE");
        mMarketplaces.put("A1VC38T7YXB528", "FE");
        mMarketplaces.put("A19206Y765VZ9Z", "FE");
        mMarketplaces.put("A1MA27DB7MMG0L", "FE");
        mMarketplaces.put("A1U1OSY46WLA42", "FE");
        mMarketplaces.put("A31YDYE76E6TCP", "FE");
        mMarketplaces.put("A2EFPHRCZ60KI3", "FE");
        mMarketplaces.put("A75P1MG8VMU51", "FE");
        mMarketplaces.put("A298HDQ29ZA38N", "FE");
        mMarketplaces.put("A1QAP3MOU4173J", "FE");
        mMarketplaces.put("A1L0KKV4MMWV4N", "FE");
        mMarketplaces.put("A1QWP2CSWFSSK8", "FE");
        mMarketplaces.put("A1RNPCQ4K8U27I", "FE");
        mMarketplaces.put("A39IBJ37TRP1C6", "FE");
        mMarketplaces.put("A38NPJYVS5YHNH", "FE");
        mMarketplaces.put("AD2EMQ3L3PG8S", "FE");
        mMarketplaces.put("A34XX9OGNJ8Z6T", "FE");
        mMarketplaces.put("A2MKBGGTHABQEV", "FE");
        mMarketplaces.put("A2AT07N6OMIWFU", "FE");
        mMarketplaces.put("AN7EY7DTAW63G", "FE");

        // This block is the only place the "CN" code is used; every other pair maps to "NA", "EU"
        // or "FE".
        mMarketplaces.put("AAHKV2X7AFYLW", "CN");
        mMarketplaces.put("A1N780XG1VTP5D", "CN");
        mMarketplaces.put("A2UTKXGQLHXMO", "CN");
        mMarketplaces.put("A3T3TIQ3S63ABA", "CN");
        mMarketplaces.put("A3PY9OQTG31F3H", "CN");
        mMarketplaces.put("A9M4KS8WFUJN4", "CN");
        mMarketplaces.put("A2PXQLS13QFI6A", "CN");
        mMarketplaces.put("A1D38IXLEJ6VQC", "CN");
        mMarketplaces.put("A2D32KE73PNS33", "CN");

        // This second run of EU entries, placed after the CN block, shows that line order carries
        // no meaning. HashMap keeps no insertion order, so lookups behave the same however these
        // lines are arranged, as long as each key appears once.
        mMarketplaces.put("A39EJH0AK2BYSI", "EU");
        mMarketplaces.put("A1TERGVA4U2MLK", "EU");
        mMarketplaces.put("AVFDNTCG43SJ1", "EU");
        mMarketplaces.put("A1KU16HT7ALXJ0", "EU");
        mMarketplaces.put("A3A7FBE29Z0H2Y", "EU");
        mMarketplaces.put("A2905VW864VWWF", "EU");
        mMarketplaces.put("A3FQJJS6CFOOV1", "EU");
        mMarketplaces.put("ACDNLAE5F4JT1", "EU");

        // These two FE entries share a block with the NA entries that follow, so blank-line
        // separation does not mark a region boundary here.
        mMarketplaces.put("A2QWGHQV78QQMU", "FE");
        mMarketplaces.put("AUK5T4I7X4ZCF", "FE");
        // The region switches from FE to NA partway through this block; when editing, read the
        // code on each line rather than assuming it matches its neighbours.
        mMarketplaces.put("A210MR9VJP84CZ", "NA");
        mMarketplaces.put("AWUFL3O4Q4HZJ", "NA");
        mMarketplaces.put("ART4WZ8MWBX2Y", "NA");
        mMarketplaces.put("A3U49GLEJ1PS4Y", "NA");

        // Another EU-only run; adding an EU identifier here or in any earlier EU block gives the
        // same lookup result, since position in the constructor does not affect get.
        mMarketplaces.put("A15PK738MTQHSO", "EU");
        mMarketplaces.put("A9QSUUOYRWVOG", "EU");
        mMarketplaces.put("A2MFUE2XK8ZSSY", "EU");
        mMarketplaces.put("A1D7Z662KHSYZY", "EU");
        mMarketplaces.put("A3K6Y4MI8GDYMT", "EU");
        mMarketplaces.put("A1MJEQWJOUEPEQ", "EU");
        mMarketplaces.put("A33AVAJ2PDY3EV", "EU");
        mMarketplaces.put("A3CQBQD3RGPJR8", "EU");
        mMarketplaces.put("A2VIGQ35RCS4UG", "EU");
        mMarketplaces.put("A34GYYCZVDBSIK", "EU");
        mMarketplaces.put("A17E79C6D8DWNP", "EU");
        mMarketplaces.put("A1MQPSGJ6U9Q54", "EU");
        mMarketplaces.put("ARBP9OOSHTCHU", "EU");
        mMarketplaces.put("AUJPM9XGFJRC7", "EU");
        mMarketplaces.put("A2N7FU2W2BU2ZC", "EU");

        // From here to the end of the constructor, consecutive lines alternate among NA, EU and FE
        // in short runs. The region of any entry in this stretch can only be learned from its own
        // line.
        mMarketplaces.put("A2CQZ5RBY40XE", "NA");
        mMarketplaces.put("AJO3FBRUE6J4S", "EU");
        mMarketplaces.put("AIWYGD29LFNKX", "EU");
        mMarketplaces.put("AFH6YYIFCLW9Q", "EU");
        mMarketplaces.put("A2JOQTGNQAFDDD", "NA");
        mMarketplaces.put("A260JPYZJUXIHF", "NA");
        mMarketplaces.put("A19VAU5U5O7RUS", "FE");
        mMarketplaces.put("A1DQ6JV7I20JSG", "FE");
        mMarketplaces.put("AKBI94W7B4CEC", "NA");
        mMarketplaces.put("A3LME0HFB219AR", "NA");
        mMarketplaces.put("A2NODRKZP88ZB9", "EU");
        mMarketplaces.put("AT614YYYNOC1S", "EU");
        mMarketplaces.put("A1C3SOZRARQ6R3", "EU");
        mMarketplaces.put("AKY4K4WKH21YQ", "EU");
        mMarketplaces.put("A1PQBFHBHS6YH1", "NA");
        mMarketplaces.put("A2J59E6NVJJFVQ", "NA");
        mMarketplaces.put("ALMIKO4SZCSAR", "EU");
        mMarketplaces.put("ARV4E8CS3V0UR", "EU");
        mMarketplaces.put("A1LB6U1LDV9TGM", "EU");
        mMarketplaces.put("A2Y0YWXQ3QNS1K", "EU");
        mMarketplaces.put("A2817T8MKXE20N", "NA");
        mMarketplaces.put("AQIG1CWF2P8ZF", "NA");
        mMarketplaces.put("A2JSPU8P5DR7KI", "EU");
        mMarketplaces.put("A2FS5IEDMBNWCE", "EU");
        mMarketplaces.put("A1ZXRLSQW2V54D", "NA");
        mMarketplaces.put("A1NOHO22DE3OHQ", "NA");
        mMarketplaces.put("A2WDZJZ5TCRMLH", "NA");
        mMarketplaces.put("A2IDBVIE7EAGN4", "NA");
        mMarketplaces.put("AMEN7PMS3EDWL", "EU");
        mMarketplaces.put("A1YFOMBPFBRY22", "EU");
        mMarketplaces.put("AE08WJ6YKNBMC", "EU");
        mMarketplaces.put("A3TFQ1G9L8TQ5L", "EU");
        mMarketplaces.put("A3OCL2LJ6GDH9T", "EU");
        mMarketplaces.put("A3PJZM0QIA8QDU", "EU");
        mMarketplaces.put("A31V010TU2WYEE", "NA");
        mMarketplaces.put("A10J1VAYUDTYRN", "NA");
        mMarketplaces.put("A28R8C7NBKEWEA", "EU");
        mMarketplaces.put("AQGJ466SKA0F0", "EU");
        mMarketplaces.put("A2C3YW2ZWP46WB", "FE");
        mMarketplaces.put("A1R88CJ2V91TQ4", "FE");
        mMarketplaces.put("A3BUE4CVFSERTV", "FE");
        mMarketplaces.put("A3AXUV5MEX8R86", "FE");
    }

    /**
     * Returns the associated region to the provided marketplace id
     *
     * @param obfuscatedMarketplaceId
     *      The obfuscated marketplace id
     * @return the associated region, or null if the id is unknown
     */
    String getRegion(String obfuscatedMarketplaceId) {
        // Returns the stored region code for an exact key match and otherwise returns null; it
        // never throws for an unknown identifier. A null argument also yields null, because no
        // null key is ever put. For example, passing the first key inserted under "EU" returns
        // "EU", while the same key in lower case returns null.
        return mMarketplaces.get(obfuscatedMarketplaceId);
    }
}
