/*
 * RecyclerView adapter over a fixed list: each row shows one feature's title and passes that
 * feature's alias to HomeViewModel.openFeature on a tap.
 */
package app.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.ABenchMark.R
import com.example.benchmark.ui.home.model.HomeMoreFeature

/**
 * The home list of further tests; a tap opens the test.
 */
class MoreFeatureAdapter(private val features: ArrayList<HomeMoreFeature>) :
    RecyclerView.Adapter<MoreFeatureAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.homeMoreTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_more_feature, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val feature = features[position]
        holder.title.text = feature.title
        // The listener is set again on every bind, so a recycled row opens the feature it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener { HomeViewModel.openFeature(it.context, feature.alias) }
    }

    override fun getItemCount(): Int = features.size
}
