/*
 * Describes one banner request. The builder starts with the DEFAULT position and no column, and
 * build never passes a background colour, so that value stays null.
 */
package com.session

/** A banner to show: its name, where on the screen, and the column it was asked for. */
class AdUnit(@JvmField val unitId: String, val position: BannerPosition, val column: Int?, val backgroundColor: Int? = null) {
    enum class BannerPosition { DEFAULT, TOP, BOTTOM }

    class AdUnitBuilder(private val name: String) {
        private var position = BannerPosition.DEFAULT
        var column: Int? = null

        fun position(position: BannerPosition) = apply { this.position = position }

        fun build() = AdUnit(name, position, column)
    }
}
