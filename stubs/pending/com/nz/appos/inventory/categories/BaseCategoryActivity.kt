// PLACEHOLDER for inventory/categories/BaseCategoryActivity.java while it is excluded: see stubs/pending/Pending.kt
package com.nz.appos.inventory.categories

open class BaseCategoryActivity : android.app.Activity()
