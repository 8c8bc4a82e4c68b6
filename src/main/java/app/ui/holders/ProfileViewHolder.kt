/*
 * Binds the menu header. The profile block shows only when online and authorized, the sign-in
 * button only when online and authentication is required, and the offline label only when offline.
 * The three click callbacks take no item. The header's state, such as `profilesShown`, reaches the
 * views only through the next `bindItem`.
 */
package app.ui.holders

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.MenuHeader
import com.talnemex.widgets.AvatarView

class ProfileViewHolder(
    itemView: View,
    private val toggleProfilesMode: () -> Unit,
    private val onAvatarClick: () -> Unit,
    private val signIn: () -> Unit
) : ItemViewHolder<MenuHeader>(itemView) {

    private val profileLayout = itemView.findViewById<LinearLayout>(R.id.profile_layout)
    private val avatarView = itemView.findViewById<AvatarView>(R.id.avatar)
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val phoneOrEmail = itemView.findViewById<TextView>(R.id.phone_or_email)
    private val signInImage = itemView.findViewById<ImageView>(R.id.profiles_toggle)
    private val signInView = itemView.findViewById<FrameLayout>(R.id.sign_in)
    private val offlineLabel = itemView.findViewById<LinearLayout>(R.id.offline_label)

    init {
        profileLayout.setOnClickListener { toggleProfilesMode() }
        avatarView.setOnClickListener { onAvatarClick() }
        signInView.setOnClickListener { signIn() }
        avatarView.applyFrame = false
    }

    override fun bindItem(item: MenuHeader) {
        profileLayout.setVisible(!item.offline && item.isAuthorized)

        val profile = item.currentProfile
        avatarView.setAvatar(profile)

        // When `name` is blank or the profile is null, `displayName` is shown and the contact line
        // is hidden.
        if (profile?.name.isNullOrBlank()) {
            nameView.text = profile?.displayName
            phoneOrEmail.setVisible(false)

        } else {
            nameView.text = profile?.name
            phoneOrEmail.text = profile?.phoneOrEmail
            // The contact line is hidden when the value is blank, even though its text was just
            // set.
            phoneOrEmail.setVisible(!profile?.phoneOrEmail.isNullOrBlank())
        }

        signInView.setVisible(!item.offline && item.isAuthRequired)
        offlineLabel.setVisible(item.offline)
        // This icon only shows `profilesShown`. Tapping calls `toggleProfilesMode`, and the new
        // icon appears only after the header is bound again.
        signInImage.setImageResource(
            if (item.profilesShown) R.drawable.ic_collapse else R.drawable.ic_expand
        )
    }
}
