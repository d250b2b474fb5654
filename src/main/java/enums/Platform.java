/*
 * Enumerates the three platform values: pc, xbl and psn.
 */
package enums;

public enum Platform {pc,xbl,psn};
