package d2;

/**
 * Stand-in for the unknown library class that legacy.LegacyCompatBase extends; nothing calls a
 * member of it.
 */
public class c {
}
