/*
 * Toggle callback for the add-on adapters: flag names the list (1 or 2) and pos the row.
 */
package com.nz.appos.inventory.addon

interface onCheckListener {
    fun onCheckChange(flag:Int,pos: Int, isChecked: Boolean)
}
