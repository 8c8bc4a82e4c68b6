/*
 * Maps a program DTO into a flat info item of genre, country and credit name lists, preview
 * images, production year and type name.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.CastMemberDto
import com.talnemex.v3.dto.ProgramDto

data class ProgramInfoItem(
    override val id: String,
    val genres: List<String>,
    val countries: List<String>,
    val productionYear: Int?,
    val actors: List<String>,
    val directors: List<String>,
    val writers: List<String>,
    val preview: List<Image>,
    val programType: String?
) : Identifiable {
    companion object Factory {
        fun fromDto(dto: ProgramDto): ProgramInfoItem {
            // Null lists become empty; blank genre names and null or blank countries are dropped;
            // credits are split into actors, directors and writers by CastMemberDto; previews keep
            // only images of type "preview" that Image.fromDto turns into non-null values.
            return ProgramInfoItem(
                dto.id,
                (dto.genres ?: emptyList()).mapNotNull { genre -> genre.name?.takeIf { it.isNotBlank() } },
                dto.countries?.filterNotNull()?.filterNot { it.isBlank() } ?: emptyList(),
                dto.productionYear,
                CastMemberDto.actors(dto.castMembers),
                CastMemberDto.directors(dto.castMembers),
                CastMemberDto.writers(dto.castMembers),
                dto.images?.filter { it.type == "preview" }
                    ?.mapNotNull { Image.fromDto(it) } ?: emptyList(),
                dto.programType?.name
            )
        }
    }
}
