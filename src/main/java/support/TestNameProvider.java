/*
 * Maps a test id or a score id to a localized display name. Ids of 100 and up are used as score
 * ids directly, and smaller test ids go through BenchmarkNameTable.getScoreId first. The score id
 * then picks a string resource from a fixed table.
 */
package support;

import app.support.BenchmarkNameTable;

import android.content.Context;
import android.util.SparseIntArray;

import club.antutu.benchmark.R;

/**
 * The shown name of a benchmark stage: the name of the score its test counts toward, in the app's language.
 */
public class TestNameProvider {
    /**
     * Maps score id to string resource. Ids with no entry, such as 107 or 110, read back as 0 from
     * SparseIntArray.get, and getName treats 0 as no name.
     */
    private static final SparseIntArray SCORE_NAMES = new SparseIntArray();

    static {
        SCORE_NAMES.put(100, R.string.SID_RAM);
        SCORE_NAMES.put(101, R.string.SID_ROM_APP_IO);
        SCORE_NAMES.put(102, R.string.SID_CPU_MATH);
        SCORE_NAMES.put(103, R.string.SID_CPU_COMMON);
        SCORE_NAMES.put(104, R.string.SID_CPU_MULTI);
        SCORE_NAMES.put(105, R.string.SID_UX_SEC);
        SCORE_NAMES.put(106, R.string.SID_UX_DATA);
        SCORE_NAMES.put(108, R.string.SID_UX_IMG);
        SCORE_NAMES.put(109, R.string.SID_UX_USE_EXPERIENCE);
        SCORE_NAMES.put(111, R.string.SID_3D_MAROONED);
        SCORE_NAMES.put(112, R.string.SID_3D_COASTLINE);
        SCORE_NAMES.put(113, R.string.SID_3D_REFINERY);
        SCORE_NAMES.put(114, R.string.SID_ROM_SEQUENCE_READ);
        SCORE_NAMES.put(115, R.string.SID_ROM_SEQUENCE_WRITE);
        SCORE_NAMES.put(116, R.string.SID_ROM_RANDOM_ACCESS);
        SCORE_NAMES.put(117, R.string.SID_3D_TERRACOTTA);
        SCORE_NAMES.put(118, R.string.SID_ALL);
    }

    private final Context context;

    public TestNameProvider(Context context) {
        this.context = context;
    }

    /** The name of test or score id; the 3D heading for a 3D test that counts toward no score; "" for no stage. */
    public String getName(int id) {
        // An id of 100 or more skips the table lookup, so getName(118) resolves directly to the
        // SID_ALL text.
        int scoreId = id >= 100 ? id : BenchmarkNameTable.getScoreId(id);
        int nameRes = SCORE_NAMES.get(scoreId);
        // 0 is what SparseIntArray returns for a missing key, so getName(107) falls through to the
        // fallback below.
        if (nameRes != 0) {
            return context.getString(nameRes);
        }
        // Only test id 23 has a fallback heading; every other id without a name yields the empty
        // string.
        return id == 23 ? context.getString(R.string.TID_3D) : "";
    }
}
