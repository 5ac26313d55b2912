/*
 * Binds a list of HomeMainFeature entries to home tiles and lets callers change one tile's value
 * by alias, redrawing only that tile. Binding hides the value and description views when their
 * text is null or empty, and a click hands the tile's alias to HomeViewModel.openFeature.
 */
package app.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.ABenchMark.R
import com.example.benchmark.ui.home.model.HomeMainFeature

/**
 * The home grid: one tile per feature, showing the value a result put on it; a tap opens its screen.
 */
class MainFeatureAdapter(private val features: ArrayList<HomeMainFeature>) :
    RecyclerView.Adapter<MainFeatureAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.homeFeatureTitle)
        val value: TextView = view.findViewById(R.id.homeFeatureValue)
        val desc: TextView = view.findViewById(R.id.homeFeatureDesc)
    }

    /** Puts value (and desc, when given) on the tile of alias. */
    @JvmOverloads
    fun updateValue(alias: String, value: String?, desc: String? = null) {
        // Only the first feature with this alias is updated; an unknown alias changes nothing.
        val position = features.indexOfFirst { it.alias == alias }
        if (position < 0) {
            return
        }
        // value is always replaced, so passing null clears it and hides its view; a null desc
        // leaves the old description in place.
        features[position].value = value
        if (desc != null) {
            features[position].desc = desc
        }
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_main_feature, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val feature = features[position]
        holder.title.text = feature.title
        holder.value.text = feature.value
        // GONE rather than INVISIBLE lets the tile close up around a missing value.
        holder.value.visibility = if (feature.value.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.desc.text = feature.desc
        holder.desc.visibility = if (feature.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The listener captures the feature bound here, so a rebind replaces it.
        holder.itemView.setOnClickListener { HomeViewModel.openFeature(it.context, feature.alias) }
    }

    override fun getItemCount(): Int = features.size
}
