/*
 * Immutable radio station model built from its DTO, with equality and hashing over all six fields.
 */
package app.radio.model

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.RadioStationDto
import com.talnemex.v3.items.Image

class RadioStation(
    override val id: String,
    val name: String,
    val description: String,
    val number: String,
    val genres: List<String>,
    val logo: Image?
) : Identifiable {

    companion object {
        /**
         * A missing name or description becomes an empty string, and genres whose name is null are
         * dropped, so two genres with one unnamed give a one-element list. A null genres list
         * becomes empty.
         */
        fun fromDto(dto: RadioStationDto) = RadioStation(
            id = dto.id,
            name = dto.name ?: "",
            number = dto.number,
            description = dto.description ?: "",
            genres = dto.genres?.mapNotNull { it.name } ?: emptyList(),
            logo = Image.fromImages(dto.images)
        )
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is RadioStation -> false
            else -> {
                id == other.id &&
                        name == other.name &&
                        description == other.description &&
                        number == other.number &&
                        genres == other.genres &&
                        logo == other.logo
            }
        }
    }

    /**
     * Uses the same fields as equals, so equal stations hash alike; a null logo contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + genres.hashCode()
        result = 31 * result + (logo?.hashCode() ?: 0)
        return result
    }

    override fun toString() =
        "RadioStation(id=$id, name=$name, description=$description, number=$number, genres=$genres, logo=$logo)"
}
