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
     * Every read builds a new map, so callers can add entries without touching one another's
     * queries.
     */
    val defQuery: MutableMap<String, String>
        get() = HashMap()

    /**
     * JSON keys like next_offset map to fields like nextOffset.
     */
    val GSON: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(MatchOrHighlightDto::class.java, MultitypeDeserializer.create<MatchOrHighlightDto>("object") {
                register("competition_match", MatchOrHighlightDto.Match::class.java)
                register("competition_highlight", MatchOrHighlightDto.Highlight::class.java)

            })
            .registerTypeAdapter(FilterDto::class.java, MultitypeDeserializer.create<FilterDto>("object") {
                register("quick_filter", FilterDto.Quick::class.java)
                register("dropdown_filter", FilterDto.Group::class.java)
            })
            .registerTypeAdapter(PopupAction::class.java, MultitypeDeserializer.create<PopupAction>("action_type") {
                register("confirm", PopupAction.Confirm::class.java)
                register("deeplink", PopupAction.Deeplink::class.java)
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
        copyParamsWithOffset: (P, offset: Int) -> P
    ) = response.run {
        // With offset 20, count 20 and total 40, nextOffset is 40. nextPageParams is then null,
        // marking the last chunk.
        val nextOffset = meta.pagination.offset + meta.pagination.count
        val nextPageParams = copyParamsWithOffset(params, nextOffset)
        ItemsChunk(
            data = data.toList(),
            nextPageParams = nextPageParams.takeIf { paginationTotalCount > nextOffset },
            total = paginationTotalCount
        )
    }

}
