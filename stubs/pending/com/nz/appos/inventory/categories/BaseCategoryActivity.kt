/*
 * PLACEHOLDER, not a stand-in and not a feature. The selling screen (PosModeFragment, KeyDisplayAdpater,
 * CategoryDialogAdapter) opens the category editor, whose real file
 * src/main/java/com/nz/appos/inventory/categories/BaseCategoryActivity.java stays in the pom's exclude
 * list until the catalogue (jobs 20, 22) compiles; that file in turn needs PosModeFragment. This empty
 * activity only lets the main screen compile meanwhile (Kotlin compiles it: the exclude list also covers
 * Java files of this folder). Delete it in the commit that takes BaseCategoryActivity.java off the list.
 */
package com.nz.appos.inventory.categories

open class BaseCategoryActivity : android.app.Activity()
