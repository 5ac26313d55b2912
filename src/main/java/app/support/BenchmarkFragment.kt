/*
 * Inflates the start card and wires its button to onClick, which tells the host through
 * BenchmarkListener and then opens ActivityScoreBench with true. startBenchmark opens the same
 * screen with false, and only while BenchmarkService reports a run. The listener is the host
 * activity itself: it is picked up in onAttach and dropped in onDetach, so the fragment never
 * holds a screen it has left.
 */
package app.support

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import club.antutu.benchmark.R
import com.example.benchmark.service.BenchmarkService
import com.example.benchmark.ui.test.activity.ActivityScoreBench

/**
 * The Home tab's start card (HomeFragment puts it in home3DContent): its button starts the full benchmark on the
 * run screen (ActivityScoreBench).
 */
class BenchmarkFragment : BaseFragment(), View.OnClickListener {
    private var benchmarkListener: BenchmarkListener? = null

    /**
     * The title is the class's simple name, the same value as TAG.
     */
    override fun getScreenTitle(): String {
        return TAG
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement BenchmarkListener still works; the start just goes
        // unreported.
        if (context is BenchmarkListener) {
            benchmarkListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        benchmarkListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_benchmark, container, false)
        view.findViewById<View>(R.id.benchmark_start)?.setOnClickListener(this)
        rootView = view
        return view
    }

    override fun onClick(v: View) {
        benchmarkListener?.onTestClicked()
        // Between onDetach and the next onAttach, activity is null and the click does nothing
        // more.
        val host = activity ?: return
        startActivity(ActivityScoreBench.createIntent(host, true))
    }

    /** Follows a run that is already going on: opens its screen. A card not attached to a screen does nothing. */
    fun startBenchmark() {
        val host = activity ?: return
        if (BenchmarkService.isRunning()) {
            startActivity(ActivityScoreBench.createIntent(host, false))
        }
    }

    /** The host screen hears of a start from the card. */
    interface BenchmarkListener {
        fun onTestClicked()
    }

    companion object {
        @JvmField
        val TAG: String = BenchmarkFragment::class.java.simpleName

        /**
         * The arguments go through setArguments, so they survive the fragment being recreated.
         */
        @JvmStatic
        fun newInstance(args: Bundle): BenchmarkFragment {
            val fragment = BenchmarkFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
