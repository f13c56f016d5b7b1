package l.d.a

import android.widget.Toast
import com.jallenia.ad.HandlerProvider
import com.jallenia.ad.SQAdManager

object k_2 {
    /** Shows [text] in a short toast, on the main thread. */
    @JvmStatic
    fun u(text: String) {
        HandlerProvider().post { Toast.makeText(SQAdManager.app, text, Toast.LENGTH_SHORT).show() }
    }
}
