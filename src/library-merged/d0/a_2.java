/*
 * Holds five public constant int arrays of fixed ids, which other code reads by position, so the
 * order of entries carries meaning.
 */
package d0;

// Styleable attribute id arrays.
public abstract class a_2 {
    /**
     * Each array keeps its ids in ascending order, so a new id belongs in its sorted place.
     */
    public static final int[] a = {16843173, 16843551, 16844359, 2130968626, 2130969409};

    public static final int[] b = {2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216};

    public static final int[] c = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969207, 2130969217, 2130969218, 2130969219, 2130970229};

    public static final int[] d = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] e = {16843173, 16844052};
}
