/*
 * Device categories, each carrying its lowercase string form.
 */
package com.talnemex.v3.utils

enum class DeviceType(val value: String) {
    MOBILE("mobile"),
    TABLET("tablet"),
    STB("stb"),
    SMARTTV("smarttv"),
    OTHER("other")
}
