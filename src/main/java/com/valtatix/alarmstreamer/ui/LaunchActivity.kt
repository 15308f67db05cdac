/*
 * Abstract activity base that adds nothing to AppCompatActivity.
 */
package com.valtatix.alarmstreamer.ui

import androidx.appcompat.app.AppCompatActivity

abstract class LaunchActivity: AppCompatActivity() {

}
