/*
 * Screen that on creation only inflates the activity_my_posmate_report layout, adding nothing
 * else.
 */
package com.nz.appos.report

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.nz.appos.R

class MyPosmateReportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_posmate_report)
    }
}
