/*
 * Shows a menu route row with its name and an icon. The icon is chosen in order: the route's own
 * icon, then a non-zero built-in resource, then a generated round first-letter drawable. The
 * title's current text colour is then applied as the icon tint.
 */
package app.ui.holders

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import app.image.ImageLoader
import ui.main.menu.model.ListItems
import com.talnemex.app.TvApplication
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.PageItem
import com.talnemex.smartphone.R
import com.talnemex.widgets.BaseImageView
import java.util.Locale

class LetterAvatarViewHolder(
    itemView: View,
    onClick: (ListItems.MenuRouteItem) -> Unit
) : ItemViewHolder<ListItems.MenuRouteItem>(itemView, onClick) {

    private val titleView = itemView.findViewById<TextView>(R.id.name)
    private val imageView =
        itemView.findViewById<BaseImageView>(R.id.icon)

    // Round drawable showing the first letter of the name.
    private fun createLetterDrawable(name: String, textColor: Int): Drawable {
        // For example, "settings" becomes "S". An empty name gives a single space, so `substring`
        // never runs on an empty string.
        val displayName =
            if (name.isEmpty()) " " else name.substring(0..0).uppercase(Locale.getDefault())
        // The builder uses the application context, not this view's context, to resolve its
        // dimensions and colours.
        val builder = ImageLoader.from(TvApplication.AppContextWrapper.getInstance()).builder()
            .textSize(R.dimen.letter_text_size)
            .textColor(textColor)
            .run { R.dimen.letter_size.let { size(it, it) } }
            .bold()
            .borderWidth(R.dimen.letter_border_width)
            .borderColor(R.color.letter_border)
            .round()
        val round = displayName.let { builder.build(it) }
        return DrawableCompat.wrap(round)
    }

    override fun bindItem(item: ListItems.MenuRouteItem) {
        itemView.isSelected = item.isSelected
        titleView.text = item.route.name

        // A zero icon resource is treated as absent, so such items fall through to the letter
        // drawable.
        val iconRes = (item.route as? PageItem.BuiltIn)?.iconRes?.takeIf { it != 0 }
        if (item.route.icon != null)
            imageView.setImageSource(item.route.icon!!)
        else if (iconRes != null)
            imageView.setImageSource(iconRes)
        else
            imageView.setImageSource(createLetterDrawable(item.route.name, titleView.currentTextColor))
        // The tint is applied on every branch, including the letter drawable, so all icons take
        // the title's colour.
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(titleView.currentTextColor))
    }
}
