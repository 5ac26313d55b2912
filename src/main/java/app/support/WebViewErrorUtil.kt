/*
 * Shows an SSL error dialog whose buttons settle the pending SslErrorHandler, and reveals an error
 * view when a page title names certain status codes.
 */
package app.support

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import androidx.appcompat.app.AlertDialog

object WebViewErrorUtil {

	@JvmField
	val tag: String = WebViewErrorUtil::class.java.simpleName

	@JvmStatic
	fun showSslErrorDialog(
			pContext: Context, pHandler: SslErrorHandler, pError: SslError,
			positiveTextRes: Int,
			negativeTextRes: Int,
	) {
		val builder = AlertDialog.Builder(pContext)
		builder.setTitle("SSL Error")
		builder.setMessage(pError.toString())
		builder.setPositiveButton(pContext.resources.getString(positiveTextRes),
				{ di1, _ ->
					pHandler.proceed()
					di1.dismiss()
				})
		builder.setNegativeButton(pContext.resources.getString(negativeTextRes),
				{ di1, _ ->
					pHandler.cancel()
					di1.dismiss()
				})
		// Dismissing the dialog by back press calls cancel, the same as the negative button.
		builder.setOnCancelListener { pHandler.cancel() }
		val dialog: Dialog = builder.create()
		try {
			// An Activity that is finishing gets no dialog, and other contexts show it directly.
			// Any exception from show() is logged and not rethrown.
			if (pContext is Activity) {
				if (!pContext.isFinishing) {
					dialog.show()
				}
				return
			}
			dialog.show()
		} catch (e: Exception) {
			Logger.error(tag, "", e)
		}
	}

	@JvmStatic
	fun showIfErrorTitle(view: View?, pTitle: String) {
		view?.run {
			if (!TextUtils.isEmpty(pTitle)) {
				// A title such as "Error 404 Not Found" makes the view visible. This method never
				// hides it again.
				if (pTitle.contains("404") ||
						pTitle.contains("501")
				) {
					visibility = View.VISIBLE
				}
			}
		}
	}
}
