/*
 * Holds the shared Gson setup and a helper that turns one page of a list response into an
 * ItemsChunk. The helper's chunk carries the parameters for the next page while more items remain.
 */
package com.talnemex.api.util

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talnemex.data.meta.popup.PopupAction
import com.talnemex.features.filters.dto.FilterDto
import com.talnemex.libcommonutils.json.MultitypeDeserializer
import com.talnemex.libcommonutils.json.WrappingDeserializer
import com.talnemex.v3.dto.MatchDto
import com.talnemex.v3.dto.MatchHighlightDto
import com.talnemex.v3.dto.MatchOrHighlightDto
import app.items.chunks.ItemsChunk
import java.util.HashMap

object ApiUtils {

    /**
     * The getter builds a new empty HashMap on each access, so one caller's entries never reach
     * another's map.
     */
    val defQuery: MutableMap<String, String>
        get() = HashMap()

    /**
     * JSON field names are read as snake_case. Each polymorphic type picks its subclass by the
     * string in the named field, so object "quick_filter" yields FilterDto.Quick.
     */
    val GSON: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(MatchOrHighlightDto::class.java, MultitypeDeserializer.create<MatchOrHighlightDto>("object") {
                register<MatchOrHighlightDto.Match>("competition_match")
                register<MatchOrHighlightDto.Highlight>("competition_highlight")

            })
            .registerTypeAdapter(FilterDto::class.java, MultitypeDeserializer.create<FilterDto>("object") {
                register<FilterDto.Quick>("quick_filter")
                register<FilterDto.Group>("dropdown_filter")
            })
            .registerTypeAdapter(PopupAction::class.java, MultitypeDeserializer.create<PopupAction>("action_type") {
                register<PopupAction.Confirm>("confirm")
                register<PopupAction.Deeplink>("deeplink")
            })
            .registerTypeAdapter(MatchOrHighlightDto.Match::class.java, WrappingDeserializer<MatchOrHighlightDto.Match, MatchDto>(MatchDto::class.java) {
                MatchOrHighlightDto.Match(it)
            })
            .registerTypeAdapter(MatchOrHighlightDto.Highlight::class.java, WrappingDeserializer<MatchOrHighlightDto.Highlight, MatchHighlightDto>(MatchHighlightDto::class.java) {
                MatchOrHighlightDto.Highlight(it)
            })
            .create()

    /**
     * @param params Params (without offset) for request involved in req
     */
    fun <T, P : Any> mapResponseToChunk(
        response: ListItemsResponse<out T>,
        params: P,
        copyParamsWithOffset: P.(offset: Int) -> P
    ) = response.run {
        // Offset 40 with count 20 gives 60. Params for offset 60 are returned only while
        // paginationTotalCount exceeds 60. Otherwise nextChunkParams is null, which marks the last
        // chunk.
        val nextOffset = meta.pagination.offset + meta.pagination.count
        val nextPageParams = copyParamsWithOffset(params, nextOffset)
        ItemsChunk(
            items = data.toList(),
            nextChunkParams = nextPageParams.takeIf { paginationTotalCount > nextOffset },
            possibleTotalCount = paginationTotalCount
        )
    }

}
