/*
 * Builds, once at class load, a lookup table from the text of certain code points to the text of
 * the code points they are treated as equivalent to, and exposes it through one shared instance.
 * The integer table is declared first. The static block then turns each integer key and value into
 * a string, drops any pair where either side came out empty, and stores the rest in insertion
 * order. Callers reach the result only through the singleton's getter, which returns the same
 * static map each time, so every user shares one table that is built before any of them can call
 * in.
 */
package com.vallezo.android.sdk.data.font;

import com.vallezo.android.sdk.extension.CollectionKt;
import com.vallezo.android.sdk.extension.StringKt;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Final with a private constructor, so the only object is the one held in INSTANCE; it carries no
 * state of its own and only fronts the static tables.
 */
public final class EquivalentUnifiedIdeograph {

    /**
     * Created during static initialization before the maps are built; this does no harm because
     * the constructor does nothing, and getMapper reads the static field only when called, after
     * class initialization has finished.
     */
    public static final EquivalentUnifiedIdeograph INSTANCE = new EquivalentUnifiedIdeograph();

    // CJK radical and stroke code points mapped to their equivalent unified ideographs
    private static final Map<Integer, Integer> equivalentUnicodeMapper = MapsKt.mapOf(new Pair[]{TuplesKt.to(Integer.valueOf(11905), 21378), TuplesKt.to(Integer.valueOf(11906), Integer.valueOf(20059)), TuplesKt.to(Integer.valueOf(11907), 20058), TuplesKt.to(11908, 20057), TuplesKt.to(11909, 20155), TuplesKt.to(11910, 20866), TuplesKt.to(11911, 132648), TuplesKt.to(11912, 20992), TuplesKt.to(11913, 20994), TuplesKt.to(11914, 21340), TuplesKt.to(11915, 13630), TuplesKt.to(11916, 23567), TuplesKt.to(11917, 23567), TuplesKt.to(11918, 20800), TuplesKt.to(11919, 23587), TuplesKt.to(11920, 23586), TuplesKt.to(11921, 138178), TuplesKt.to(11922, 24051), TuplesKt.to(11923, 24186), TuplesKt.to(11924, 24401), TuplesKt.to(11925, 177977), TuplesKt.to(11926, 24516), TuplesKt.to(11927, 24515), TuplesKt.to(11928, 25164), TuplesKt.to(11929, 25909), TuplesKt.to(11931, 26081), TuplesKt.to(11932, 26085), TuplesKt.to(11933, 26376), TuplesKt.to(11934, 27514), TuplesKt.to(11935, 27597), TuplesKt.to(11936, 27665), TuplesKt.to(11937, 27701), TuplesKt.to(11938, 27706), TuplesKt.to(11939, 28780), TuplesKt.to(11940, 29227), TuplesKt.to(11941, 29227), TuplesKt.to(11942, 20012), TuplesKt.to(11943, 29275), TuplesKt.to(11944, 29357), TuplesKt.to(11945, 29579), TuplesKt.to(11946, 150804), TuplesKt.to(11947, 30446), TuplesKt.to(11948, 31034), TuplesKt.to(11949, 31035), TuplesKt.to(11950, 154327), TuplesKt.to(11951, 31993), TuplesKt.to(11952, 32415), TuplesKt.to(11953, 32595), TuplesKt.to(11954, 32594), TuplesKt.to(11955, 13505), TuplesKt.to(11956, 20887), TuplesKt.to(11957, 156267), TuplesKt.to(11958, 32650), TuplesKt.to(11959, 156492), TuplesKt.to(11960, 156491), TuplesKt.to(11961, 32770), TuplesKt.to(11962, 32896), TuplesKt.to(11963, 32895), TuplesKt.to(11964, 32905), TuplesKt.to(11965, 158033), TuplesKt.to(11966, 33401), TuplesKt.to(11967, 33401), TuplesKt.to(11968, 33401), TuplesKt.to(11969, 34382), TuplesKt.to(11970, 34916), TuplesKt.to(11971, 35200), TuplesKt.to(11972, 35199), TuplesKt.to(11973, 35265), TuplesKt.to(11974, 35282), TuplesKt.to(11975, 161970), TuplesKt.to(11976, 35744), TuplesKt.to(11977, 36125), TuplesKt.to(11978, 163767), TuplesKt.to(11979, 36710), TuplesKt.to(11980, 36790), TuplesKt.to(11981, 36790), TuplesKt.to(11982, 36790), TuplesKt.to(11983, 37009), TuplesKt.to(11984, 38021), TuplesKt.to(11985, 38263), TuplesKt.to(11986, 38264), TuplesKt.to(11987, 38271), TuplesKt.to(11988, 38376), TuplesKt.to(11989, 167439), TuplesKt.to(11990, 38429), TuplesKt.to(11991, 38632), TuplesKt.to(11992, 38738), TuplesKt.to(11993, 38886), TuplesKt.to(11994, 39029), TuplesKt.to(11995, 39118), TuplesKt.to(11996, 39134), TuplesKt.to(11997, 39135), TuplesKt.to(11998, 169599), TuplesKt.to(11999, 39136), TuplesKt.to(12000, 39267), TuplesKt.to(12001, 170000), TuplesKt.to(12002, 39532), TuplesKt.to(12003, 39592), TuplesKt.to(12004, 39740), TuplesKt.to(12005, 40060), TuplesKt.to(12006, 40479), TuplesKt.to(12007, 21348), TuplesKt.to(12008, 40614), TuplesKt.to(12009, 40644), TuplesKt.to(12010, 40702), TuplesKt.to(12011, 25993), TuplesKt.to(12012, 40784), TuplesKt.to(12013, 27503), TuplesKt.to(12014, 40831), TuplesKt.to(12015, 31452), TuplesKt.to(12016, 40857), TuplesKt.to(12017, 40860), TuplesKt.to(12018, 20096), TuplesKt.to(12019, 40863), TuplesKt.to(12032, 19968), TuplesKt.to(12033, 20008), TuplesKt.to(12034, 20022), TuplesKt.to(12035, 20031), TuplesKt.to(12036, 20057), TuplesKt.to(12037, 20101), TuplesKt.to(12038, 20108), TuplesKt.to(12039, 20128), TuplesKt.to(12040, 20154), TuplesKt.to(12041, 20799), TuplesKt.to(12042, 20837), TuplesKt.to(12043, 20843), TuplesKt.to(12044, 20866), TuplesKt.to(12045, 20886), TuplesKt.to(12046, 20907), TuplesKt.to(12047, 20960), TuplesKt.to(12048, 20981), TuplesKt.to(12049, 20992), TuplesKt.to(12050, 21147), TuplesKt.to(12051, 21241), TuplesKt.to(12052, 21269), TuplesKt.to(12053, 21274), TuplesKt.to(12054, 21304), TuplesKt.to(12055, 21313), TuplesKt.to(12056, 21340), TuplesKt.to(12057, 21353), TuplesKt.to(12058, 21378), TuplesKt.to(12059, 21430), TuplesKt.to(12060, 21448), TuplesKt.to(12061, 21475), TuplesKt.to(12062, 22231), TuplesKt.to(12063, 22303), TuplesKt.to(12064, 22763), TuplesKt.to(12065, 22786), TuplesKt.to(12066, 22794), TuplesKt.to(12067, 22805), TuplesKt.to(12068, 22823), TuplesKt.to(12069, 22899), TuplesKt.to(12070, 23376), TuplesKt.to(12071, 23424), TuplesKt.to(12072, 23544), TuplesKt.to(12073, 23567), TuplesKt.to(12074, 23586), TuplesKt.to(12075, 23608), TuplesKt.to(12076, 23662), TuplesKt.to(12077, 23665), TuplesKt.to(12078, 24027), TuplesKt.to(12079, 24037), TuplesKt.to(12080, 24049), TuplesKt.to(12081, 24062), TuplesKt.to(12082, 24178), TuplesKt.to(12083, 24186), TuplesKt.to(12084, 24191), TuplesKt.to(12085, 24308), TuplesKt.to(12086, 24318), TuplesKt.to(12087, 24331), TuplesKt.to(12088, 24339), TuplesKt.to(12089, 24400), TuplesKt.to(12090, 24417), TuplesKt.to(12091, 24435), TuplesKt.to(12092, 24515), TuplesKt.to(12093, 25096), TuplesKt.to(12094, 25142), TuplesKt.to(12095, 25163), TuplesKt.to(12096, 25903), TuplesKt.to(12097, 25908), TuplesKt.to(12098, 25991), TuplesKt.to(12099, 26007), TuplesKt.to(12100, 26020), TuplesKt.to(12101, 26041), TuplesKt.to(12102, 26080), TuplesKt.to(12103, 26085), TuplesKt.to(12104, 26352), TuplesKt.to(12105, 26376), TuplesKt.to(12106, 26408), TuplesKt.to(12107, 27424), TuplesKt.to(12108, 27490), TuplesKt.to(12109, 27513), TuplesKt.to(12110, 27571), TuplesKt.to(12111, 27595), TuplesKt.to(12112, 27604), TuplesKt.to(12113, 27611), TuplesKt.to(12114, 27663), TuplesKt.to(12115, 27668), TuplesKt.to(12116, 27700), TuplesKt.to(12117, 28779), TuplesKt.to(12118, 29226), TuplesKt.to(12119, 29238), TuplesKt.to(12120, 29243), TuplesKt.to(12121, 29247), TuplesKt.to(12122, 29255), TuplesKt.to(12123, 29273), TuplesKt.to(12124, 29275), TuplesKt.to(12125, 29356), TuplesKt.to(12126, 29572), TuplesKt.to(12127, 29577), TuplesKt.to(12128, 29916), TuplesKt.to(12129, 29926), TuplesKt.to(12130, 29976), TuplesKt.to(12131, 29983), TuplesKt.to(12132, 29992), TuplesKt.to(12133, 30000), TuplesKt.to(12134, 30091), TuplesKt.to(12135, 30098), TuplesKt.to(12136, 30326), TuplesKt.to(12137, 30333), TuplesKt.to(12138, 30382), TuplesKt.to(12139, 30399), TuplesKt.to(12140, 30446), TuplesKt.to(12141, 30683), TuplesKt.to(12142, 30690), TuplesKt.to(12143, 30707), TuplesKt.to(12144, 31034), TuplesKt.to(12145, 31160), TuplesKt.to(12146, 31166), TuplesKt.to(12147, 31348), TuplesKt.to(12148, 31435), TuplesKt.to(12149, 31481), TuplesKt.to(12150, 31859), TuplesKt.to(12151, 31992), TuplesKt.to(12152, 32566), TuplesKt.to(12153, 32593), TuplesKt.to(12154, 32650), TuplesKt.to(12155, 32701), TuplesKt.to(12156, 32769), TuplesKt.to(12157, 32780), TuplesKt.to(12158, 32786), TuplesKt.to(12159, 32819), TuplesKt.to(12160, 32895), TuplesKt.to(12161, 32905), TuplesKt.to(12162, 33251), TuplesKt.to(12163, 33258), TuplesKt.to(12164, 33267), TuplesKt.to(12165, 33276), TuplesKt.to(12166, 33292), TuplesKt.to(12167, 33307), TuplesKt.to(12168, 33311), TuplesKt.to(12169, 33390), TuplesKt.to(12170, 33394), TuplesKt.to(12171, 33400), TuplesKt.to(12172, 34381), TuplesKt.to(12173, 34411), TuplesKt.to(12174, 34880), TuplesKt.to(12175, 34892), TuplesKt.to(12176, 34915), TuplesKt.to(12177, 35198), TuplesKt.to(12178, 35211), TuplesKt.to(12179, 35282), TuplesKt.to(12180, 35328), TuplesKt.to(12181, 35895), TuplesKt.to(12182, 35910), TuplesKt.to(12183, 35925), TuplesKt.to(12184, 35960), TuplesKt.to(12185, 35997), TuplesKt.to(12186, 36196), TuplesKt.to(12187, 36208), TuplesKt.to(12188, 36275), TuplesKt.to(12189, 36523), TuplesKt.to(12190, 36554), TuplesKt.to(12191, 36763), TuplesKt.to(12192, 36784), TuplesKt.to(12193, 36789), TuplesKt.to(12194, 37009), TuplesKt.to(12195, 37193), TuplesKt.to(12196, 37318), TuplesKt.to(12197, 37324), TuplesKt.to(12198, 37329), TuplesKt.to(12199, 38263), TuplesKt.to(12200, 38272), TuplesKt.to(12201, 38428), TuplesKt.to(12202, 38582), TuplesKt.to(12203, 38585), TuplesKt.to(12204, 38632), TuplesKt.to(12205, 38737), TuplesKt.to(12206, 38750), TuplesKt.to(12207, 38754), TuplesKt.to(12208, 38761), TuplesKt.to(12209, 38859), TuplesKt.to(12210, 38893), TuplesKt.to(12211, 38899), TuplesKt.to(12212, 38913), TuplesKt.to(12213, 39080), TuplesKt.to(12214, 39131), TuplesKt.to(12215, 39135), TuplesKt.to(12216, 39318), TuplesKt.to(12217, 39321), TuplesKt.to(12218, 39340), TuplesKt.to(12219, 39592), TuplesKt.to(12220, 39640), TuplesKt.to(12221, 39647), TuplesKt.to(12222, 39717), TuplesKt.to(12223, 39727), TuplesKt.to(12224, 39730), TuplesKt.to(12225, 39740), TuplesKt.to(12226, 39770), TuplesKt.to(12227, 40165), TuplesKt.to(12228, 40565), TuplesKt.to(12229, 40575), TuplesKt.to(12230, 40613), TuplesKt.to(12231, 40635), TuplesKt.to(12232, 40643), TuplesKt.to(12233, 40653), TuplesKt.to(12234, 40657), TuplesKt.to(12235, 40697), TuplesKt.to(12236, 40701), TuplesKt.to(12237, 40718), TuplesKt.to(12238, 40723), TuplesKt.to(12239, 40736), TuplesKt.to(12240, 40763), TuplesKt.to(12241, 40778), TuplesKt.to(12242, 40786), TuplesKt.to(12243, 40845), TuplesKt.to(12244, 40860), TuplesKt.to(12245, 40864), TuplesKt.to(12742, 131276), TuplesKt.to(12751, 20032), TuplesKt.to(12752, 19968), TuplesKt.to(12753, 20008), TuplesKt.to(12754, 20031), TuplesKt.to(12755, 20031), TuplesKt.to(12756, 20022), TuplesKt.to(12757, 131277), TuplesKt.to(12758, 20059), TuplesKt.to(12759, 131274), TuplesKt.to(12760, 131278), TuplesKt.to(12761, 131340), TuplesKt.to(12762, 20101), TuplesKt.to(12763, 139240), TuplesKt.to(12764, 131275), TuplesKt.to(12765, 20032), TuplesKt.to(12766, 131281), TuplesKt.to(12767, 20058), TuplesKt.to(12768, 20057), TuplesKt.to(12769, 131342)});

