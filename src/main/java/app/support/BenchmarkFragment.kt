package app.support

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import club.antutu.benchmark.R

/**
 * The Home tab's start card (HomeFragment puts it in home3DContent): its button starts the full benchmark.
 */
class BenchmarkFragment : BaseFragment(), View.OnClickListener {
    private var benchmarkListener: BenchmarkListener? = null

    override fun getScreenTitle(): String {
        return TAG
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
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
        startBenchmark()
    }

    /** Starts a run; a card that is not attached to a screen has nothing to start it from. */
    fun startBenchmark() {
        activity ?: return
    }

    /** The host screen hears of a start from the card. */
    interface BenchmarkListener {
        fun onTestClicked()
    }

    companion object {
        @JvmField
        val TAG: String = BenchmarkFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(args: Bundle): BenchmarkFragment {
            val fragment = BenchmarkFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
