/*
 * Declares a callback that reports a checkbox change with a flag and a row position.
 */
package com.nz.appos.posmode

public interface onCheckListener {
    fun onCheckChange(flag: Int, pos: Int, isChecked: Boolean)
}
