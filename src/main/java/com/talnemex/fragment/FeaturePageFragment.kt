/*
 * Shows a single onboarding feature page. newInstance packs a feature's title, description and
 * image resource into the fragment arguments, and onCreateView reads them back under the same keys
 * to fill the layout.
 */
package com.talnemex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.toBundle
import com.talnemex.smartphone.R
import com.talnemex.utils.FeaturesHelper

class FeaturePageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.feature_page, null)
        // Without arguments the layout keeps its own defaults. The keys read here must match those
        // written in newInstance.
        arguments?.let {
            view.findViewById<TextView>(R.id.feature_header)?.text = it.getString("title")
            view.findViewById<TextView>(R.id.feature_text)?.text = it.getString("description")
            view.findViewById<ImageView>(R.id.feature_image)?.setImageResource(it.getInt("image"))
        }
        return view
    }

    companion object {
        fun newInstance(featureInfo: FeaturesHelper.FeatureInfo): FeaturePageFragment {
            return FeaturePageFragment().apply {
                // Fragment arguments are kept when the fragment is recreated, so the page can be
                // rebuilt from this bundle alone.
                arguments = toBundle(
                        "title" to featureInfo.title,
                        "description" to featureInfo.description,
                        "image" to featureInfo.imageRes)
            }
        }
    }
}
