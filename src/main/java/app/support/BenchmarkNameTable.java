/*
 * Maps benchmark item ids to report keys and, for tests, to the score id they add into, by
 * scanning one static table. Both lookups go through find, which returns the first row whose id
 * matches, so an id without a row gets a fallback instead of an error.
 */
package app.support;

/**
 * The benchmark's items by id: the report key of each test (1-38) and score (100-118), and the score id each
 * test counts toward (as the engine sums them).
 */
public class BenchmarkNameTable {
    /** Each row: item id, report key, the score id the test counts toward (0 for a score id itself). */
    private static final Object[][] ITEMS = {
            {1, "RAM_Bandwidth", 100}, {2, "RAM_Latency", 100}, {3, "CPU_Float", 102}, {4, "CPU_Integer", 102},
            {5, "CPU_Gomoku", 103}, {6, "UX_Security", 105}, {7, "CPU_Compression", 103}, {8, "CPU_Xiangqi", 103},
            {9, "CPU_Physics", 103}, {10, "CPU_Multi_Float", 104}, {11, "CPU_Multi_Xiangqi", 104},
            {12, "ROM_App_IO", 101}, {13, "UX_Context", 109}, {14, "UX_XML", 106}, {15, "UX_JSON", 106},
            {16, "UX_Standalone", 106}, {20, "UX_Image_Decode", 108}, {21, "UX_Image_Process", 108},
            {22, "UX_Image_Render", 108}, {23, "GPU_Scene", 0}, {24, "GPU_Lite_Scene", 111},
            {27, "UX_List_Scroll", 109}, {28, "UX_Web_View", 109}, {29, "UX_QR_Code", 109},
            {30, "GPU_Scene_1", 117}, {31, "GPU_Refinery", 113}, {32, "ROM_Seq_Read", 114},
            {33, "ROM_Seq_Write", 115}, {34, "ROM_Random_Read", 116}, {35, "ROM_Random_Write", 116},
            {36, "GPU_Scene_2", 112}, {37, "RAM_Available", 100}, {38, "ROM_Available", 101},
            {100, "Score_RAM", 0}, {101, "Score_ROM_App_IO", 0}, {102, "Score_CPU_Math", 0},
            {103, "Score_CPU_Common", 0}, {104, "Score_CPU_Multi", 0}, {105, "Score_UX_Security", 0},
            {106, "Score_UX_Data", 0}, {108, "Score_UX_Image", 0}, {109, "Score_UX_Experience", 0},
            {111, "Score_GPU_Lite", 0}, {112, "Score_GPU_Scene_2", 0}, {113, "Score_GPU_Refinery", 0},
            {114, "Score_ROM_Seq_Read", 0}, {115, "Score_ROM_Seq_Write", 0}, {116, "Score_ROM_Random", 0},
            {117, "Score_GPU_Scene_1", 0}, {118, "Score_Total", 0}};

    /** The report key of item id, "Test_<id>" for an id the table lacks. */
    public String getName(int id) {
        Object[] row = find(id);
        // An id without a row, such as 19, gives "Test_19". Every row holds its key as a String at
        // index 1, so the cast holds for any row found.
        return row != null ? (String) row[1] : "Test_" + id;
    }

    /** The score id that test id counts toward, 0 for none. */
    public static int getScoreId(int testId) {
        Object[] row = find(testId);
        // Score ids and unknown ids both give 0, and so does test 23, whose row carries 0. For
        // example, getScoreId(14) finds {14, "UX_XML", 106} and returns 106.
        return row != null ? (Integer) row[2] : 0;
    }

    /**
     * Scans the rows in order. The unboxed comparison matches by value, and the method returns the
     * first matching row, or null when none matches.
     */
    private static Object[] find(int id) {
        for (Object[] row : ITEMS) {
            if ((Integer) row[0] == id) {
                return row;
            }
        }
        return null;
    }
}
