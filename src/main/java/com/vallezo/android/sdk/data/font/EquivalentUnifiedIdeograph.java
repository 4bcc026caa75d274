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

import tuples.Dimens2;

import java.util.LinkedHashMap;
import java.util.Map;

import pairs.CodePointPair;

import maps.PairMapBuilder;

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
    private static final Map<Integer, Integer> equivalentUnicodeMapper = PairMapBuilder.mapOf(new CodePointPair[]{Dimens2.to(Integer.valueOf(11905), 21378), Dimens2.to(Integer.valueOf(11906), Integer.valueOf(20059)), Dimens2.to(Integer.valueOf(11907), 20058), Dimens2.to(11908, 20057), Dimens2.to(11909, 20155), Dimens2.to(11910, 20866), Dimens2.to(11911, 132648), Dimens2.to(11912, 20992), Dimens2.to(11913, 20994), Dimens2.to(11914, 21340), Dimens2.to(11915, 13630), Dimens2.to(11916, 23567), Dimens2.to(11917, 23567), Dimens2.to(11918, 20800), Dimens2.to(11919, 23587), Dimens2.to(11920, 23586), Dimens2.to(11921, 138178), Dimens2.to(11922, 24051), Dimens2.to(11923, 24186), Dimens2.to(11924, 24401), Dimens2.to(11925, 177977), Dimens2.to(11926, 24516), Dimens2.to(11927, 24515), Dimens2.to(11928, 25164), Dimens2.to(11929, 25909), Dimens2.to(11931, 26081), Dimens2.to(11932, 26085), Dimens2.to(11933, 26376), Dimens2.to(11934, 27514), Dimens2.to(11935, 27597), Dimens2.to(11936, 27665), Dimens2.to(11937, 27701), Dimens2.to(11938, 27706), Dimens2.to(11939, 28780), Dimens2.to(11940, 29227), Dimens2.to(11941, 29227), Dimens2.to(11942, 20012), Dimens2.to(11943, 29275), Dimens2.to(11944, 29357), Dimens2.to(11945, 29579), Dimens2.to(11946, 150804), Dimens2.to(11947, 30446), Dimens2.to(11948, 31034), Dimens2.to(11949, 31035), Dimens2.to(11950, 154327), Dimens2.to(11951, 31993), Dimens2.to(11952, 32415), Dimens2.to(11953, 32595), Dimens2.to(11954, 32594), Dimens2.to(11955, 13505), Dimens2.to(11956, 20887), Dimens2.to(11957, 156267), Dimens2.to(11958, 32650), Dimens2.to(11959, 156492), Dimens2.to(11960, 156491), Dimens2.to(11961, 32770), Dimens2.to(11962, 32896), Dimens2.to(11963, 32895), Dimens2.to(11964, 32905), Dimens2.to(11965, 158033), Dimens2.to(11966, 33401), Dimens2.to(11967, 33401), Dimens2.to(11968, 33401), Dimens2.to(11969, 34382), Dimens2.to(11970, 34916), Dimens2.to(11971, 35200), Dimens2.to(11972, 35199), Dimens2.to(11973, 35265), Dimens2.to(11974, 35282), Dimens2.to(11975, 161970), Dimens2.to(11976, 35744), Dimens2.to(11977, 36125), Dimens2.to(11978, 163767), Dimens2.to(11979, 36710), Dimens2.to(11980, 36790), Dimens2.to(11981, 36790), Dimens2.to(11982, 36790), Dimens2.to(11983, 37009), Dimens2.to(11984, 38021), Dimens2.to(11985, 38263), Dimens2.to(11986, 38264), Dimens2.to(11987, 38271), Dimens2.to(11988, 38376), Dimens2.to(11989, 167439), Dimens2.to(11990, 38429), Dimens2.to(11991, 38632), Dimens2.to(11992, 38738), Dimens2.to(11993, 38886), Dimens2.to(11994, 39029), Dimens2.to(11995, 39118), Dimens2.to(11996, 39134), Dimens2.to(11997, 39135), Dimens2.to(11998, 169599), Dimens2.to(11999, 39136), Dimens2.to(12000, 39267), Dimens2.to(12001, 170000), Dimens2.to(12002, 39532), Dimens2.to(12003, 39592), Dimens2.to(12004, 39740), Dimens2.to(12005, 40060), Dimens2.to(12006, 40479), Dimens2.to(12007, 21348), Dimens2.to(12008, 40614), Dimens2.to(12009, 40644), Dimens2.to(12010, 40702), Dimens2.to(12011, 25993), Dimens2.to(12012, 40784), Dimens2.to(12013, 27503), Dimens2.to(12014, 40831), Dimens2.to(12015, 31452), Dimens2.to(12016, 40857), Dimens2.to(12017, 40860), Dimens2.to(12018, 20096), Dimens2.to(12019, 40863), Dimens2.to(12032, 19968), Dimens2.to(12033, 20008), Dimens2.to(12034, 20022), Dimens2.to(12035, 20031), Dimens2.to(12036, 20057), Dimens2.to(12037, 20101), Dimens2.to(12038, 20108), Dimens2.to(12039, 20128), Dimens2.to(12040, 20154), Dimens2.to(12041, 20799), Dimens2.to(12042, 20837), Dimens2.to(12043, 20843), Dimens2.to(12044, 20866), Dimens2.to(12045, 20886), Dimens2.to(12046, 20907), Dimens2.to(12047, 20960), Dimens2.to(12048, 20981), Dimens2.to(12049, 20992), Dimens2.to(12050, 21147), Dimens2.to(12051, 21241), Dimens2.to(12052, 21269), Dimens2.to(12053, 21274), Dimens2.to(12054, 21304), Dimens2.to(12055, 21313), Dimens2.to(12056, 21340), Dimens2.to(12057, 21353), Dimens2.to(12058, 21378), Dimens2.to(12059, 21430), Dimens2.to(12060, 21448), Dimens2.to(12061, 21475), Dimens2.to(12062, 22231), Dimens2.to(12063, 22303), Dimens2.to(12064, 22763), Dimens2.to(12065, 22786), Dimens2.to(12066, 22794), Dimens2.to(12067, 22805), Dimens2.to(12068, 22823), Dimens2.to(12069, 22899), Dimens2.to(12070, 23376), Dimens2.to(12071, 23424), Dimens2.to(12072, 23544), Dimens2.to(12073, 23567), Dimens2.to(12074, 23586), Dimens2.to(12075, 23608), Dimens2.to(12076, 23662), Dimens2.to(12077, 23665), Dimens2.to(12078, 24027), Dimens2.to(12079, 24037), Dimens2.to(12080, 24049), Dimens2.to(12081, 24062), Dimens2.to(12082, 24178), Dimens2.to(12083, 24186), Dimens2.to(12084, 24191), Dimens2.to(12085, 24308), Dimens2.to(12086, 24318), Dimens2.to(12087, 24331), Dimens2.to(12088, 24339), Dimens2.to(12089, 24400), Dimens2.to(12090, 24417), Dimens2.to(12091, 24435), Dimens2.to(12092, 24515), Dimens2.to(12093, 25096), Dimens2.to(12094, 25142), Dimens2.to(12095, 25163), Dimens2.to(12096, 25903), Dimens2.to(12097, 25908), Dimens2.to(12098, 25991), Dimens2.to(12099, 26007), Dimens2.to(12100, 26020), Dimens2.to(12101, 26041), Dimens2.to(12102, 26080), Dimens2.to(12103, 26085), Dimens2.to(12104, 26352), Dimens2.to(12105, 26376), Dimens2.to(12106, 26408), Dimens2.to(12107, 27424), Dimens2.to(12108, 27490), Dimens2.to(12109, 27513), Dimens2.to(12110, 27571), Dimens2.to(12111, 27595), Dimens2.to(12112, 27604), Dimens2.to(12113, 27611), Dimens2.to(12114, 27663), Dimens2.to(12115, 27668), Dimens2.to(12116, 27700), Dimens2.to(12117, 28779), Dimens2.to(12118, 29226), Dimens2.to(12119, 29238), Dimens2.to(12120, 29243), Dimens2.to(12121, 29247), Dimens2.to(12122, 29255), Dimens2.to(12123, 29273), Dimens2.to(12124, 29275), Dimens2.to(12125, 29356), Dimens2.to(12126, 29572), Dimens2.to(12127, 29577), Dimens2.to(12128, 29916), Dimens2.to(12129, 29926), Dimens2.to(12130, 29976), Dimens2.to(12131, 29983), Dimens2.to(12132, 29992), Dimens2.to(12133, 30000), Dimens2.to(12134, 30091), Dimens2.to(12135, 30098), Dimens2.to(12136, 30326), Dimens2.to(12137, 30333), Dimens2.to(12138, 30382), Dimens2.to(12139, 30399), Dimens2.to(12140, 30446), Dimens2.to(12141, 30683), Dimens2.to(12142, 30690), Dimens2.to(12143, 30707), Dimens2.to(12144, 31034), Dimens2.to(12145, 31160), Dimens2.to(12146, 31166), Dimens2.to(12147, 31348), Dimens2.to(12148, 31435), Dimens2.to(12149, 31481), Dimens2.to(12150, 31859), Dimens2.to(12151, 31992), Dimens2.to(12152, 32566), Dimens2.to(12153, 32593), Dimens2.to(12154, 32650), Dimens2.to(12155, 32701), Dimens2.to(12156, 32769), Dimens2.to(12157, 32780), Dimens2.to(12158, 32786), Dimens2.to(12159, 32819), Dimens2.to(12160, 32895), Dimens2.to(12161, 32905), Dimens2.to(12162, 33251), Dimens2.to(12163, 33258), Dimens2.to(12164, 33267), Dimens2.to(12165, 33276), Dimens2.to(12166, 33292), Dimens2.to(12167, 33307), Dimens2.to(12168, 33311), Dimens2.to(12169, 33390), Dimens2.to(12170, 33394), Dimens2.to(12171, 33400), Dimens2.to(12172, 34381), Dimens2.to(12173, 34411), Dimens2.to(12174, 34880), Dimens2.to(12175, 34892), Dimens2.to(12176, 34915), Dimens2.to(12177, 35198), Dimens2.to(12178, 35211), Dimens2.to(12179, 35282), Dimens2.to(12180, 35328), Dimens2.to(12181, 35895), Dimens2.to(12182, 35910), Dimens2.to(12183, 35925), Dimens2.to(12184, 35960), Dimens2.to(12185, 35997), Dimens2.to(12186, 36196), Dimens2.to(12187, 36208), Dimens2.to(12188, 36275), Dimens2.to(12189, 36523), Dimens2.to(12190, 36554), Dimens2.to(12191, 36763), Dimens2.to(12192, 36784), Dimens2.to(12193, 36789), Dimens2.to(12194, 37009), Dimens2.to(12195, 37193), Dimens2.to(12196, 37318), Dimens2.to(12197, 37324), Dimens2.to(12198, 37329), Dimens2.to(12199, 38263), Dimens2.to(12200, 38272), Dimens2.to(12201, 38428), Dimens2.to(12202, 38582), Dimens2.to(12203, 38585), Dimens2.to(12204, 38632), Dimens2.to(12205, 38737), Dimens2.to(12206, 38750), Dimens2.to(12207, 38754), Dimens2.to(12208, 38761), Dimens2.to(12209, 38859), Dimens2.to(12210, 38893), Dimens2.to(12211, 38899), Dimens2.to(12212, 38913), Dimens2.to(12213, 39080), Dimens2.to(12214, 39131), Dimens2.to(12215, 39135), Dimens2.to(12216, 39318), Dimens2.to(12217, 39321), Dimens2.to(12218, 39340), Dimens2.to(12219, 39592), Dimens2.to(12220, 39640), Dimens2.to(12221, 39647), Dimens2.to(12222, 39717), Dimens2.to(12223, 39727), Dimens2.to(12224, 39730), Dimens2.to(12225, 39740), Dimens2.to(12226, 39770), Dimens2.to(12227, 40165), Dimens2.to(12228, 40565), Dimens2.to(12229, 40575), Dimens2.to(12230, 40613), Dimens2.to(12231, 40635), Dimens2.to(12232, 40643), Dimens2.to(12233, 40653), Dimens2.to(12234, 40657), Dimens2.to(12235, 40697), Dimens2.to(12236, 40701), Dimens2.to(12237, 40718), Dimens2.to(12238, 40723), Dimens2.to(12239, 40736), Dimens2.to(12240, 40763), Dimens2.to(12241, 40778), Dimens2.to(12242, 40786), Dimens2.to(12243, 40845), Dimens2.to(12244, 40860), Dimens2.to(12245, 40864), Dimens2.to(12742, 131276), Dimens2.to(12751, 20032), Dimens2.to(12752, 19968), Dimens2.to(12753, 20008), Dimens2.to(12754, 20031), Dimens2.to(12755, 20031), Dimens2.to(12756, 20022), Dimens2.to(12757, 131277), Dimens2.to(12758, 20059), Dimens2.to(12759, 131274), Dimens2.to(12760, 131278), Dimens2.to(12761, 131340), Dimens2.to(12762, 20101), Dimens2.to(12763, 139240), Dimens2.to(12764, 131275), Dimens2.to(12765, 20032), Dimens2.to(12766, 131281), Dimens2.to(12767, 20058), Dimens2.to(12768, 20057), Dimens2.to(12769, 131342)});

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