    /**
     * Assigned exactly once, at the end of the static block; keys and values are strings, so a
     * lookup must use the text form of a code point rather than the integer. Several keys share
     * one value, for example 11966, 11967 and 11968 all lead to 33401, so the map cannot be
     * inverted without losing entries.
     */
    private static final Map<String, String> mapper;

    static {
        // Static initializers run in textual order, so the integer table declared above is already
        // populated when it is read here; the block must stay below that declaration.
        final Map<Integer, Integer> map = equivalentUnicodeMapper;
        // Each integer pair is converted through the two helpers below, the key with mapToText and
        // the value with mapToString; both call the same conversion, so a key and its value are
        // treated alike. For example, the entry 12032 to 19968 becomes a pair of strings. Values
        // such as 132648 lie above 65535, so if encoded as Java strings they take two UTF-16
        // chars; code comparing lengths should not assume one char per entry.
        Map<String, String> mapper2 = CollectionKt.mapKeyAndValue(map, EquivalentUnifiedIdeograph::mapToText, EquivalentUnifiedIdeograph::mapToString);
        // Keep only entries whose key and value both converted to non-empty text
        final Map<String, String> maps = new LinkedHashMap<>();
        // Iterates the converted map and copies qualifying entries into a LinkedHashMap, so the
        // final iteration order follows the order this loop sees.
        for (Map.Entry<String, String> element : mapper2.entrySet()) {
            // An empty string on either side means the conversion yielded nothing usable, so that
            // pair is skipped rather than stored. As a result the map never holds an empty key or
            // value, and a lookup of empty text always returns null.
            if (element.getKey().length() > 0 && element.getValue().length() > 0) {
                String key = element.getKey();
                String value = element.getValue();
                // If two integer keys ever converted to the same string, put would keep the later
                // value and the table would hold one entry fewer than the source.
                maps.put(key, value);
            }
        }
        // Published only after filtering completes, so the field never exposes a partly filled
        // map.
        mapper = maps;
    }

    /**
     * Private so no second instance can be made; use INSTANCE.
     */
    private EquivalentUnifiedIdeograph() {
    }

    /**
     * Converts a key code point to text through the shared string extension; it does the same work
     * as mapToString, and the two are passed to mapKeyAndValue, one for keys and one for values.
     */
    private static final String mapToText(int codePoint) {
        return StringKt.codePointToString(codePoint);
    }

    /**
     * Converts a value code point to text with the same call as mapToText; together with the key's
     * result, it decides whether the entry survives the non-empty filter.
     */
    private static final String mapToString(int codePoint) {
        return StringKt.codePointToString(codePoint);
    }

    /**
     * Returns the static table built at class load, not a copy, so every caller sees the same
     * entries. Look up a character by passing its string form, and expect null for text with no
     * equivalent listed.
     */
    public final Map<String, String> getMapper() {
        return mapper;
    }
}
