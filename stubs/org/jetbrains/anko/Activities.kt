// Stand-in for the parts of the Anko library the app uses to find views and start screens.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

inline fun <reified T : View> Activity.find(id: Int): T = findViewById(id)

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
