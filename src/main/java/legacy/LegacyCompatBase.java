/*
 * Deprecated subclass that adds no members of its own to its base.
 */
package legacy;

@Deprecated
public class LegacyCompatBase extends d2.c {
}
