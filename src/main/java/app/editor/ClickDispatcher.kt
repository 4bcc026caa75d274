/*
 * Turns a view click into a call on the sink. The command picks, at click time, the type the sink
 * is cast to and which of its members runs.
 */
package app.editor

import android.view.View
import io.github.ixlevel.ui.MainActivity

private const val CMD_GO_UP = 0
private const val CMD_RENAME = 1
private const val CMD_PRODUCE = 2

/** [command] に応じて [sink] の処理を呼ぶクリックリスナ。ほかの command では sink を引数なしで呼ぶ。 */
class ClickDispatcher(
  private val command: Int,
  private val sink: Any?,
) : View.OnClickListener {
  override fun onClick(v: View) {
    when (command) {
      // Only this case passes the clicked view on.
      CMD_PRODUCE -> (sink as (View) -> Unit).invoke(v)
      CMD_RENAME -> (sink as MainActivity).renamePage()
      CMD_GO_UP -> (sink as FileBrowserView).goUp()
      else -> (sink as () -> Unit).invoke()
    }
  }
}
