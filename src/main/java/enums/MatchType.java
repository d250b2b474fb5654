/*
 * Enumerates the match modes solo, duo and squad, plus a value named all.
 */
package enums;

public enum MatchType {all, solo, duo, squad};
