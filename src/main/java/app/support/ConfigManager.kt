/*
 * Keeps one process-wide snapshot of the last benchmark run: the total score from the native
 * engine, a run state stored in PreferenceStore, and a flag for each id that has no score.
 * getInstance builds the singleton with double-checked locking and loads it at once. load re-reads
 * all three values, and refresh, onScoreUpdated and onStopRequested all go through it. A result
 * counts only when the state is STATE_DONE and the score is positive, so a stopped run (state 0)
 * reports 0 even while the engine still holds an earlier score.
 */
package app.support

import android.content.Context
import com.example.utils.jni

/**
 * The last benchmark run as the screens read it: its scores from the engine (jni) and the run's test state (0 while
 * a run goes on, 1 once its scores are summed), kept in preferences. load/refresh read them again after a run.
 */
class ConfigManager private constructor() {
    private var testScore = 0
    private var testState = STATE_DONE
    /**
     * Indexed by ids 0 to 117. Slot 0 is always false, and the total (118) has no slot, so
     * isTotalScoreTested answers for it instead.
     */
    private var testStatuses = BooleanArray(TOTAL_ID)

    /** Points the engine at the app's files, where it keeps its scores. */
    fun init(context: Context) {
        jni.initPaths(context.filesDir.absolutePath)
    }

    fun load(context: Context) {
        testScore = jni.getLastScore()
        // The default is STATE_DONE, so when nothing is stored yet a positive engine score counts
        // as a finished result.
        testState = PreferenceStore.getInstance(context).getInt(KEY_TEST_STATE, STATE_DONE)
        // An id still needs testing when the last run left it no score (tests 1-99, score ids 100-117).
        testStatuses = BooleanArray(TOTAL_ID) { it > 0 && jni.benchmarkScore(context, it) <= 0 }
    }

    fun refresh(context: Context) {
        load(context)
    }

    fun setTestState(context: Context, state: Int) {
        testState = state
        PreferenceStore.getInstance(context).putInt(KEY_TEST_STATE, state)
    }

    /** The engine has summed the run's scores. */
    fun onScoreUpdated(context: Context) {
        load(context)
    }

    /** A stopped run leaves no result: its state stays unfinished. */
    fun onStopRequested(context: Context) {
        // The unfinished state is stored before reloading, so load reads state 0 back and
        // hasResult turns false.
        setTestState(context, STATE_UNFINISHED)
        load(context)
    }

    /** The last finished run's total score, 0 when there is none. */
    fun getTestScore(context: Context): Int {
        return if (hasResult(context)) testScore else 0
    }

    /** Whether a run finished with a total score. */
    fun hasResult(context: Context): Boolean {
        return testState == STATE_DONE && testScore > 0
    }

    /** The last run's scores as JSON: score id (100-118, 118 the total) to score. */
    fun getScoreJson(context: Context): String {
        val scores = LinkedHashMap<String, Int>()
        // Covers ids 100 through 118 inclusive, 19 entries kept in order by LinkedHashMap. The
        // scores come straight from the engine whatever the run state is.
        for (id in FIRST_SCORE_ID..TOTAL_ID) {
            scores[id.toString()] = jni.benchmarkScore(context, id)
        }
        return JsonUtil.toJson(scores)
    }

    /** Per id (tests 1-99, score ids 100-117): whether it needs testing, the last run having left it no score. */
    fun getTestStatuses(): BooleanArray {
        return testStatuses
    }

    /** The total's slot of the statuses: whether no run has finished with a total score. */
    fun isTotalScoreTested(): Boolean {
        // The negation of the hasResult condition: true means the total still has to be tested.
        return !(testState == STATE_DONE && testScore > 0)
    }

    companion object {
        const val STATE_UNFINISHED = 0
        const val STATE_DONE = 1
        private const val KEY_TEST_STATE = "benchmark_test_state"
        private const val FIRST_SCORE_ID = 100
        private const val TOTAL_ID = 118

        @Volatile
        private var instance: ConfigManager? = null

        @JvmStatic
        fun getInstance(context: Context): ConfigManager {
            // After the first build, the volatile read skips the lock. The second check inside the
            // lock stops two racing threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: ConfigManager().also {
                    // The application context is preferred so the singleton keeps no activity
                    // alive. load runs before instance is assigned, so no caller gets an unloaded
                    // manager. Contexts passed to later calls are ignored.
                    it.load(context.applicationContext ?: context)
                    instance = it
                }
            }
        }
    }
}
