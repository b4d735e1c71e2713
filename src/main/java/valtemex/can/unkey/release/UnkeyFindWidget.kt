/*
 * App widget provider whose every update calls StatusNotifier.updateWidgets with the context and
 * null, ignoring the given widget IDs.
 */
package valtemex.can.unkey.release

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

class UnkeyFindWidget : AppWidgetProvider() {
  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    StatusNotifier.updateWidgets(context, null)
  }
}
