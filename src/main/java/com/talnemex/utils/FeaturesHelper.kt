/*
 * Builds the list of features the user has not yet been marked as having seen. The constructor
 * reads an array of feature resource ids and turns each one into a FeatureInfo through
 * readFeatureInfo, dropping any that fail. It then removes every feature whose resource entry name
 * is already in the set stored in preferences. markFeaturesSeen writes the stored names plus the
 * current list's names back under the same key, so a later instance filters those features out.
 */
package com.talnemex.utils

import android.content.res.Resources
import android.content.res.TypedArray
import app.core.resources.R
import com.talnemex.app.TvApplication
import com.talnemex.libcommonutils.PrefsStorage
import java.io.Serializable

class FeaturesHelper {

    val features: List<FeatureInfo>
    /**
     * This is declared above the init block because property initializers and init blocks run in
     * declaration order, so the set must be loaded before the filter reads it.
     */
    private val seenFeatures = loadSeenFeatures()

    init {
        val availableFeatureIds = resources().obtainTypedArray(R.array.available_features)
        val features = buildList {
            repeat(availableFeatureIds.length()) { index ->
                readFeatureInfo(availableFeatureIds.getResourceId(index, 0))
                    ?.let { add(it) }
            }
        }
        this.features = features.filterNot { seenFeatures.contains(it.featureName) }
        availableFeatureIds.recycle()
    }

    /**
     * Each feature array holds a title string at index 0, a description string at 1, an image id
     * at 2 and a color id at 3. A missing entry resolves to 0, so getString throws; the error is
     * logged and reported, and null is returned so the feature is skipped.
     */
    private fun readFeatureInfo(id: Int): FeatureInfo? {
        var typedArray: TypedArray? = null
        return try {
            typedArray = resources().obtainTypedArray(id)
            val name = resources().getResourceEntryName(id)
            val titleId = typedArray.getResourceId(0, 0)
            val title = resources().getString(titleId)
            val descriptionId = typedArray.getResourceId(1, 0)
            val description = resources().getString(descriptionId)
            val imageId = typedArray.getResourceId(2, 0)
            val colorId = typedArray.getResourceId(3, 0)
            FeatureInfo(name, title, description, imageId, colorId)
        } catch (e: Exception) {
            Log.i(e)
            ErrorReporter.reportError(this, e)
            null
        } finally {
            // The array is recycled in the finally block on both the success and failure paths,
            // and the null check covers obtainTypedArray itself throwing.
            typedArray?.recycle()
        }
    }

    fun getHasFeatures(): Boolean = features.isNotEmpty()

    fun markFeaturesSeen() {
        PrefsStorage.putStringList("seen_features_list", seenFeatures.toList() + features.map { it.featureName })
    }

    private fun resources(): Resources = TvApplication.instance.resources

    private fun loadSeenFeatures() =
        PrefsStorage.getStringList("seen_features_list").orEmpty().toSet()

    data class FeatureInfo(
        val featureName: String,
        val title: String,
        val description: String,
        val imageRes: Int,
        val colorIndicator: Int
    ) : Serializable

    companion object
}
