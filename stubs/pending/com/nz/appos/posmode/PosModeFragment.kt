// PLACEHOLDER for posmode/PosModeFragment.java while it is excluded (the main screen's part brings it in):
// only the members the catalogue screens use. Delete this file when PosModeFragment.java compiles.
package com.nz.appos.posmode

open class PosModeFragment : androidx.fragment.app.Fragment() {
    companion object {
        /** Set by the catalogue screens when categories or products change, so the selling screen reloads. */
        @JvmField
        var DB_CHANGE = false
    }
}
