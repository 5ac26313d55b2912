/*
 * An empty Activity whose companion holds its class name as TAG.
 */
package com.example.benchmark.push

import android.app.Activity

public class PushNotifyClickActivity : Activity() {
  companion object {
    public val TAG: String = PushNotifyClickActivity::class.java.simpleName

  }
}
