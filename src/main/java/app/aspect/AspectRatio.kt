/*
 * Lists selectable aspect ratios, each forwarding fit and distance to its scale: ANY returns the
 * bounds and is at distance 0 from any ratio, fixed ratios use AspectRatioScale, and the
 * x-labelled pairs and AUTO choose among earlier entries.
 */
package app.aspect

enum class AspectRatio(
    val label: String,
    private val scale: AspectScale
) : AspectScale by scale {

    ANY(
        "any",
        object : AspectScale {
            override fun fit(maxWidth: Float, maxHeight: Float): Pair<Int, Int> {
                return Pair(maxWidth.toInt(), maxHeight.toInt())
            }

            override fun distance(value: Double): Double {
                return 0.0
            }
        }
    ),
    _1_1(
        "1:1",
        AspectRatioScale(1, 1)
    ),
    _4_3(
        "4:3",
        AspectRatioScale(4, 3)
    ),
    _3_4(
        "3:4",
        AspectRatioScale(3, 4)
    ),
    /**
     * Entries are built in declaration order, so those a CompositeScale holds must be declared
     * above it.
     */
    _4x3(
        "4x3",
        CompositeScale(_4_3, _3_4)
    ),
    _16_9(
        "16:9",
        AspectRatioScale(16, 9)
    ),
    _9_16(
        "9:16",
        AspectRatioScale(9, 16)
    ),
    _16x9(
        "16x9",
        CompositeScale(_16_9, _9_16)
    ),
    AUTO(
        "auto",
        CompositeScale(_1_1, _4_3, _3_4, _16_9, _9_16)
    );

    companion object {
        fun findByLabel(label: String?): AspectRatio {
            // A null or unknown label falls back to ANY.
            return values().firstOrNull { v -> v.label == label } ?: ANY
        }
    }
}
