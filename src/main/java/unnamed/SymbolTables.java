package unnamed;

public abstract class SymbolTables {

    public static final int[][] emptyRows = {};

    public static final int[] emptyPatternA = {};

    public static final int[] emptyPatternB = {};

    public static final int[][][] parityTables = {
            {
                emptyPatternA,
                emptyPatternA,
                emptyPatternA,
                emptyPatternA,
                emptyPatternA
            },
            {
                emptyPatternA,
                emptyPatternB,
                emptyPatternA,
                emptyPatternB,
                emptyPatternB
            },
            {
                emptyPatternA,
                emptyPatternB,
                emptyPatternB,
                emptyPatternA,
                emptyPatternB
            },
            {
                emptyPatternA,
                emptyPatternB,
                emptyPatternB,
                emptyPatternB,
                emptyPatternA
            },
            {
                emptyPatternB,
                emptyPatternA,
                emptyPatternA,
                emptyPatternB,
                emptyPatternB
            },
            {
                emptyPatternB,
                emptyPatternB,
                emptyPatternA,
                emptyPatternA,
                emptyPatternB
            },
            {
                emptyPatternB,
                emptyPatternB,
                emptyPatternB,
                emptyPatternA,
                emptyPatternA
            },
            {
                emptyPatternB,
                emptyPatternA,
                emptyPatternB,
                emptyPatternA,
                emptyPatternB
            },
            {
                emptyPatternB,
                emptyPatternA,
                emptyPatternB,
                emptyPatternB,
                emptyPatternA
            },
            {
                emptyPatternB,
                emptyPatternB,
                emptyPatternA,
                emptyPatternB,
                emptyPatternA
            }
    };

    public static final int[] ruleSetA = {};

    public static final int[] ruleSetB = {};

    public static final int[] ruleSetC = {};
    int rowCount;
}
