package classes;

import enums.MatchType;
import enums.Platform;

/**
 * Classe utilitaire contenant des méthodes communes aux différentes énumérations
 */
public class EnumUtils {

    /**
     * Retourne une platforme à partir d'une chaine de caractèere
     * @param platform chaine de caractère contenant le nom de la platforme
     * @return une platforme
     */
    public static Platform stringToPlatform(String platform) {
        // Accepts both the display labels from platformToString and the enum names from
        // Platform.name(), so either form maps back. Matching is case-sensitive, unknown text
        // falls back to pc, and null throws NullPointerException.
        switch (platform) {
            case "PC":
                return Platform.pc;
            case "Xbox":
                return Platform.xbl;
            case "Playstation":
                return Platform.psn;
            case "pc":
                return Platform.pc;
            case "psn":
                return Platform.psn;
            case "xbl":
                return Platform.xbl;
            default:
                return Platform.pc;
        }
    }

    /**
     * Retourne une représentation en chaine de caractère d'une platforme donnée
     * @param platform la platforme à convertir
     * @return une chaine de caractère représentant la platforme
     */
    public static String platformToString(Platform platform) {
        // Example: xbl gives "Xbox", which stringToPlatform turns back into xbl.
        switch (platform) {
            case pc:
                return "PC";
            case xbl:
                return "Xbox";
            case psn:
                return "Playstation";
            default:
                return "PC";
        }
    }

    /**
     * Convertir un String en MatchType
     * @param matchType La chaine de caractère à convertir
     * @return Une instance de MatchType pour la chaine donnée
     */
    public static MatchType stringToMatchType(String matchType) {
        // These are display labels. "Section" maps to squad, the same label MatchListCell shows,
        // and any other text gives all.
        switch (matchType) {
            case "Tous":
                return MatchType.all;
            case "Solo":
                return MatchType.solo;
            case "Duo":
                return MatchType.duo;
            case "Section":
                return MatchType.squad;
            default:
                return MatchType.all;
        }
    }

}
