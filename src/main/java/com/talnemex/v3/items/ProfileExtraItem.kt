package com.talnemex.v3.items

/** The extra cell of the profiles list (layout item_profile_extra): the offer to add a profile. */
class ProfileExtraItem
